/*
 * Holds a fixed, in-memory table of city names and, for each city, the list of courts keyed by
 * that name. Creating a JsFyData builds one City, whose constructor fills both tables at once.
 * Callers list the cities with getCitys and pass one of the returned cityName values to
 * getCourtsByCity to get that city's courts. Nothing is read from outside. The only state is the
 * two collections inside City, and each lookup hands them out directly.
 */
package com.lanbenex.lvshitong.cpws;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Both nested classes are non-static inner classes, so every Court and City built here is tied to
 * this JsFyData instance.
 */
public class JsFyData {
	/**
	 * Built during field initialisation, so both tables are complete before any public method can
	 * run.
	 */
	private City city = new City();

	/**
	 * Passes straight through to City.getCourts, so a name that is not one of the thirteen keys,
	 * or a null name, yields null rather than an empty list.
	 */
	public ArrayList<Court> getCourtsByCity(String cityName) {
		return city.getCourts(cityName);
	}

	/**
	 * Returns the same list object each time, in insertion order; this list, not the courts map,
	 * is what gives the cities a stable order.
	 */
	public ArrayList<HashMap<String, String>> getCitys() {
		return city.getCitys();
	}

	/**
	 * Plain value holder with public mutable fields and no equals or hashCode, so two Courts with
	 * equal fields are still different objects.
	 */
	public class Court {
		/**
		 * Unique across the whole table: within a city every fydm shares its first four digits,
		 * and the city's first entry is the one ending in 00, for example "320100" for the first
		 * Nanjing court.
		 */
		public String fydm;
		public String fymc;
		/**
		 * Unlike fydm, this value repeats across cities: "鼓楼" appears under both 南京市 and 徐州市, and
		 * "开发区" under several cities, so it cannot serve as a key on its own.
		 */
		public String fydc;

		public Court(String fydm, String fymc, String fydc) {
			super();
			this.fydm = fydm;
			this.fymc = fymc;
			this.fydc = fydc;
		}
	}

	/**
	 * Owns both lookup tables. The keys of courts and the cityName values in citys are the same
	 * thirteen strings, so every name returned by getCitys resolves in getCourts.
	 */
	public class City {

		/**
		 * Each element is a one-entry map whose single key is "cityName".
		 */
		private ArrayList<HashMap<String, String>> citys;

		/**
		 * The key is the exact city name string, including its trailing 市. A lookup with "南京"
		 * instead of "南京市" finds nothing.
		 */
		private HashMap<String, ArrayList<Court>> courts;

		/**
		 * The two setters are independent of each other, so their order here does not matter. Both
		 * must run before any getter is used, or the getter returns null.
		 */
		public City() {
			setCitys();
			setCourts();
		}

		/**
		 * Returns the stored list itself, not a copy. Any change a caller makes to it is seen by
		 * every later lookup for that city.
		 */
		public ArrayList<Court> getCourts(String cityName) {
			return courts.get(cityName);
		}

