/*
 * Wraps one SharedPreferences file holding login and account data, chosen by the first getInstance
 * call. The static prefs field is shared by every static getter and the singleton, so getInstance
 * must run before any read or write, or those calls hit a null reference. Instance setters queue
 * changes on a single lazily created Editor and return this for chaining; nothing reaches storage
 * until commit. The user-list, writeString and clearAll helpers use their own editor and commit at
 * once. The login getters choose between plain and id-card values depending on the SDK login type.
 */
package com.lanvivia.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanvivia.api.SYSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Default SharedPreferences封装类
 *
 */
public final class SpStore {
    /**
     * Assigned only by the constructors; static readers dereference it directly.
     */
    private static SharedPreferences prefs;
    private static Context appContext;
    private static SpStore instance;
    /**
     * Pending batch of edits shared by all chained setters; set back to null after commit, so the
     * next put starts a new batch.
     */
    private SharedPreferences.Editor editor;
    /**
     * Sentinel meaning not set: the plain getters return "0" for a missing key, and the username
     * and password setters skip mirroring when given it.
     */
    public static String defaultValue = "0";

    private SharedPreferences.Editor getEditor() {
        if (this.editor == null) {
            this.editor = prefs.edit();
        }

        return this.editor;
    }

    public final SpStore putString(String key, String value) {
        this.getEditor().putString(key, value);
        return this;
    }

    /**
     * defValue is returned unchanged when the key is absent.
     */
    public static String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public final SpStore putInt(String key, int value) {
        this.getEditor().putInt(key, value);
        return this;
    }

    /**
     * A missing key reads as 0.
     */
    public static int getInt(String key) {
        return SpStore.prefs.getInt(key, 0);
    }

    /**
     * Commits synchronously and drops the editor; calling it with nothing queued still creates and
     * commits an empty editor.
     */
    public final void commit() {
        this.getEditor().commit();
        this.editor = null;
    }

