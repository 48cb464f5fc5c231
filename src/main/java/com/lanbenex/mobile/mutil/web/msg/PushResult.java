/*
 * Holds the outcome of one push request as filled by PushMsg: an overall result flag with a
 * failure message, optional total and success counts, one PushDetial for each of the android and
 * iphone reply elements, and one AccountInfo per account element. All fields are object types, so
 * anything the reply did not carry stays null. PushDetial and AccountInfo are inner, non-static
 * classes, so they are created through an existing PushResult, as in prs.new PushDetial().
 */
package com.lanbenex.mobile.mutil.web.msg;

import java.util.List;

/**
 * 消息推送结果
 */
public class PushResult
{
	/**
	 * 推送操作结果
	 */
	private Boolean result;
	/**
	 * Comes from the reply's error msg attribute, from a fixed text when a platform element is
	 * malformed, or from the caller when parsing throws; null on success.
	 */
	private String fail_msg;
	/**
	 * 操作成功推送的数量
	 */
	private Integer success_count;
	/**
	 * 推送总量
	 */
	private Integer total_count;
	/**
	 * Both details are null unless the reply had no error element and both platform elements
	 * parsed.
	 */
	private PushResult.PushDetial android_detial;
	private PushResult.PushDetial iphone_detial;
	/**
	 * Empty rather than null when a successful reply has no account-list element.
	 */
	private List<PushResult.AccountInfo> account_list;
	
	public Boolean getResult() {
		return result;
	}

	public void setResult(Boolean result) {
		this.result = result;
	}

	public String getFail_msg() {
		return fail_msg;
	}

	public void setFail_msg(String fail_msg) {
		this.fail_msg = fail_msg;
	}

	public Integer getSuccess_count() {
		return success_count;
	}

	public void setSuccess_count(Integer success_count) {
		this.success_count = success_count;
	}

	public Integer getTotal_count() {
		return total_count;
	}

	public void setTotal_count(Integer total_count) {
		this.total_count = total_count;
	}

	public PushResult.PushDetial getAndroid_detial() {
		return android_detial;
	}

	public void setAndroid_detial(PushResult.PushDetial android_detial) {
		this.android_detial = android_detial;
	}

	public PushResult.PushDetial getIphone_detial() {
		return iphone_detial;
	}

	public void setIphone_detial(PushResult.PushDetial iphone_detial) {
		this.iphone_detial = iphone_detial;
	}

	public List<PushResult.AccountInfo> getAccount_list() {
		return account_list;
	}

	public void setAccount_list(List<PushResult.AccountInfo> account_list) {
		this.account_list = account_list;
	}



	/**
	 * Prints both details and the list, or null for any that is not set, so a failed result
	 * can be printed too.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("推送结果详情：\n");
		sb.append("result:"+result+"\n");
		sb.append("fail_msg:"+fail_msg+"\n");
		sb.append("success_count:"+success_count+"\n");
		sb.append("total_count:"+total_count+"\n");
		sb.append("android_detial:"+android_detial+"\n");
		sb.append("iphone_detial:"+iphone_detial+"\n");
		sb.append("account_list:"+account_list+"\n");
		return sb.toString();
	}

	/**
	 *系统推送消息结果 
	 */
	public class PushDetial
	{
		/**
		 * Set to "android" or "iphone" by the parser according to the element it came from.
		 */
		private String system;
		/**
		 * True when the element's push attribute is "1", false for "0".
		 */
		private Boolean push;
		/**
		 * Holds "-1" or "0", since any other reply code is stored as "0"; stays null when push is
		 * false.
		 */
		private String code;
		/**
		 * Set only when code is "-1".
		 */
		private String msg;
		
		public String getSystem() {
			return system;
		}
		public void setSystem(String system) {
			this.system = system;
		}
		public Boolean getPush() {
			return push;
		}
		public void setPush(Boolean push) {
			this.push = push;
		}
		public String getCode() {
			return code;
		}
		public void setCode(String code) {
			this.code = code;
		}
		public String getMsg() {
			return msg;
		}
		public void setMsg(String msg) {
			this.msg = msg;
		}

		/**
		 * Prints one line, for example "system=android,push=true,code=0,msg=null".
		 */
		public String toString(){
			StringBuffer sb_str = new StringBuffer();
			sb_str.append("system="+system+",");
			sb_str.append("push="+push+",");
			sb_str.append("code="+code+",");
			sb_str.append("msg="+msg);
			return sb_str.toString();
		}
	}
	/**
	 * 按照帐号推送列表推送结果
	 */
	public class AccountInfo
	{
		private String account;
		/**
		 * Set to true only when the account element's push attribute is "0".
		 */
		private Boolean push;
		/**
		 * This and the three fields below are copied unchanged from the a-code, a-msg, i-code and
		 * i-msg attributes, and are null where an attribute is missing.
		 */
		private String a_code;
		private String a_msg;
		private String i_code;
		private String i_msg;
		
		public String getAccount() {
			return account;
		}
		public void setAccount(String account) {
			this.account = account;
		}
		public Boolean getPush() {
			return push;
		}
		public void setPush(Boolean push) {
			this.push = push;
		}
		public String getA_code() {
			return a_code;
		}
		public void setA_code(String a_code) {
			this.a_code = a_code;
		}
		public String getA_msg() {
			return a_msg;
		}
		public void setA_msg(String a_msg) {
			this.a_msg = a_msg;
		}
		public String getI_code() {
			return i_code;
		}
		public void setI_code(String i_code) {
			this.i_code = i_code;
		}
		public String getI_msg() {
			return i_msg;
		}
		public void setI_msg(String i_msg) {
			this.i_msg = i_msg;
		}
		/**
		 * Gives one comma-separated line per account, which is what the enclosing toString shows
		 * inside the list's brackets.
		 */
		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			sb.append("account=" + account);
			sb.append(",push=" + push);
			sb.append(",a_code=" + a_code);
			sb.append(",a_msg=" + a_msg);
			sb.append(",i_code=" + i_code);
			sb.append(",i_msg=" + i_msg);
			return sb.toString();
		}
	}
}
