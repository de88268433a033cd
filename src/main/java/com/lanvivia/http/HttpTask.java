/*
 * Runs one signed POST off the main thread and turns the reply into listener callbacks.
 * onPreExecute fills the params map with app, device and time fields plus a signature;
 * doInBackground posts it, encrypted when encryption returns a value, and retries once on the
 * other sdk host; onPostExecute parses the reply, decrypting it when it is not JSON, and
 * dispatches on result.ret. Failed requests and unparsable replies flip the static
 * NetworkConfig.baseUrl between sdkUrl and sdkBackUrl, so the change is shared by every task. When
 * no attempt succeeds, a centered toast is shown through a main-looper handler.
 */
package com.lanvivia.http;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.lanvivia.NetworkConfig;
import com.lanvivia.api.SYSDK;
import com.lanvivia.util2.AppInfoUtils;
import com.lanvivia.util2.SpStore;
import com.lanvivia.util2.StringUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class HttpTask extends AsyncTask {
    /**
     * Replaced by the switched url before the retry, so later logs and host checks see the new
     * host.
     */
    private String url;
    /**
     * The caller's map, filled in place by onPreExecute; a new map is made only when none is
     * given.
     */
    private Map<String, String> params;
    private HttpListener listener;

    @Override
    protected final Object doInBackground(Object[] params) {
        // Yields the response body, or null when every attempt failed.
        return retryRequest();
    }

    public HttpTask(String url, Map<String, String> params, HttpListener listener) {
        this.url = url;
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected final void onPostExecute(Object result) {
        handleResult((String)result);
    }

    /**
     * Swaps NetworkConfig.baseUrl to sdkBackUrl if it equals sdkUrl, otherwise to sdkUrl. This
     * happens only when this task's url is on one of those two hosts.
     */
    private void restartSdk(){
        Log.i("SYSDK", "reStartSDK");
        if(!isDomainAllowed()){
            Log.i("SYSDK", "reStartSDK checkSwitch, no need switch~~url=" + url);
            return;
        }

        if(SYSDK.isDebug()) {
            Log.i("SYSDK", "reStartSDK checkSwitch, need switch~~url=" + url);
        }
        // A null baseUrl makes equals throw, so the swap is skipped and only logged.
        try {
            if(NetworkConfig.baseUrl.equals(NetworkConfig.sdkUrl)){
                NetworkConfig.baseUrl = NetworkConfig.sdkBackUrl;
            }else{
                NetworkConfig.baseUrl = NetworkConfig.sdkUrl;
            }
        }catch (Exception e){
            Log.i("SYSDK", "reStartSDK:" + e);
        }
    }

    @SuppressLint({"HandlerLeak", "SetJavaScriptEnabled"})
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            int what = msg.what;
            System.out.println("handleMessage,:what" + what);
            if (what == 0) {
                Toast toast = Toast.makeText(SYSDK.getContext(), "网络连接失败,请重新尝试", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            Log.i("SYSDK", "HandlerLeak what " + what);
        }
    };

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onStart();
        }
        // Without this, the puts below would fail on a null map.
        if (params == null) {
            params = new HashMap<>();
        }

        SYSDK.getShareInfo();
        String idCard = SpStore.getString(SpStore.PrefKeys.idCardKey, SpStore.defaultValue);
        SYSDK.getShareInfo();
        String regTime = SpStore.getString(SpStore.PrefKeys.regTimeKey, SpStore.defaultValue);

        params.put("bundleId", SYSDK.getPackageName());
        params.put("versionName", SYSDK.getVersionName());
        params.put("appBuild", SYSDK.getVersionCode() + "");
        params.put("appKey", SYSDK.getAppKey());
        params.put("trackKey", SYSDK.getTrackKey());
        // Device identifiers are added only when no privacy consent is needed or it was given.
        if(!SYSDK.isNeedAcceptPrivacy() || SYSDK.privacyAccepted){
            params.put("deviceId", SYSDK.getDeviceId());
            params.put("mac", SYSDK.getMAC());

            params.put("imei", SYSDK.getIMEI());
            params.put("androidId", SYSDK.getANDROID());
            params.put("oaid", SYSDK.getOAID());

            Log.i("SYSDK", "HttpTask getDeviceId, url=" + Uri.parse(url).getPath());
            Log.i("SYSDK", "oaid init end:" + SYSDK.getOAID());
        }

        params.put("systemVersion", "Android" + ":" + Build.VERSION.RELEASE);
        params.put("os", "0");
        params.put("deviceType", Build.BRAND + Build.MODEL);
        params.put("useagent", AppInfoUtils.getUserAgent());

        // Whole seconds since the epoch, set before signing so the signature covers it.
        params.put("time", System.currentTimeMillis() / 1000 + "");

        // Values the caller put for regTime or idCard win over the stored ones.
        if (!params.containsKey("regTime")) {
            params.put("regTime", regTime);
        }
        if(!params.containsKey("idCard")){
            params.put("idCard", idCard);
        }
        // Signed last, over every field added above; anything put into params after this line is
        // not covered by the signature.
        params.put("sign", AppInfoUtils.sign(params));
    }

    /**
     * Makes at most two attempts. The second runs only if the first failed, the url is on an sdk
     * host, and baseUrl now names another host. doRequest's failure path swaps baseUrl,
     * which is what makes that host differ.
     */
    private String retryRequest(){
        String result = doRequest();
        if (result == null) {
            String newUrl = null;
            Uri lastUri = Uri.parse(url);
            if(SYSDK.isDebug()) {
                Log.i("SYSDK", "switchUrl parse lastUri: " + lastUri + "; currentUrl=" + NetworkConfig.baseUrl);
            }
            if(!isDomainAllowed()){
                Log.i("SYSDK", "switchUrl checkSwitch no need switch domain~~");
            }else {
                // Only the old url's path is kept. Its query is dropped and the host comes from
                // baseUrl.
                if (!Uri.parse(NetworkConfig.baseUrl).getHost().equals(lastUri.getHost())) {
                    newUrl = NetworkConfig.baseUrl + lastUri.getPath();
                }
            }
            if (newUrl != null) {
                if(SYSDK.isDebug()) {
                    Log.i("SYSDK", "switchUrl success, now doRequest again, newUrl=" + newUrl);
                }
                url = newUrl;
                result = doRequest();
            }
        }
        // A null result still goes on to handleResult; this only adds the toast.
        if (result == null) {
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);
        }
        return result;
    }

    private String doRequest(){
        try {
            // The same params feed both kinds of body: flattened and encrypted here, or sent raw
            // as a form when encrypt returns null.
            String jsonStr = AppInfoUtils.toParamString(params);
            if (SYSDK.isDebug()) {
                Log.i("SYSDK", "urlParams=" + jsonStr);
            }

            String reqJson = AppInfoUtils.encrypt(jsonStr);
            HttpRequest request;
            if(null == reqJson) {
                request = HttpRequest.post(url)
                        .header("User-Agent", AppInfoUtils.getUserAgent())
                        .prepare()
                        .configure()
                        .form(params);
            }else{
                request = HttpRequest.post(url)
                        .header("User-Agent",AppInfoUtils.getUserAgent())
                        .prepare()
                        .configure()
                        .send(reqJson);
            }

            // Only HTTP 200 with a non-empty body counts; any other code, an empty body or an
            // exception falls through to the host swap and a null return.
            if (HttpURLConnection.HTTP_OK == request.code()) {
                String result = request.body(request.charset());
                if (!TextUtils.isEmpty(result)) {
                    return result;
                }
            }
        } catch (Exception e) {
            Log.i("SYSDK", "url=" + url + " doInBackground:" + e);
        }
        // Every failed attempt swaps the host, so two failures in a row on sdk hosts leave baseUrl
        // as it started: sdkUrl goes to sdkBackUrl after the first and back to sdkUrl after the
        // second.
        restartSdk();
        return null;
    }

    private void handleResult(String result) {
        super.onPostExecute(result);
        if(SYSDK.isDebug()){
            Log.i("SYSDK","url=" + url + " onPostExecute result:" + result);
        }
        // An empty result means the request failed; the listener then hears only onFinish, with no
        // onFailure.
        if(TextUtils.isEmpty(result)){
            if (listener != null) {
                listener.onFinish();
            }
            return;
        }
        JSONObject data = null;
        // A reply that is not JSON is treated as ciphertext; when decryption gives nothing, the
        // raw text is parsed again below and that failure lands in the outer catch.
        try{
            data = new JSONObject(result);
        }catch (Exception e){
            Log.i("SYSDK","result not json, try use aes decrypt");
            String decResult = AppInfoUtils.decrypt(result);
            if(decResult != null && !decResult.equals("")) {
                if (SYSDK.isDebug()) {
                    Log.i("SYSDK", "use aes decrypt result=" + decResult);
                }
                result = decResult;
            }
        }
        try {
            if(data == null)
                data = new JSONObject(result);

            // ret 98 goes to onIDCard, 97 to onFCMLimit, 0 to onSuccess with the inner result
            // object, and any other value, including an empty one when ret is missing, to
            // onFailure; messages come from the top-level msg, not from result.
            if (data.has("result")) {
                JSONObject dataJson = data.getJSONObject("result");
                String ret = dataJson.optString("ret");
                if (TextUtils.equals(ret, "98")) {
                    if (listener != null) {
                        listener.onIDCard(data.optString("msg"));
                    }
                } else if (TextUtils.equals(ret, "97")) {
                    if (listener != null) {
                        listener.onFCMLimit(data.optString("msg"));
                    }
                } else {
                    String msg = data.optString("msg");
                    if (StringUtils.isEmpty(msg)) {
                        msg = "网络异常，请稍后再试";
                    }
                    if (TextUtils.equals(ret, "0")) {
                        if (listener != null) {
                            listener.onSuccess(dataJson, msg);
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailure(ret, msg);
                        }
                    }
                }
            } else {
                // A reply without a result object is a failure with an empty code.
                String msg = data.optString("msg");
                if (StringUtils.isEmpty(msg)) {
                    msg = "网络异常，请稍后再试";
                }
                if (listener != null) {
                    listener.onFailure("", msg);
                }
            }
        } catch (Exception e) {
            // An unparsable reply, or a result that is not an object, swaps the host just as a
            // failed request would, and neither onSuccess nor onFailure is sent.
            e.printStackTrace();
            Log.i("SYSDK", "onPostExecute Exception:" + e);
            restartSdk();
        }
        // Reached on every path except the empty-result return above, and always after the other
        // callbacks.
        if (listener != null) {
            listener.onFinish();
        }
    }

    /**
     * Same host choice as retryRequest. Returns null unless the url is on an sdk host and
     * baseUrl names a different host.
     */
    private String getSwitchUrl(String lastUrl) {
        String newUrl = null;
        Uri lastUri = Uri.parse(lastUrl);

        if(SYSDK.isDebug()){
            Log.i("SYSDK","switchUrl parse lastUri: "+lastUri+"; currentUrl="+ NetworkConfig.baseUrl);
        }
        if(!isDomainAllowed()){
            Log.i("SYSDK", "switchUrl checkSwitch no need switch domain~~");
            return newUrl;
        }

        if (!Uri.parse(NetworkConfig.baseUrl).getHost()
                .equals(lastUri.getHost())) { // 更新域名
            newUrl = NetworkConfig.baseUrl + lastUri.getPath();
        }

        return newUrl;
    }

    // checks whether the url's host is one of the sdk domains; errors count as a match
    private boolean isDomainAllowed(){
        try {
            String lastHost = Uri.parse(url).getHost();
            String[] urls = new String[]{NetworkConfig.sdkUrl, NetworkConfig.sdkBackUrl};
            for(int i=0; i<urls.length; i++){
                if(Uri.parse(urls[i]).getHost().equals(lastHost)){
                    return true;
                }
            }
            return false;
        }catch (Exception e){
            return true;
        }
    }
}
