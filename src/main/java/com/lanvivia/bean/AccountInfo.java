/*
 * Turns a login or registration server response into a read-only account record. fromJson takes
 * the response's "data" object and copies each known key into a field, turning JSON null or absent
 * keys into "" or 0. It derives boolean flags from values equal to 1, and reads two flags from the
 * top level of the response instead. As side effects it passes the register-report flag and the
 * user id and account to SYSDK. Callers read the result through the public getters, and toString
 * dumps the fields by reflection while leaving out the secret ones.
 */
package com.lanvivia.bean;

import com.lanvivia.api.SYSDK;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances normally come from fromJson. The implicit public constructor also works, but it leaves
 * every String null and every flag false.
 */
public final class AccountInfo {
	private String userAccount; //用户名
	private String token; //登录凭证
	private String userId; //用户的uid
	private String regTime; //注册时间
	private String realName; // 真实姓名
	private String idCard; //身份证号
	private String userPassword; //用户密码
	private int age;
	/**
	 * Filled from the oTime key; 0 when the key is absent or null.
	 */
	private int oTime;
	//是否需要显示浮窗
	private int floatViewState;
	//实名登录状态
	private int realNameLoginState;
	//用户实名登陆提示消息
	private String realNameMsg;
	// 额外参数
	private String extraParam;
	private String userSdkAccount;
	
	private String deviceId;
	private String authCode;
	private String phone;
	private String sessionSecret;
	
	/**
	 * These seven flags are computed in fromJson from the response, not copied from keys of the
	 * same name. All of them stay false until fromJson runs.
	 */
	private boolean registered;
	private boolean regReportEnabled;
	private boolean realNameVerified;
	private boolean floatViewShown;
	private boolean ageSet;
	private boolean phoneBound;
	private boolean userMapEnabled;

	public final String getToken() {
		return token;
	}

	private void setToken(String token) {
		this.token = token;
	}

	public final String getExtraParam() {
		return extraParam;
	}
	
	private void setExtraParam(String extraParam) {
		this.extraParam = extraParam;
	}
		
	public final String getUserAccount() {
		return userAccount;
	}

	private void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public final String getUserPassword() {
		return userPassword;
	}

	private void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	private String getSessionSecret() {
		return sessionSecret;
	}

	private void setSessionSecret(String sessionSecret) {
		this.sessionSecret = sessionSecret;
	}

	public final String getRegTime() {
		return regTime;
	}

	private String getDeviceId() {
		return deviceId;
	}

	private void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	private void setRegTime(String regTime) {
		this.regTime = regTime;
	}
	
	public final String getUserId() {
		return userId;
	}

	private void setUserId(String userId) {
		this.userId = userId;
	}
	
	private String sdkToken;
	private String getSdkToken() {
		return sdkToken;
	}

	private void setSdkToken(String sdkToken) {
		this.sdkToken = sdkToken;
	}

	private String getAuthCode() {
		return authCode;
	}

	private void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public final String getPhone() {
		return phone;
	}

	private void setPhone(String phone) {
		this.phone = phone;
	}
	
	public final String getRealName() {
		return realName;
	}

	private void setRealName(String realName) {
		this.realName = realName;
	}

	public final String getIdCard() {
		return idCard;
	}

	private void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public final int getAge() {
		return age;
	}

	private void setAge(int age) {
		this.age = age;
	}

	public final int getOTime() {
		return oTime;
	}

	private void setOTime(int oTime) {
		this.oTime = oTime;
	}

	private int getFloatViewState() {
		return floatViewState;
	}

	private void setFloatViewState(int floatViewState) {
		this.floatViewState = floatViewState;
	}

	private int getRealNameLoginState() {
		return realNameLoginState;
	}

	private void setRealNameLoginState(int realNameLoginState) {
		this.realNameLoginState = realNameLoginState;
	}

	public final String getRealNameMsg() {
		return realNameMsg;
	}

	private void setRealNameMsg(String realNameMsg) {
		this.realNameMsg = realNameMsg;
	}

	public final String getUserSdkAccount() {
		return userSdkAccount;
	}

	private void setUserSdkAccount(String userSdkAccount) {
		this.userSdkAccount = userSdkAccount;
	}
	
	public final boolean isRegistered() {
		return registered;
	}

	private boolean isRegReportEnabled() {
		return regReportEnabled;
	}

	public final boolean isRealNameVerified() {
		return realNameVerified;
	}

	public final boolean isFloatViewShown() {
		return floatViewShown;
	}

