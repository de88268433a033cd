/*
 * Obtains a device id through MdidSdkHelper, caches it in default SharedPreferences and in a
 * static field, and reports it through an AppIdsUpdater. The two-argument getDeviceIds drives the
 * flow: it installs an internal listener, answers at once from a valid cached id, otherwise arms a
 * 5000 ms main-thread timeout and starts the SDK, whose OnSupport callback feeds that same
 * listener. An empty id from the timeout, an error or the SDK makes the listener fall back to
 * CnOaidHelper, whose result is cached and forwarded to the caller.
 */
package com.lanvivia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.Map;

import org.json.JSONObject;

public class SYMiitHelper implements IIdentifierListener {
    private final String TAG= "SYSDK";
    /**
     * Static, so the first id stored by setOaidCache is shared by all instances and returned by
     * getOaid and getOaidReal.
     */
    private static String myOaid;
    private static SYMiitHelper _instance;
    private String myOaidCacheKey = "MyOaidCache";
    private AppIdsUpdater _listener;
    private AppIdsUpdater _listenerOutter;
    private Context mContext;
    /**
     * Set once OnSupport receives a supplier; the timeout checks it to decide whether to report an
     * empty id.
     */
    private boolean isOnSupport= false;
    private Handler lastHandler;
    public SYMiitHelper() {

    }

    public SYMiitHelper(AppIdsUpdater smsAppIdsUpdater) {
        _listener = smsAppIdsUpdater;
    }

    public void getDeviceIds(Context cxt) {
        mContext = cxt;
        long timeb = System.currentTimeMillis();
        // The return code of InitSdk is only logged, together with how many milliseconds the call
        // took.
        int nres = CallFromReflect(cxt);
        Log.i(TAG, "getDeviceIds nres:" + nres);
        long timee = System.currentTimeMillis();
        long offset = timee - timeb;
        Log.d(TAG, "return value: " + String.valueOf(nres) + "," + offset);
    }

    /**
     * 调用 MdidSdkHelper 初始化 Mdid SDK
     */
    private int CallFromReflect(Context cxt) {
        Log.i(TAG, "CallFromReflect");
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    /**
     * 未启用，固定返回 0
     */
    private int DirectCall(Context cxt) {
        return 0 ;
    }

    /**
     * Mdid SDK 回调
     */
    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // With no supplier nothing is reported and isOnSupport stays false, so a pending timeout
        // will later report an empty id.
        if (_supplier == null) {
            Log.i(TAG, "OnSupport _supplier is null");
            return;
        }
        isOnSupport = true;
        String oaid = _supplier.getOAID();
        // mContext comes from the last getDeviceIds call; if it is null the id is still kept in
        // myOaid but not written to preferences.
        setOaidCache(mContext, oaid);
        AppIdsUpdater reFunc = _listener;
        if (reFunc != null) {
            reFunc.OnIdsAvalid(oaid);
        }
    }

    private HttpRequestListener _httpRequestListener;
    public interface OaidHttpListener {
        void onSuccess(JSONObject bean, String idnum);

        void onFailure(String baseStr, String msg);

        void onFinish();
    }

    public interface HttpRequestListener {
        void onRequest(Map<String, String> params, OaidHttpListener listener);
    }
    public void setHttpRequestListener(HttpRequestListener httpListener) {
        _httpRequestListener = httpListener;
    }

    public void initOaid(Context context) {

    }
    /**
     * set oaid Cache
     */
    public void setOaidCache(Context cxt, String oaid) {
        // The static id is set only while it is null or empty, so later ids never replace the
        // first one, even when that first one fails checkOaidValid.
        if(myOaid==null || myOaid.equals("")){
            myOaid = oaid;
        }
        if (cxt == null) {
            return;
        }
        if (checkOaidValid(oaid) == false) {
            return;
        }
        SharedPreferences mSp = PreferenceManager.getDefaultSharedPreferences(cxt);
        SharedPreferences.Editor mEditor = mSp.edit();
        mEditor.putString(myOaidCacheKey, oaid);
        mEditor.commit();
    }

