/*
 * A plain mutable holder for one user's login details, with a getter and a setter for each field
 * and no validation. Only getLoginType does anything beyond a read or write: it turns null into
 * "".
 */
package com.lanvivia.bean;

/**
 * Every field starts as null until its setter is called.
 */
public class UserBean {
	private String userName;
	private String pwd;
	private String nickname;
	private String loginTime;
	private String activeTime;
	private String uid;
	private String sdkUid;
	private String email;
	private String mobile;
	private String realName;
	private String idCard;
	private String loginType;
	
	private String token;
	private String extraParam;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getExtraParam() {
		return extraParam;
	}

	public void setExtraParam(String extraParam) {
		this.extraParam = extraParam;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getNickname() {
		return nickname;
	} 

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}

	public String getActiveTime() {
		return activeTime;
	}

	public void setActiveTime(String activeTime) {
		this.activeTime = activeTime;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSdkUid() {
		return sdkUid;
	}

	public void setSdkUid(String sdkUid) {
		this.sdkUid = sdkUid;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	/**
	 * The accessor name uses IDCard, but it reads and writes the idCard field.
	 */
	public String getIDCard() {
		return idCard;
	}

	public void setIDCard(String idCard) {
		this.idCard = idCard;
	}

	public String getLoginType() {
		// The "" replacement is stored in the field. After setLoginType(null), the next read
		// returns "" and the field is no longer null.
		if(this.loginType==null)
			this.loginType = "";
		return loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}
	

}
