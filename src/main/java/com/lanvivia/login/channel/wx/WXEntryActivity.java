/*
 * Holds the WeChat API client and the pending login listener in static fields. These are shared
 * between the channel's User, which calls initWxApi and then loginWx, and this activity, which
 * WeChat launches to deliver its reply. Each incoming intent goes through handleIntent, which
 * dispatches to onReq or onResp. onResp reports the code or a failure to the listener and then
 * closes the activity. loginWx returns silently unless initWxApi ran first.
 */
package com.lanvivia.login.channel.wx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lanvivia.login.listener.WXApiOnRespListener;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Static so the activity instance WeChat starts can reach the client created in initWxApi.
     */
    private static IWXAPI iwxapi;
    /**
     * Only one pending listener exists at a time; each loginWx call replaces it.
     */
    private static WXApiOnRespListener wxApiOnRespListener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // iwxapi is null if initWxApi never ran, e.g. in a restarted process. The intent is then
        // left unhandled and the activity closes.
        if(iwxapi != null) {
            try {
                // Exceptions from dispatch are logged, and the activity stays open in that case.
                iwxapi.handleIntent(getIntent(), this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles replies delivered to an already-running instance; with no client the intent is
        // ignored.
        if(iwxapi != null) {
            iwxapi.handleIntent(intent, this);
        }
    }

    public static IWXAPI initWxApi(Activity activity, String appId) {
        iwxapi = WXAPIFactory.createWXAPI(activity, appId, false);
        iwxapi.registerApp(appId);
        return iwxapi;
    }
    public static void loginWx(Activity activity, WXApiOnRespListener listener) {
        if(iwxapi == null) return ;
        // The listener is stored before the install check, so it remains set even when the request
        // is never sent.
        wxApiOnRespListener = listener;
        if (!iwxapi.isWXAppInstalled()) {
            // 提醒用户没有安装微信

            Toast.makeText(activity.getApplicationContext(), "您还未安装微信客户端！", Toast.LENGTH_SHORT).show();
            return ;
        }

        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        // The reply comes back later as a SendAuth.Resp through onResp.
        iwxapi.sendReq(req);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not processed; the activity simply closes.
        req.getType();
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        boolean isSuccess = false;
        // Success needs both an auth response and ERR_OK. Anything else reports onFailure with the
        // response's own errCode and errStr: a cancelled auth, an error code, or a non-auth
        // response type.
        if (resp instanceof SendAuth.Resp) {
            if(resp.errCode == BaseResp.ErrCode.ERR_OK) {
                String code = ((SendAuth.Resp) resp).code;
                isSuccess = true;
                if(wxApiOnRespListener != null) wxApiOnRespListener.onSuccess(code);
            }
        }
        if(!isSuccess) {
            if(wxApiOnRespListener != null) wxApiOnRespListener.onFailure(resp.errCode, resp.errStr);
        }
        // Always closes, so the activity never stays visible after a reply.
        finish();
    }
}