    /**
     * get oaid Cache
     */
    public String getOaidCache(Context cxt) {
        if (cxt == null) {
            return "";
        }
        SharedPreferences mSp = PreferenceManager.getDefaultSharedPreferences(cxt);
        String strOaid = mSp.getString(myOaidCacheKey, "");
        return strOaid;
    }

    public static SYMiitHelper getInstance() {
        if (_instance == null) {
            _instance = new SYMiitHelper();
        }
        return _instance;
    }

    public interface AppIdsUpdater {
        void OnIdsAvalid(String ids);
    }

    public void getDeviceIds(final Context cxt, AppIdsUpdater appIdsUpdater) {
        mContext = cxt;
        _listenerOutter = appIdsUpdater;
        _listener = new SYMiitHelper.AppIdsUpdater() {
            // 获得ids
            @Override
            public void OnIdsAvalid(String ids) {
                Log.i(TAG, "SYMiitHelper getDeviceIds oaid:" + ids);
                // Empty means no usable id came from the SDK or the timeout fired, so the
                // alternate helper is asked; its answer is cached and passed on even if empty.
                if (ids == null || ids.equals("")) {//empty, use cnoaid
                    Log.i(TAG, "SYMiitHelper getDeviceIds oaid empty, now try use cnoaid~~");
                    CnOaidHelper.getInstance().getDeviceIds(cxt, new CnOaidHelper.AppIdsUpdaterCnOaid() {
                        @Override
                        public void OnIdsAvalid(String ids) {
                            Log.i(TAG, "SYMiitHelper getDeviceIds use cnoaid result: " + ids);
                            setOaidCache(cxt, ids);
                            if (_listenerOutter != null) {
                                _listenerOutter.OnIdsAvalid(ids);
                            }
                        }
                    });
                } else {
                    if (_listenerOutter != null) {
                        _listenerOutter.OnIdsAvalid(ids);
                    }
                }
            }
        };
        try {
            String oaid = getOaidCache(cxt);
            // A valid cached id skips the SDK: it is reported through the internal listener and no
            // timeout is armed.
            if (checkOaidValid(oaid)) {
                myOaid = oaid;
                _listener.OnIdsAvalid(oaid);
                return;
            }
            // Only one timeout is pending at a time; a repeat call while one waits reuses it.
            if(lastHandler==null){
                lastHandler = new Handler(Looper.getMainLooper());
                lastHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lastHandler = null;
                        // After 5000 ms without a supplier callback the internal listener gets "",
                        // which starts the fallback lookup.
                        if(isOnSupport==false){
                            _listener.OnIdsAvalid("");
                        }
                    }
                },5000);
            }
            getDeviceIds(cxt);
        } catch (Exception ee) {
            Log.i(TAG, "SYMiitHelper getDeviceIds error:" + ee);
            // Any exception is reported as an empty id and so also takes the fallback path. The
            // pending timeout is dropped, so the id is reported once.
            if (lastHandler != null) {
                lastHandler.removeCallbacksAndMessages(null);
                lastHandler = null;
            }
            _listener.OnIdsAvalid("");
        }
    }

    public String getOaid() {
        if (myOaid == null) {
            myOaid = "";
        }
        return myOaid;
    }
    private boolean checkOaidValid(String oaid) {
        // Rejects null, the empty string and one fixed all-zero value.
        if (oaid != null && !oaid.equals("") && !oaid.equals("00000000-0000-0000-0000-000000000000")) {
            return true;
        }
        return false;
    }

    public String getOaidReal() {
        // Unlike getOaid, an unset or invalid stored id yields "".
        if (checkOaidValid(myOaid) == false) {
            return "";
        }
        return myOaid;
    }
}