    /**
     * Constructors overwrite the static prefs, so whichever runs first defines the file used for
     * the life of the process.
     */
    private SpStore(Context context, String prefName) {
        prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    private SpStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Only the first call creates the instance; a later call with another prefName returns the
     * existing instance and file unchanged. appContext likewise keeps the first context passed.
     */
    private static SpStore getInstance(Context context, String prefName) {
        if (SpStore.appContext == null) {
            SpStore.appContext = context;
        }

        if (instance == null) {
            instance = new SpStore(context, prefName);
        }

        return instance;
    }

    /**
     * Uses the package's default preferences file when this is the first initialisation.
     */
    public static SpStore getInstance(Context context) {
        if (SpStore.appContext == null) {
            SpStore.appContext = context;
        }

        if (instance == null) {
            instance = new SpStore(context);
        }

        return instance;
    }

    /**
     * Writes and commits one value through a fresh editor, independent of any pending batch.
     */
    private static void writeString(String key, String value) {
        SharedPreferences.Editor localEditor = SpStore.prefs.edit();
        localEditor.putString(key, value);
        localEditor.commit();
    }

    /**
     * Same lookup as getString.
     */
    public static String getStringValue(String key, String value) {
        return SpStore.prefs.getString(key, value);
    }

    private static void clearAll() {
        SpStore.prefs.edit().clear().commit();
    }


    /**
     * Key names are public and non-final, so every accessor reads whatever these fields hold at
     * call time.
     */
    public static final class PrefKeys {
        public static String userNameKey = "UserName";
        public static String passwordKey = "Password";
        public static String idCardUserNameKey = "UserName_IdCard";
        public static String idCardPasswordKey = "Password_IdCard";
        public static String realNameKey = "realname";
        public static String idCardKey = "idcard";
        public static String regTimeKey = "reg_time";
        public static String shanYanLoginKey = "ShanYanLogin";
        public static String mobileKey = "mobile";
        public static String userListKey = "userlist";
        public static String regReportUidKey = "reg_report_uid";
        public static String regReportUidNumKey = "reg_report_uid_num";
    }

    private static String readUserName(String defValue) {
        return getString(SpStore.PrefKeys.userNameKey, defValue);
    }

    public static String getUserName() {
        // Returns "0" when no username is stored.
        return getString(SpStore.PrefKeys.userNameKey, defaultValue);
    }

    public final SpStore setUserName(String value) {
        putString(SpStore.PrefKeys.userNameKey, value);
        // The mirror write joins the same pending batch, so both keys are saved together on
        // commit; null or "0" is stored under UserName only.
        if (value != null && !value.equals(defaultValue)) {
            setIdCardUserName(value);
        }

        return this;
    }

    private static String getPassword() {
        return getString(SpStore.PrefKeys.passwordKey, defaultValue);
    }

    public static String readPassword(String defValue) {
        return getString(SpStore.PrefKeys.passwordKey, defValue);
    }

    public final SpStore setPassword(String value) {
        putString(SpStore.PrefKeys.passwordKey, value);
        if (value != null && !value.equals(defaultValue)) {
            setIdCardPassword(value);
        }

        return this;
    }

    private static String readMobile(String defValue) {
        return getString(SpStore.PrefKeys.mobileKey, defValue);
    }

    private static String getMobile() {
        return getString(SpStore.PrefKeys.mobileKey, "");
    }

    private SpStore setMobile(String value) {
        putString(SpStore.PrefKeys.mobileKey, value);
        return this;
    }

    private static String readIdCardUserName(String defValue) {
        return getString(SpStore.PrefKeys.idCardUserNameKey, defValue);
    }

    public static String getIdCardUserName() {
        return getString(SpStore.PrefKeys.idCardUserNameKey, defaultValue);
    }

    public final SpStore setIdCardUserName(String value) {
        putString(SpStore.PrefKeys.idCardUserNameKey, value);
        return this;
    }

    public static String getIdCardPassword() {
        return getString(SpStore.PrefKeys.idCardPasswordKey, defaultValue);
    }

    private static String readIdCardPassword(String defValue) {
        return getString(SpStore.PrefKeys.idCardPasswordKey, defValue);
    }

    public final SpStore setIdCardPassword(String value) {
        putString(SpStore.PrefKeys.idCardPasswordKey, value);
        return this;
    }

    /**
     * 获取登录用户名
     * 多种用户类型，返回给SDK的用户类型字段
     */
    public static String getLoginUserName() {
        // The plain username is the fallback. For any login type other than the literal checked
        // here, a non-empty id-card username that is not "0" replaces it; e.g. UserName "a" and
        // UserName_IdCard "b" return "b". The login type must not be null, since equals is called
        // on it.
        String ret = getUserName();
        String loginStr = SYSDK.getLoginType();
        if (loginStr.equals("dravirel")) {
        } else {
            String idCardUserName = getIdCardUserName();
            if (idCardUserName != null && !idCardUserName.equals("") && !idCardUserName.equals(defaultValue)) {
                ret = idCardUserName;
            }

        }
        return ret;
    }

    /**
     * 获取用户密码
     */
    public static String getLoginPassword() {
        // Same choice as getLoginUserName, applied to the password and id-card password keys.
        String ret = getString(SpStore.PrefKeys.passwordKey, defaultValue);
        String loginStr = SYSDK.getLoginType();
        if (loginStr.equals("dravirel")) {
        } else {
            String idCardPassword = getIdCardPassword();
            if (idCardPassword != null && !idCardPassword.equals("") && !idCardPassword.equals(defaultValue)) {
                ret = idCardPassword;
            }
        }
        return ret;
    }

    private static String readRealName(String defValue) {
        return getString(SpStore.PrefKeys.realNameKey, defValue);
    }

    public final SpStore setRealName(String value) {
        putString(SpStore.PrefKeys.realNameKey, value);
        return this;
    }

    private static String getRealName() {
        return getString(SpStore.PrefKeys.realNameKey, defaultValue);
    }

    private static String getIdCard() {
        return getString(SpStore.PrefKeys.idCardKey, defaultValue);
    }

    private static String readIdCard(String defValue) {
        return getString(SpStore.PrefKeys.idCardKey, defValue);
    }

    public final SpStore setIdCard(String value) {
        putString(SpStore.PrefKeys.idCardKey, value);
        return this;
    }

    private static String getRegTime() {
        return getString(SpStore.PrefKeys.regTimeKey, defaultValue);
    }

    private static String readRegTime(String defValue) {
        return getString(SpStore.PrefKeys.regTimeKey, defValue);
    }

    public final SpStore setRegTime(String value) {
        putString(SpStore.PrefKeys.regTimeKey, value);
        return this;
    }

    private static String getShanYanLogin() {
        return getString(SpStore.PrefKeys.shanYanLoginKey, defaultValue);
    }

    private static String readShanYanLogin(String defValue) {
        return getString(SpStore.PrefKeys.shanYanLoginKey, defValue);
    }

    private SpStore setShanYanLogin(String value) {
        putString(SpStore.PrefKeys.shanYanLoginKey, value);
        return this;
    }

    /* ================ UserList ============= */

    private static List<Map<String, String>> getUserList() {
        // A missing key yields the "0" default, which readUserList treats as no list.
        return readUserList(SpStore.PrefKeys.userListKey, defaultValue);
    }

    private static List<Map<String, String>> getUserListOr(String defaultValue) {
        return readUserList(SpStore.PrefKeys.userListKey, defaultValue);
    }

    /**
     * Each map becomes a JSON object in list order, and the array is stored as one string; an
     * empty list stores "[]". This write commits at once through its own editor and neither
     * includes nor flushes changes queued by the chained setters.
     */
    public final SpStore saveUserList(List<Map<String, String>> l) {
        String key = SpStore.PrefKeys.userListKey;
        JSONArray array = new JSONArray();

        for (int i = 0; i < l.size(); ++i) {
            Map<String, String> map = l.get(i);
            Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
            JSONObject object = new JSONObject();

            while (it.hasNext()) {
                Map.Entry<String, String> en = it.next();

                try {
                    // put throws only for a null key; that entry is printed and skipped, and the
                    // rest of the object is kept.
                    object.put(en.getKey(), en.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            array.put(object);
        }

        SharedPreferences.Editor localEditor = SpStore.prefs.edit();
        localEditor.putString(key, array.toString());
        localEditor.commit();
        return this;
    }


    /**
     * Same serialisation as saveUserList, but for any key.
     */
    private static void writeUserList(String key, List<Map<String, String>> value) {
        JSONArray array = new JSONArray();

        for (Map<String, String> map : value) {
            Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
            JSONObject object = new JSONObject();

            while (it.hasNext()) {
                Map.Entry<String, String> en = it.next();

                try {
                    object.put(en.getKey(), en.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            array.put(object);
        }

        SharedPreferences.Editor localEditor = prefs.edit();
        localEditor.putString(key, array.toString());
        localEditor.commit();
    }

    /**
     * Obj must be a String or null, because it is cast and used as the getString default. Each
     * array element becomes a map whose values are read with getString, so numbers come back as
     * text. A parse error is printed, and the maps built up to that point are returned.
     */
    public static List<Map<String, String>> readUserList(String key, Object Obj) {
        List<Map<String, String>> value = new ArrayList();
        String defVal = prefs.getString(key, (String) Obj);
        // When the stored value equals the default, as for an absent key, the list stays empty; a
        // stored string that literally equals the default is treated the same way.
        if (!defVal.equals(Obj)) {
            try {
                JSONArray array = new JSONArray(defVal);

                for (int i = 0; i < array.length(); ++i) {
                    JSONObject object = array.getJSONObject(i);
                    Map<String, String> map = new HashMap();
                    JSONArray arrayKeys = object.names();
                    // names() returns null for an empty object, which yields an empty map rather
                    // than an error.
                    if (arrayKeys != null) {
                        for (int j = 0; j < arrayKeys.length(); ++j) {
                            String name = arrayKeys.getString(j);
                            String theValue = object.getString(name);
                            map.put(name, theValue);
                        }
                    }

                    value.add(map);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return value;
    }


}
