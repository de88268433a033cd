/*
 * Holds one log event record in five public fields and converts it to and from an org.json object
 * keyed by the KEY_ constants, so a record written with toJson reads back through fromJson under
 * the same names. The private getters look a field up by its key name and return a default when
 * the name matches none of theirs.
 */
package com.lanvivia.task.log;

import android.util.Log;

import org.json.JSONObject;

public final class AgentInfo {
    // 字段键值
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_PAY_NO = "payNo";
    public static final String KEY_URL_TYPE = "urlType";
    public static final String KEY_LAST_CK_TIME = "lastCkTime";
    public static final String KEY_COUNT = "count";
    
    // 基础属性
    public String timestamp;      // 时间戳
    public String payNo;          // 支付号
    public String urlType;        // URL类型
    public Long lastCkTime;     // 最后检查时间
    public int count;             // 计数
    
    // 辅助方法
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // 添加所有字段到JSON
            json.put(KEY_TIMESTAMP, timestamp);
            json.put(KEY_PAY_NO, payNo);
            json.put(KEY_URL_TYPE, urlType);
            // A null lastCkTime is replaced with 0 on the object itself, so calling toJson also
            // changes the record.
            if(lastCkTime == null) lastCkTime = 0L;
            json.put(KEY_LAST_CK_TIME, lastCkTime);
            json.put(KEY_COUNT, count);
        } catch (Exception e) {
            // A failed put is only printed; the partly filled object is still returned.
            e.printStackTrace();
        }
        return json;
    }
    
    // 从JSON字符串创建AgentInfo对象
    public static AgentInfo fromJson(String jsonStr) {
        // Stays null when jsonStr cannot be parsed, so callers get null rather than an exception.
        AgentInfo info = null;
        try {
            JSONObject json = new JSONObject(jsonStr);
            info = new AgentInfo();
            
            // 从JSON中提取字段
            info.timestamp = json.optString(KEY_TIMESTAMP);
            info.payNo = json.optString(KEY_PAY_NO);
            info.urlType = json.optString(KEY_URL_TYPE);
            info.lastCkTime = json.optLong(KEY_LAST_CK_TIME);
            info.count = json.optInt(KEY_COUNT);
        } catch (Exception e) {
            Log.i("SYSDK", "AgentInfoBean parseInfo Exception = " + e);
        }
        return info;
    }

    // 获取字段名对应的字符串值
    private String getStringField(String fieldName) {
        String value = "";
        if(fieldName == null) {
            return value;
        }
        // Only payNo, urlType and timestamp are matched; any other name, such as count, returns
        // "".
        if(fieldName.equals(KEY_PAY_NO)) {
            value = payNo;
        } else if(fieldName.equals(KEY_URL_TYPE)) {
            value = urlType;
        } else if(fieldName.equals(KEY_TIMESTAMP)) {
            value = timestamp;
        }
        return value;
    }
    
    private Long getLongField(String fieldName) {
        Long value = 0L;
        if(fieldName.equals(KEY_LAST_CK_TIME)) {
            value = lastCkTime;
        }
        return value;
    }
    
    private int getIntField(String fieldName) {
        int value = 0;
        if(fieldName.equals(KEY_COUNT)) {
            value = count;
        }
        return value;
    }
}
