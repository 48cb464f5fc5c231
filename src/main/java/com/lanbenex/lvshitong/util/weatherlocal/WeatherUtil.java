/*
 * Posts the city and day as form fields to the weather endpoint and walks the XML reply with a
 * pull parser, turning it into Weather objects. A new Weather starts at each Weather start tag,
 * and each recognised child element's text goes into the matching field. The object is added to
 * the list at the Weather end tag. Any exception, from the network or the parser, is logged, and
 * the records completed before it are still returned.
 */
package com.lanbenex.lvshitong.util.weatherlocal;

import android.util.Log;

import com.lanbenex.lvshitong.http.Constants;
import com.lanbenex.lvshitong.util.CustomerHttpClient;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 天气预报：向天气服务查询某城市某天（今天起 0-4 天）的天气。
 * 应答为 &lt;Profiles&gt;&lt;Weather&gt;...&lt;/Weather&gt;&lt;/Profiles&gt;，每个 Weather 的子元素与 Weather 类的字段同名。
 */
public class WeatherUtil {

	private static final String TAG = "WeatherUtil";
	private static final String URL = Constants.SERVICE_IP + "/weather/getWeather";

	/**
	 * 在工作线程调用（联网）。查不到或出错时返回空列表，不返回 null。
	 */
	public static List<Weather> getWeathers(String cityName, int day) {
		List<Weather> weathers = new ArrayList<Weather>();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("city", cityName));
			params.add(new BasicNameValuePair("day", String.valueOf(day)));
			String xml = CustomerHttpClient.post(URL, params);

			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new StringReader(xml));
			Weather weather = null;
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if ("Weather".equals(name)) {
						weather = new Weather();
					} else if (weather != null) {
						// nextText leaves the parser on the element's end tag, so the next() at
						// the bottom of the loop moves past it. Children with unknown names are
						// read and dropped.
						String text = parser.nextText().trim();
						if ("city".equals(name)) {
							weather.city = text;
						} else if ("status1".equals(name)) {
							weather.status1 = text;
						} else if ("status2".equals(name)) {
							weather.status2 = text;
						} else if ("temperature1".equals(name)) {
							weather.temperature1 = text;
						} else if ("temperature2".equals(name)) {
							weather.temperature2 = text;
						} else if ("figure1".equals(name)) {
							weather.figure1 = text;
						} else if ("figure2".equals(name)) {
							weather.figure2 = text;
						} else if ("direction1".equals(name)) {
							weather.direction1 = text;
						} else if ("direction2".equals(name)) {
							weather.direction2 = text;
						}
					}
				} else if (eventType == XmlPullParser.END_TAG && "Weather".equals(parser.getName())) {
					// Clearing weather after adding it makes stray tags between records be ignored
					// until the next Weather start tag.
					weathers.add(weather);
					weather = null;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			Log.e(TAG, "获取天气失败：" + cityName + " " + day, e);
		}
		return weathers;
	}
}
