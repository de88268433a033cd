package com.lanvivia;

import java.io.Serializable;

/**
 * 信息保存
 *
 */
public final class StringHolder implements Serializable {

    /**
     * Like SyPayparam, this class declares no serialVersionUID.
     */
    private String cname;
    private String channelid;
    private String operator;
    private String appKey;
    private String ctoken;
    private String token;

    /**
     * @param cname the cname to set
     */
    private void setCname(String cname) {
        this.cname = cname;
    }

    /**
     * @return the cname
     */
    private String getCname() {
        return this.cname;
    }

    /**
     * @param channelid the channelid to set
     */
    private void setChannelid(String channelid) {
        this.channelid = channelid;
    }

    /**
     * @return the channelid
     */
    private String getChannelid() {
        return this.channelid;
    }

    /**
     * @param operator the operator to set
     */
    private void setOperator(String operator) {
        this.operator = operator;
    }

    /**
     * @return the operator
     */
    private String getOperator() {
        return this.operator;
    }

    /**
     * @param appKey the appKey to set
     */
    private void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * @return the appKey
     */
    private String getAppKey() {
        return this.appKey;
    }

    /**
     * @param ctoken the ctoken to set
     */
    private void setCtoken(String ctoken) {
        this.ctoken = ctoken;
    }

    /**
     * @return the ctoken
     */
    private String getCtoken() {
        return this.ctoken;
    }

    /**
     * @param token the token to set
     */
    private void setToken(String token) {
        this.token = token;
    }

    /**
     * @return the token
     */
    private String getToken() {
        return this.token;
    }
}
