/*
 * Carries one payment order's data as a serializable bean: the game order and account, role and
 * server, product and amount, callback URLs, a numeric payment type, payment-provider merchant
 * settings, a result string, and an event name and value. Every accessor just stores or returns
 * its field without checks or conversion, so validation and formatting are left to callers. Fields
 * stay null until set, except payType, which defaults to 0.
 */
package com.lanvivia;

import java.io.Serializable;

public class SyPayparam implements Serializable {
    /**
     * 游戏订单号
     */
    private String orderId;

    /**
     * Like the other identifiers here, this is held as a String, so a numeric id keeps whatever
     * formatting the caller supplied.
     */
    private String cpId;

    /**
     * SDK账号名
     */
    private String accname;

    /**
     * 角色ID
     */
    private String roleId;

    /**
     * 角色名
     */
    private String roleName;

    /**
     * 角色等级
     */
    private String level;

    /**
     * vip
     */
    private String vip;

    /**
     * 金额
     */
    private String money;

    /**
     * 设备编号
     */
    private String deviceId;

    /**
     * 产品ID
     */
    private String productId;

    /**
     * 产品名
     */
    private String productName;

    /**
     * 服务器ID
     */
    private String serverId;

    /**
     * 服务器名
     */
    private String serverName;

    /**
     * The registration time is kept as a String; no format is imposed or parsed.
     */
    private String regTime;

    /**
     * 游戏appKey
     */
    private String appKey;

    /**
     * 透传的游戏的拓展数据
     */
    private String extraInfo;

    /**
     * 透传参数
     */
    private String extraParam;
    
    
    /**
     * 回调地址
     */
    private String notifyUrl;
    
    /**
     * 支付回调地址
     */
    private String payNotifyUrl;
    
    /**
     * 支付类型
     */
    private int payType;
    
    /**
     * 支付宝分配的商户id
     */
    private String alipayPartner;
    
    /**
     * 支付宝商户邮箱
     */
    private String alipaySeller;
    
    /**
     * 支付宝RSA签名密钥
     */
    private String alipayRsaPrivater;
    /**
     * Holds the payment result as the raw string passed to setAlipayResult.
     */
    private String alipayResult;
    /**
     * eventName and eventValue are set independently; nothing ties them together or requires both.
     */
    private String eventName;
    private String eventValue;

    /**
     * The no-argument constructor leaves every field at its default, so an object is built up
     * through the setters.
     */
    public SyPayparam() {
    }

    /**
     * Setters overwrite without checks; passing null returns a field to its unset state.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setCpId(String cpId) {
        this.cpId = cpId;
    }

    public String getCpId() {
        return cpId;
    }

    public void setAccname(String accname) {
        this.accname = accname;
    }

    public String getAccname() {
        return accname;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleName() {
        return roleName;
    }

    /**
     * The level is a String, so comparing two levels with compareTo orders them as text, e.g. "10"
     * before "9".
     */
    public void setLevel(String level) {
        this.level = level;
    }

    public String getLevel() {
        return level;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getVip() {
        return vip;
    }

    /**
     * The amount is stored verbatim: "6" and "6.00" remain different strings, and no currency or
     * unit is attached.
     */
    public void setMoney(String money) {
        this.money = money;
    }

    public String getMoney() {
        return money;
    }
    
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductName() {
        return productName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setRegTime(String regTime) {
        this.regTime = regTime;
    }

    public String getRegTime() {
        return regTime;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * extraInfo and extraParam have separate accessors; setting one never changes the other.
     */
    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }

    public String getExtraParam() {
        return extraParam;
    }

    /**
     * 设置回调地址
     * @param notifyUrl the notifyUrl to set
     */
    public void setNotifyUrl(String notifyUrl) {
        // notifyUrl and payNotifyUrl are independent; neither falls back to the other when unset.
        this.notifyUrl = notifyUrl;
    }

    /**
     * 获取回调地址
     * @return the notifyUrl
     */
    public String getNotifyUrl() {
        return notifyUrl;
    }
    
    /**
     * 设置支付回调地址
     * @param payNotifyUrl the payNotifyUrl to set
     */
    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    /**
     * 获取支付回调地址
     * @return the payNotifyUrl
     */
    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }
    
    
    /**
     * 设置支付类型
     */
    public void setPayType(int payType) {
        // Any int is accepted; getPayType returns 0 if this was never called.
        this.payType = payType;
    }


    /**
     * 获取支付类型
     */
    public int getPayType() {
        return payType;
    }

    /**
     * 设置支付宝分配的商户id
     * @param alipayPartner the alipayPartner to set
     */
    public void setAlipayPartner(String alipayPartner) {
        // Merchant settings are plain Strings with no format check.
        this.alipayPartner = alipayPartner;
    }
    
    /**
     * 返回支付宝分配的商户id
     * @return the alipayPartner
     */
    public String getAlipayPartner() {
        return alipayPartner;
    }
    
    /**
     * 设置支付宝商户邮箱
     * @param alipaySeller the alipaySeller to set
     */
    public void setAlipaySeller(String alipaySeller) {
        this.alipaySeller = alipaySeller;
    }

    /**
     * 获取支付宝商户邮箱
     * @return the alipaySeller
     */
    public String getAlipaySeller() {
        return alipaySeller;
    }
    

    /**
     * 设置支付宝RSA签名密钥
     * @param alipayRsaPrivater the alipayRsaPrivater to set
     */
    public void setAlipayRsaPrivater(String alipayRsaPrivater) {
        this.alipayRsaPrivater = alipayRsaPrivater;
    }

    /**
     * 获取支付宝RSA签名密钥
     * @return the alipayRsaPrivater
     */
    public String getAlipayRsaPrivater() {
        return alipayRsaPrivater;
    }


    /**
     * 设置支付结果
     * @param alipayResult the alipayResult to set
     */
    public void setAlipayResult(String alipayResult) {
        this.alipayResult = alipayResult;
    }

    /**
     * 获取支付结果
     * @return the alipayResult
     */
    public String getAlipayResult() {
        return alipayResult;
    }
    

    /**
     * 设置事件名称
     */
    public void setEventName(String eventName) {
        this.eventName = eventName;
    }


    /**
     * 获取事件名称
     */
    public String getEventName() {
        return eventName;
    }
    
    
    /**
     * 设置事件参数
     */
    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
    }
    
    

    /**
     * 获取事件参数
     */
    public String getEventValue() {
        // Returns null until setEventValue has been called.
        return eventValue;
    }
    

}