	public final boolean isAgeSet() {
		return ageSet;
	}

	public final boolean isPhoneBound() {
		return phoneBound;
	}

	public final boolean isUserMapEnabled() {
		return userMapEnabled;
	}

	/**
	 * 由返回信息构成用户信息
	 * @param responseInfo 返回信息
	 * @return AccountInfo 用户信息对象，没有data时为null
	 */
	public static AccountInfo fromJson(JSONObject responseInfo) {
		// optJSONObject gives null when "data" is missing or is not an object. In that case the
		// method returns null at the end and does not call SYSDK at all.
		JSONObject params = responseInfo.optJSONObject("data");
		if(params != null) {
			AccountInfo info = new AccountInfo();
			// Any exception here is only printed. The partly filled info is still registered with
			// SYSDK and returned, so fields after the failing step keep their defaults.
			try{
				// isNull is true both for a missing key and for a JSON null. Either way the string
				// field becomes "" and never stays null.
				if(params.isNull(JsonKeys.userAccountKey)) {
					info.userAccount = "";
				} else {
					info.userAccount = params.optString(JsonKeys.userAccountKey);
				}
				//token
				if(params.isNull(JsonKeys.tokenKey)) {
					info.token = "";
				} else {
					info.token = params.optString(JsonKeys.tokenKey);
				}
				//userid
				if(params.isNull(JsonKeys.userIdKey)) {
					info.userId = "";
				} else {
					info.userId = params.optString(JsonKeys.userIdKey);
				}
				//注册时间
				if(params.isNull(JsonKeys.regTimeKey)) {
					info.regTime = "";
				} else {
					info.regTime = params.optString(JsonKeys.regTimeKey);
				}
				//真实姓名
				if(params.isNull(JsonKeys.realNameKey)) {
					info.realName = "";
				} else {
					info.realName = params.optString(JsonKeys.realNameKey);
				}
				//身份证号
				if(params.isNull(JsonKeys.idCardKey)) {
					info.idCard = "";
				} else {
					info.idCard = params.optString(JsonKeys.idCardKey);
				}
				//用户密码
				if(params.isNull(JsonKeys.userPasswordKey)) {
					info.userPassword = "";
				} else {
					info.userPassword = params.optString(JsonKeys.userPasswordKey);
				}
				//年龄
				if(params.isNull(JsonKeys.ageKey)) {
					// ageSet tells an absent age apart from a real age of 0, since age stays 0 in
					// both cases.
					info.ageSet = false;
				} else {
					info.ageSet = true;
					info.age = params.optInt(JsonKeys.ageKey);
				}
				if(params.isNull(JsonKeys.oTimeKey)) {
					info.oTime = 0;
				} else {
					info.oTime = params.optInt(JsonKeys.oTimeKey);
				}

				//是否需要显示浮窗
				if(params.isNull(JsonKeys.floatViewKey)) {
					info.floatViewState = 0;
				} else {
					info.floatViewState = params.optInt(JsonKeys.floatViewKey);
				}

				//实名登录状态
				if(params.isNull(JsonKeys.realNameLoginStateKey)) {
					info.realNameLoginState = 0;
				} else {
					info.realNameLoginState = params.optInt(JsonKeys.realNameLoginStateKey);
				}

				//用户实名登陆提示消息
				if(params.isNull(JsonKeys.realNameMsgKey)) {
					info.realNameMsg = "";
				} else {
					info.realNameMsg = params.optString(JsonKeys.realNameMsgKey);
				}
				//额外参数
				if(params.isNull(JsonKeys.extraParamKey)) {
					info.extraParam = "";
				} else {
					info.extraParam = params.optString(JsonKeys.extraParamKey);
				}

				//真实姓名
				if(params.isNull(JsonKeys.realNameKey)) {
					info.realName = "";
				} else {
					info.realName = params.optString(JsonKeys.realNameKey);
				}
				
				if(params.isNull(JsonKeys.userSdkAccountKey)) {
					info.userSdkAccount = "";
				} else {
					info.userSdkAccount = params.optString(JsonKeys.userSdkAccountKey);
				}
				//是否为注册
				if(responseInfo.has(JsonKeys.typeKey) && responseInfo.optString(JsonKeys.typeKey).equals(LoginKeys.regValue)){
					info.registered = true;
				} else {
					info.registered = false;
				}
				//是否上报注册情况(默认上报)
				if(!responseInfo.has(JsonKeys.isRegReportKey) || !responseInfo.optString(JsonKeys.isRegReportKey).equals("0")) {
					info.regReportEnabled = true;
					SYSDK.setIsRegReport(true);
				} else {
					info.regReportEnabled = false;
					SYSDK.setIsRegReport(false);
				}

				//实名登录状态是否为1
				if(params.has(JsonKeys.realNameLoginStateKey) && params.optInt(JsonKeys.realNameLoginStateKey) == 1) {
					info.realNameVerified = true;
				} else {
					info.realNameVerified = false;
				}
				//是否显示浮窗
				if(params.has(JsonKeys.floatViewKey) && params.optInt(JsonKeys.floatViewKey) == 1) {
					info.floatViewShown = true;
				} else {
					info.floatViewShown = false;
				}

				// Unlike the other strings, phone stays null when the key is missing or null.
				if(!params.isNull(JsonKeys.phoneKey)) {
					info.phone = params.optString(JsonKeys.phoneKey);
				}
				
				// The phone-bound and user-map flags follow the same rule: only a value of exactly
				// 1 turns them on.
				if(params.has(JsonKeys.phoneBindKey) && params.optInt(JsonKeys.phoneBindKey) == 1) {
					info.phoneBound = true;
				} else {
					info.phoneBound = false;
				}
				
				if(params.has(JsonKeys.userMapKey) && params.optInt(JsonKeys.userMapKey) == 1) {
					info.userMapEnabled = true;
				} else {
					info.userMapEnabled = false;
				}
			}  catch (Exception e) {
				e.printStackTrace();
			}
			
			// Called on every non-null result, even after a parse failure. userId and userAccount
			// may then be "" or null.
			SYSDK.setLoginedAccount(info.userId, info.userAccount);
			return info;
		}
		return null;
	}

