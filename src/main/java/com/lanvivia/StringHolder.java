package com.lanvivia;

import java.io.Serializable;

/**
 * 信息保存
 *
 */
public final class StringHolder implements Serializable {

    /**
     * The accessors are named by position, not by field. First through Sixth read and write cname,
     * channelid, operator, appKey, ctoken and token, in that order. Like SyPayparam, this class
     * declares no serialVersionUID.
     */
    private String cname;
    private String channelid;
    private String operator;
    private String appKey;
    private String ctoken;
    private String token;

    /**
     * @param first the cname to set
     */
    private void setFirst(String first) {
        this.cname = first;
    }

    /**
     * @return the cname
     */
    private String getFirst() {
        return this.cname;
    }

    /**
     * @param second the channelid to set
     */
    private void setSecond(String second) {
        this.channelid = second;
    }

    /**
     * @return the channelid
     */
    private String getSecond() {
        return this.channelid;
    }

    /**
     * @param third the operator to set
     */
    private void setThird(String third) {
        this.operator = third;
    }

    /**
     * @return the operator
     */
    private String getThird() {
        return this.operator;
    }

    /**
     * @param fourth the appKey to set
     */
    private void setFourth(String fourth) {
        this.appKey = fourth;
    }

    /**
     * @return the appKey
     */
    private String getFourth() {
        return this.appKey;
    }

    /**
     * @param fifth the ctoken to set
     */
    private void setFifth(String fifth) {
        this.ctoken = fifth;
    }

    /**
     * @return the ctoken
     */
    private String getFifth() {
        return this.ctoken;
    }

    /**
     * @param sixth the token to set
     */
    private void setSixth(String sixth) {
        this.token = sixth;
    }

    /**
     * @return the token
     */
    private String getSixth() {
        return this.token;
    }
}
