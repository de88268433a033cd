/*
 * Sends a request and pulls an order number out of the reply for a MidasListener. Execute posts
 * url and params through HttpRequester. A reply with a "data" object yields its orderNum through
 * onSuccess. A reply without it is turned into a failure with code "-1", and transport exceptions
 * are reported as failures with code "10000".
 */
package com.lanvivia.task;

import android.content.Context;
import android.util.Log;

import com.lanvivia.http.HttpListener;
import com.lanvivia.http.HttpRequester;
import com.lanvivia.listener.MidasListener;

import java.util.Map;

import org.json.JSONObject;

public final class MidasTask
        implements SdkTask {

    private Context context;
    private String url;
    private Map<String, String> params;

    /**
     * May be null, in which case results are dropped silently.
     */
    MidasListener midasListener;


    /**
     * The constructor is private, so instances can only be created from inside this class.
     */
    private MidasTask(Context context, String url, Map<String, String> map, MidasListener midasListener) {
        this.context = context;
        this.url = url;
        params = map;
        this.midasListener = midasListener;
    }

    /**
     * Sends the same request with the same handling as execute.
     */
    private void request() {
        HttpRequester.send(url, params, new HttpListener() {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onSuccess(JSONObject data, String des) {
                Log.i("SYSDK", "midas onSuccess:" + data + des);
                super.onSuccess(data, des);
                JSONObject jsonObject = data.optJSONObject("data");
                if (jsonObject != null) {
                    String orderNum = jsonObject.optString("orderNum");
                    if (midasListener != null) {
                        midasListener.onSuccess(orderNum);
                    }
                } else {
                    onFailure("-1", "服务器异常");
                }


            }

            @Override
            public void onFailure(String code, String des) {
                Log.i("SYSDK", "midas onFailure");
                super.onFailure(code, des);
                if (midasListener != null) {
                    midasListener.onFailure(code, des);
                }
            }

            @Override
            public void onExcetion(String des) {
                Log.i("SYSDK", "midas onExcetion");
                super.onExcetion(des);
                if (midasListener != null) {
                    midasListener.onFailure("10000", des);
                }
            }

            @Override
            public void onFinish() {
                Log.i("SYSDK", "midas onFinish");
                super.onFinish();

            }
        });
    }
    @Override
    public void execute() {


        // Every outcome is reported through onSuccess or onFailure; onStart and onFinish add only
        // logging.
        HttpRequester.send(url, params, new HttpListener() {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onSuccess(JSONObject data, String des) {
                Log.i("SYSDK", "midas onSuccess:" + data + des);
                super.onSuccess(data, des);
                JSONObject jsonObject = data.optJSONObject("data");
                if (jsonObject != null) {
                    // optString returns an empty string when orderNum is absent, so onSuccess can
                    // receive "" rather than null.
                    String orderNum = jsonObject.optString("orderNum");
                    if (midasListener != null) {
                        midasListener.onSuccess(orderNum);
                    }
                } else {
                    // A reply with no "data" object reuses this listener's onFailure, so the
                    // listener gets code "-1".
                    onFailure("-1", "服务器异常");
                }


            }

            @Override
            public void onFailure(String code, String des) {
                Log.i("SYSDK", "midas onFailure");
                super.onFailure(code, des);
                if (midasListener != null) {
                    midasListener.onFailure(code, des);
                }
            }

            @Override
            public void onExcetion(String des) {
                Log.i("SYSDK", "midas onExcetion");
                super.onExcetion(des);
                if (midasListener != null) {
                    // Exceptions are folded into onFailure with the fixed code "10000", so callers
                    // handle one failure callback for both cases.
                    midasListener.onFailure("10000", des);
                }
            }

            @Override
            public void onFinish() {
                Log.i("SYSDK", "midas onFinish");
                super.onFinish();

            }
        });
    }
}