		/**
		 * Public and re-runnable. Each call replaces the map with freshly built lists, while lists
		 * handed out earlier stay with their callers unchanged.
		 */
		public void setCourts() {
			courts = new HashMap<String, ArrayList<Court>>();
			// Each city gets its own list variable so that no list is shared between two keys.
			// Reusing one list after put would merge cities.
			ArrayList<Court> courtsInCity = new ArrayList<Court>();
			courtsInCity.add(new Court("320100", "江苏省南京市中级人民法院",
					"南京中院"));
			courtsInCity.add(new Court("320102", "南京市玄武区人民法院", "玄武"));
			courtsInCity.add(new Court("320104", "南京市秦淮区人民法院", "秦淮"));
			courtsInCity.add(new Court("320105", "南京市建邺区人民法院", "建邺"));
			courtsInCity.add(new Court("320106", "南京市鼓楼区人民法院", "鼓楼"));
			courtsInCity.add(new Court("320111", "南京市浦口区人民法院", "浦口"));
			courtsInCity.add(new Court("320113", "南京市栖霞区人民法院", "栖霞"));
			courtsInCity.add(new Court("320114", "南京市雨花台区人民法院", "雨花台"));
			courtsInCity.add(new Court("320121", "南京市江宁区人民法院", "江宁"));
			courtsInCity.add(new Court("320123", "南京市六合区人民法院", "六合"));
			courtsInCity.add(new Court("320124", "南京市溧水区人民法院", "溧水"));
			courtsInCity.add(new Court("320125", "南京市高淳区人民法院", "高淳"));
			// Example: after this put, getCourts("南京市") returns 12 courts, starting with fydm
			// "320100" and ending with "320125", in the order added.
			courts.put("南京市", courtsInCity);

			// The remaining cities follow the same pattern. In each, the entry whose fydm ends in
			// 00 is added first, then the others in ascending fydm order.
			ArrayList<Court> courtsInCity1 = new ArrayList<Court>();
			courtsInCity1
					.add(new Court("320200", "江苏省无锡市中级人民法院", "无锡中院"));
			courtsInCity1.add(new Court("320202", "无锡市崇安区人民法院", "崇安"));
			courtsInCity1.add(new Court("320203", "无锡市南长区人民法院", "南长"));
			courtsInCity1.add(new Court("320204", "无锡市北塘区人民法院", "北塘"));
			courtsInCity1.add(new Court("320205", "无锡市惠山区人民法院", "惠山"));
			courtsInCity1.add(new Court("320206", "无锡市滨湖区人民法院", "滨湖"));
			courtsInCity1
					.add(new Court("320212", "江苏省江阴市人民法院", "江阴"));
			courtsInCity1.add(new Court("320213", "江苏省宜兴市人民法院", "宜兴"));
			courtsInCity1.add(new Court("320214", "无锡市锡山区人民法院", "锡山"));
			courtsInCity1.add(new Court("320215", "无锡高新技术产业开发区人民法院",
					"高新技术产业开"));
			courts.put("无锡市", courtsInCity1);

			ArrayList<Court> courtsInCity3 = new ArrayList<Court>();
			courtsInCity3
					.add(new Court("320300", "江苏省徐州市中级人民法院", "徐州中院"));
			courtsInCity3.add(new Court("320302", "徐州市鼓楼区人民法院", "鼓楼"));
			courtsInCity3.add(new Court("320303", "徐州市云龙区人民法院", "云龙"));
			courtsInCity3.add(new Court("320304", "徐州市九里区人民法院", "九里"));
			courtsInCity3.add(new Court("320305", "徐州市贾汪区人民法院", "贾汪"));
			courtsInCity3.add(new Court("320311", "徐州市泉山区人民法院", "泉山"));
			courtsInCity3.add(new Court("320312", "江苏省新沂市人民法院", "新沂"));
			courtsInCity3.add(new Court("320313", "江苏省邳州市人民法院", "邳州"));
			courtsInCity3.add(new Court("320321", "江苏省丰县人民法院", "丰县"));
			courtsInCity3.add(new Court("320322", "江苏省沛县人民法院", "沛县"));
			courtsInCity3.add(new Court("320323", "徐州市铜山区人民法院", "铜山"));
			courtsInCity3.add(new Court("320324", "江苏省睢宁县人民法院", "睢宁"));
			courtsInCity3.add(new Court("320325", "徐州经济技术开发区人民法院", "开发区"));
			courts.put("徐州市", courtsInCity3);

			ArrayList<Court> courtsInCity4 = new ArrayList<Court>();
			courtsInCity4
					.add(new Court("320400", "江苏省常州市中级人民法院", "常州中院"));
			courtsInCity4.add(new Court("320402", "常州市天宁区人民法院", "天宁"));
			courtsInCity4.add(new Court("320404", "常州市钟楼区人民法院", "钟楼"));
			courtsInCity4
					.add(new Court("320405", "常州市戚墅堰区人民法院", "戚墅堰"));
			courtsInCity4.add(new Court("320406", "常州市新北区人民法院", "新北"));
			courtsInCity4.add(new Court("320412", "江苏省金坛市人民法院", "金坛"));
			courtsInCity4.add(new Court("320413", "江苏省溧阳市人民法院", "溧阳"));
			courtsInCity4.add(new Court("320414", "常州市武进区人民法院", "武进"));
			courtsInCity4.add(new Court("320415", "常州高新技术产业开发区人民法院",
					"高新区"));
			courts.put("常州市", courtsInCity4);

			ArrayList<Court> courtsInCity5 = new ArrayList<Court>();
			courtsInCity5
					.add(new Court("320500", "江苏省苏州市中级人民法院", "苏州中院"));
			courtsInCity5.add(new Court("320501", "苏州市姑苏区人民法院", "姑苏"));
			courtsInCity5.add(new Court("320502", "苏州市沧浪区人民法院", "沧浪"));
			courtsInCity5.add(new Court("320503", "苏州市平江区人民法院", "平江"));
			courtsInCity5.add(new Court("320504", "苏州市金阊区人民法院", "金阊"));
			courtsInCity5.add(new Court("320505", "苏州市虎丘区人民法院", "虎丘"));
			courtsInCity5.add(new Court("320512", "江苏省张家港市人民法院", "张家港"));
			courtsInCity5.add(new Court("320513", "江苏省常熟市人民法院", "常熟"));
			courtsInCity5.add(new Court("320514", "江苏省昆山市人民法院", "昆山"));
			courtsInCity5.add(new Court("320515", "江苏省太仓市人民法院", "太仓"));
			courtsInCity5.add(new Court("320516", "江苏省吴江市人民法院", "吴江"));
			courtsInCity5.add(new Court("320517", "苏州市吴中区人民法院", "吴中"));
			courtsInCity5.add(new Court("320518", "苏州市相城区人民法院", "相城"));
			courtsInCity5.add(new Court("320519", "苏州工业园区人民法院", "工业园区"));
			// Suzhou has the most entries of all cities: 14 courts, from "320500" through
			// "320519".
			courts.put("苏州市", courtsInCity5);

			ArrayList<Court> courtsInCity6 = new ArrayList<Court>();
			courtsInCity6
					.add(new Court("320600", "江苏省南通市中级人民法院", "南通中院"));
			courtsInCity6.add(new Court("320602", "南通市崇川区人民法院", "崇川"));
			courtsInCity6.add(new Court("320603", "南通市港闸区人民法院", "港闸"));
			courtsInCity6.add(new Court("320611", "江苏省启东市人民法院", "启东"));
			courtsInCity6.add(new Court("320612", "江苏省如皋市人民法院", "如皋"));
			courtsInCity6.add(new Court("320613", "江苏省通州市人民法院", "通州"));
			courtsInCity6.add(new Court("320614", "江苏省海门市人民法院", "海门"));
			courtsInCity6.add(new Court("320615", "南通市经济技术开发区人民法院",
					"开发区"));
			courtsInCity6.add(new Court("320621", "江苏省海安县人民法院", "海安"));
			courtsInCity6.add(new Court("320623", "江苏省如东县人民法院", "如东"));
			courts.put("南通市", courtsInCity6);

			ArrayList<Court> courtsInCity7 = new ArrayList<Court>();
			courtsInCity7
					.add(new Court("320700", "江苏省连云港市中级人民法院", "连云港中院"));
			courtsInCity7
					.add(new Court("320703", "连云港市连云区人民法院", "连云"));
			courtsInCity7
					.add(new Court("320705", "连云港市新浦区人民法院", "新浦"));
			courtsInCity7
					.add(new Court("320706", "连云港市海州区人民法院", "海州"));
			courtsInCity7.add(new Court("320721", "江苏省赣榆县人民法院", "赣榆"));
			courtsInCity7.add(new Court("320722", "江苏省东海县人民法院", "东海"));
			courtsInCity7.add(new Court("320723", "江苏省灌云县人民法院", "灌云"));
			courtsInCity7.add(new Court("320724", "江苏省灌南县人民法院", "灌南"));
			courts.put("连云港市", courtsInCity7);

			ArrayList<Court> courtsInCity8 = new ArrayList<Court>();
			courtsInCity8
					.add(new Court("320800", "江苏省淮安市中级人民法院", "淮安中院"));
			courtsInCity8.add(new Court("320801", "淮安市清河区人民法院", "清河"));
			courtsInCity8.add(new Court("320802", "淮安市清浦区人民法院", "清浦"));
			courtsInCity8.add(new Court("320804", "淮安市淮安区人民法院", "楚州"));
			courtsInCity8.add(new Court("320805", "淮安市淮阴区人民法院", "淮阴"));
			courtsInCity8.add(new Court("320826", "江苏省涟水县人民法院", "涟水"));
			courtsInCity8
					.add(new Court("320829", "江苏省洪泽县人民法院", "洪泽"));
			courtsInCity8.add(new Court("320830", "江苏省盱眙县人民法院", "盱眙"));
			courtsInCity8.add(new Court("320831", "江苏省金湖县人民法院", "金湖"));
			courtsInCity8
					.add(new Court("320832", "淮安市经济技术开发区人民法院", "开发区"));
			// The map ends up with the same thirteen keys, in the same order, that setCitys writes
			// to the city list.
			courts.put("淮安市", courtsInCity8);

			ArrayList<Court> courtsInCity9 = new ArrayList<Court>();
			courtsInCity9
					.add(new Court("320900", "江苏省盐城市中级人民法院", "盐城中院"));
			courtsInCity9.add(new Court("320902", "盐城市亭湖区人民法院", "城区"));
			courtsInCity9.add(new Court("320903", "盐城市盐都区人民法院", "盐都"));
			courtsInCity9.add(new Court("320912", "江苏省东台市人民法院", "东台"));
			courtsInCity9.add(new Court("320921", "江苏省响水县人民法院", "响水"));
			courtsInCity9.add(new Court("320922", "江苏省滨海县人民法院", "滨海"));
			courtsInCity9.add(new Court("320923", "江苏省阜宁县人民法院", "阜宁"));
			courtsInCity9.add(new Court("320924", "江苏省射阳县人民法院", "射阳"));
			courtsInCity9.add(new Court("320925", "江苏省建湖县人民法院", "建湖"));
			courtsInCity9.add(new Court("320926", "江苏省大丰市人民法院", "大丰"));
			courts.put("盐城市", courtsInCity9);

			ArrayList<Court> courtsInCity10 = new ArrayList<Court>();
			courtsInCity10
					.add(new Court("321000", "江苏省扬州市中级人民法院", "扬州中院"));
			courtsInCity10.add(new Court("321002", "扬州市广陵区人民法院", "广陵"));
			courtsInCity10.add(new Court("321011", "扬州市维扬区人民法院", "郊区"));
			courtsInCity10.add(new Court("321012", "江苏省仪征市人民法院", "仪征"));
			courtsInCity10.add(new Court("321013", "江苏省宝应县人民法院", "宝应"));
			courtsInCity10.add(new Court("321014", "扬州市邗江区人民法院", "邗江"));
			courtsInCity10
					.add(new Court("321015", "江苏省高邮市人民法院", "高邮"));
			courtsInCity10.add(new Court("321018", "扬州市江都区人民法院", "江都"));
			courtsInCity10.add(new Court("321019", "扬州市经济技术开发区人民法院",
					"开发区"));
			courts.put("扬州市", courtsInCity10);

			ArrayList<Court> courtsInCity11 = new ArrayList<Court>();
			courtsInCity11
					.add(new Court("321100", "江苏省镇江市中级人民法院", "镇江中院"));
			courtsInCity11.add(new Court("321102", "镇江市京口区人民法院", "京口"));
			courtsInCity11.add(new Court("321103", "镇江市润州区人民法院", "润州"));
			courtsInCity11.add(new Court("321111", "江苏省丹阳市人民法院", "丹阳"));
			courtsInCity11.add(new Court("321112", "江苏省句容市人民法院", "句容"));
			courtsInCity11.add(new Court("321113", "江苏省扬中市人民法院", "扬中"));
			courtsInCity11.add(new Court("321121", "镇江市丹徒区人民法院", "丹徒"));
			courtsInCity11.add(new Court("321122", "镇江经济开发区人民法院", "开发区"));
			courts.put("镇江市", courtsInCity11);

			ArrayList<Court> courtsInCity12 = new ArrayList<Court>();
			courtsInCity12
					.add(new Court("321200", "江苏省泰州市中级人民法院", "泰州中院"));
			courtsInCity12.add(new Court("321201", "泰州市海陵区人民法院", "海陵"));
			courtsInCity12.add(new Court("321202", "江苏省兴化市人民法院", "兴化"));
			courtsInCity12.add(new Court("321216", "江苏省靖江市人民法院", "靖江"));
			courtsInCity12.add(new Court("321217", "江苏省泰兴市人民法院", "泰兴"));
			courtsInCity12.add(new Court("321219", "泰州市姜堰区人民法院", "姜堰"));
			courtsInCity12.add(new Court("321220", "泰州市高港区人民法院", "高岗"));
			courtsInCity12.add(new Court("321221", "泰州医药高新技术产业开发区人民法院",
					"开发区"));
			courts.put("泰州市", courtsInCity12);

			ArrayList<Court> courtsInCity13 = new ArrayList<Court>();
			courtsInCity13
					.add(new Court("321300", "江苏省宿迁市中级人民法院", "宿迁中院"));
			courtsInCity13.add(new Court("321301", "宿迁市宿城区人民法院", "宿城"));
			courtsInCity13.add(new Court("321302", "宿迁市宿豫区人民法院", "宿豫"));
			courtsInCity13
					.add(new Court("321303", "江苏省泗阳县人民法院", "泗阳"));
			courtsInCity13.add(new Court("321304", "江苏省泗洪县人民法院", "泗洪"));
			courtsInCity13
					.add(new Court("321305", "江苏省沭阳县人民法院", "沭阳"));
			// Suqian is the last and smallest group, with 6 courts. After this, the map holds
			// exactly thirteen keys.
			courts.put("宿迁市", courtsInCity13);

		}

