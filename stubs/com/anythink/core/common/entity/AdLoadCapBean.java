/* Stand-in for the AnyThink ad SDK's load-cap record, which no registry serves: loads counted since loadTime, stored as the JSON of toString(). */
package com.anythink.core.common.entity;

import org.json.JSONObject;

public class AdLoadCapBean {
    public int number;
    public long loadTime;

    public void readCache(String cache) {
        try {
            JSONObject json = new JSONObject(cache);
            number = json.optInt("number");
            loadTime = json.optLong("loadTime");
        } catch (Exception e) {
        }
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("number", number).put("loadTime", loadTime).toString();
        } catch (Exception e) {
            return "";
        }
    }
}