	@Override
	public final String toString() {
		// Serialises every declared field by reflection, so a new field appears in the output with
		// no change here. put with a null value drops the key, so null fields are omitted. The
		// password, tokens, real name and ID card number are left out.
		List<String> secrets = Arrays.asList("token", "realName", "idCard", "userPassword", "sessionSecret", "sdkToken", "authCode");
		JSONObject json = new JSONObject();
		Class c = this.getClass();
		while (c != null && c != Object.class) {
			Field[] fields = c.getDeclaredFields();
			for (Field field : fields) {
				// Secret fields are matched by name. Renaming one of those fields without updating
				// the list would put its value into the output.
				if (secrets.contains(field.getName())) {
					continue;
				}
				if (!field.isAccessible()) {
					// Needed because every field is private; without it, get would throw
					// IllegalAccessException and the field would be skipped.
					field.setAccessible(true);
				}
				try {
					// int and boolean fields are boxed by get and written as JSON numbers and
					// booleans.
					json.put(field.getName(), field.get(this));
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			c = c.getSuperclass();
		}
		return json.toString();
	}

	/**
	 * regValue is private and only compared against the response type in fromJson. The two login
	 * parameter names are public for other code.
	 */
	public static final class LoginKeys {
		//login type
		private static String regValue = "reg";
		//login param
		public static String usernameKey = "username";
		public static String pwdKey = "pwd";
	}

	/**
	 * Key names that fromJson looks up. Changing a value here changes which response key fills the
	 * matching field.
	 */
	static final class JsonKeys {
		//返回的数据类型
		private static String typeKey = "type";
		//是否上报注册情况：0表示不上报，其他表示上报（默认）
		private static String isRegReportKey = "is_reg_report";
		private static String userAccountKey = "userAccount"; //用户账户
		private static String tokenKey = "token"; //登录凭证
		private static String userIdKey = "userId"; //用户id
		private static String regTimeKey = "regTime"; //注册时间
		private static String realNameKey = "realName"; // 真实姓名
		private static String idCardKey = "idCard"; // 身份证号
		private static String userPasswordKey = "userPassword"; //用户密码
		private static String ageKey = "age"; //用户年龄
		private static String oTimeKey = "oTime";
		//是否需要显示浮窗
		private static String floatViewKey = "floatView"; //1:显示浮窗
		//实名登录状态
		private static String realNameLoginStateKey = "realNameLoginState";
		//用户实名登陆提示消息
		private static String realNameMsgKey = "realNameMsg";
		// 额外参数
		private static String extraParamKey = "extraParam";
		private static String userSdkAccountKey = "userSdkAccount";
		//手机号码
		private static String phoneKey = "phone";
		//用户是否绑定了手机号码(1：绑定)
		private static String phoneBindKey = "phoneBind";
		private static String userMapKey = "userMap";
	}
}