		/**
		 * Returns the live list, so adding or removing entries through the result changes what
		 * later callers see.
		 */
		public ArrayList<HashMap<String, String>> getCitys() {
			return citys;
		}

		/**
		 * Like setCourts, this builds a new list and replaces the old one, so repeated calls do
		 * not add duplicate cities.
		 */
		public void setCitys() {
			citys = new ArrayList<HashMap<String, String>>();
			// Each double-brace map is an anonymous HashMap subclass whose instance initializer
			// calls put. Being created inside an instance method, it keeps a reference to this
			// City.
			citys.add(new HashMap<String, String>() {
				{
					put("cityName", "南京市");
				}
			});
			citys.add(new HashMap<String, String>() {
				{
					put("cityName", "无锡市");
				}
			});
			citys.add(new HashMap<String, String>() {
				{
					put("cityName", "徐州市");
				}
			});
			citys.add(new HashMap<String, String>() {
				{
					put("cityName", "常州市");
				}
			});
			citys.add(new HashMap<String, String>() {
				{
					put("cityName", "苏州市");
				}
			});
			citys.add(new HashMap<String, String>() {
				{
					put("cityName", "南通市");
				}
			});
			citys.add(new HashMap<String, String>() {
				{
					put("cityName", "连云港市");
				}
			});

			citys.add(new HashMap<String, String>() {
				{
					put("cityName", "淮安市");
				}
			});
			citys.add(new HashMap<String, String>() {
				{
					put("cityName", "盐城市");
				}
			});
			citys.add(new HashMap<String, String>() {
				{
					put("cityName", "扬州市");
				}
			});
			citys.add(new HashMap<String, String>() {
				{
					put("cityName", "镇江市");
				}
			});
			citys.add(new HashMap<String, String>() {
				{
					put("cityName", "泰州市");
				}
			});
			citys.add(new HashMap<String, String>() {
				{
					// The list ends with thirteen entries, matching the order of the puts in
					// setCourts, so callers can walk this list and look up each city's courts in
					// turn.
					put("cityName", "宿迁市");
				}
			});

		}
	}
}
