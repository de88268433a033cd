/*
 * Sends an order request and hands the reply's "data" object, serialized back to a JSON string, to
 * an OrderListener. Execute posts url and params through HttpRequester. A reply without "data" is
 * reported as a failure with code "-1". Transport exceptions become failures with an empty code,
 * so callers see only onSuccess or onFailure.
 */
package com.lanvivia.task;

import android.content.Context;
import android.util.Log;

import com.lanvivia.http.HttpListener;
import com.lanvivia.http.HttpRequester;
import com.lanvivia.listener.OrderListener;

import java.util.Map;

import org.json.JSONObject;

public final class OrderTask
        implements SdkTask {

    private Context context;
    private String url;
    private Map<String, String> params;

    /**
     * May be null, in which case results are dropped silently.
     */
    OrderListener orderListener;


    /**
     * The constructor is private, so instances can only be created from inside this class.
     */
    private OrderTask(Context context, String url, Map<String, String> map, OrderListener orderListener) {
        this.context = context;
        this.url = url;
        params = map;
        this.orderListener = orderListener;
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
                Log.i("SYSDK", "Order onSuccess:" + data + des);
                super.onSuccess(data, des);
                JSONObject jsonObject = data.optJSONObject("data");
                if (jsonObject != null) {
                    if (orderListener != null) {
                        orderListener.onSuccess(jsonObject.toString());
                    }
                } else {
                    onFailure("-1", "服务器异常");
                }


            }

            @Override
            public void onFailure(String code, String des) {
                Log.i("SYSDK", "order onFailure");
                super.onFailure(code, des);
                if (orderListener != null) {
                    orderListener.onFailure(code, des);
                }
            }

            @Override
            public void onExcetion(String des) {
                Log.i("SYSDK", "order onExcetion");

                super.onExcetion(des);
                if (orderListener != null) {
                    orderListener.onFailure("", des);
                }
            }

            @Override
            public void onFinish() {
                Log.i("SYSDK", "order onFinish");
                super.onFinish();

            }
        });
    }
    @Override
    public void execute() {


        // onStart and onFinish add only logging; results flow through onSuccess or onFailure.
        HttpRequester.send(url, params, new HttpListener() {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onSuccess(JSONObject data, String des) {
                Log.i("SYSDK", "Order onSuccess:" + data + des);
                super.onSuccess(data, des);
                JSONObject jsonObject = data.optJSONObject("data");
                if (jsonObject != null) {
                    if (orderListener != null) {
                        // The whole "data" object is passed on as JSON text, leaving the parsing
                        // of its fields to the listener.
                        orderListener.onSuccess(jsonObject.toString());
                    }
                } else {
                    // A missing "data" object reuses this listener's onFailure with code "-1".
                    onFailure("-1", "服务器异常");
                }


            }

            @Override
            public void onFailure(String code, String des) {
                Log.i("SYSDK", "order onFailure");
                super.onFailure(code, des);
                if (orderListener != null) {
                    orderListener.onFailure(code, des);
                }
            }

            @Override
            public void onExcetion(String des) {
                Log.i("SYSDK", "order onExcetion");

                super.onExcetion(des);
                if (orderListener != null) {
                    // Exceptions reach the listener with an empty code, which tells them apart
                    // from server failures that carry a code.
                    orderListener.onFailure("", des);
                }
            }

            @Override
            public void onFinish() {
                Log.i("SYSDK", "order onFinish");
                super.onFinish();

            }
        });
    }
}
