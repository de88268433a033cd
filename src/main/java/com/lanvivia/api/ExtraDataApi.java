/*
 * Dispatches named extra-data requests from the game to SDK actions and reports the outcome
 * through an optional ExtraListener. customExtraData compares func against fixed names and picks
 * one branch. Some branches answer through the listener, some through
 * SySdk.getInstance().onCustomData, and some through neither. Branches that delegate to a plugin
 * get it from getThirdUser, which chooses it by the json's thirdType, then its shareType, and
 * defaults to "tap". The static launchUri is set by setLaunchUri, which also passes it to
 * SYSDK.setShareInfo under launchIntentData. getLaunchData returns launchUri when it is set and
 * otherwise falls back to SpStore under that same key, and GetThirdGiftCode reads its code query
 * parameter from the result.
 */
package com.lanvivia.api;

import android.net.Uri;
import android.util.Log;

import com.lanvivia.SyPayparam;
import com.lanvivia.bean.UserBean;
import com.lanvivia.listener.ExtraListener;
import com.lanvivia.listener.LoginVerityListener;
import com.lanvivia.listener.SaveListener;
import com.lanvivia.login.IUser;
import com.lanvivia.login.listener.CustomListener;
import com.lanvivia.login.plugin.User;
import com.lanvivia.task.log.JsonCallback;
import com.lanvivia.task.log.ReportSender;
import com.lanvivia.util2.AppInfoUtils;
import com.lanvivia.util2.SpStore;
import com.suyousdk.SySdk;

import org.json.JSONException;
import org.json.JSONObject;

public final class ExtraDataApi {

    /**
     * Holds the last non-null Uri passed to setLaunchUri; while it stays null, getLaunchData reads
     * SpStore instead.
     */
    private static Uri launchUri;

    /**
     * 保存启动Uri，用于获取礼包码等操作
     */
    public static void setLaunchUri(Uri link) {
        // A null link is ignored, so any earlier Uri and the shared value stay in place.
        if (link != null) {
            launchUri = link;
            SYSDK.setShareInfo("launchIntentData", launchUri.toString());
        }
    }

    /**
     * 获取启动Uri
     */
    private static String getLaunchData() {
        if (launchUri != null) {
            return launchUri.toString();
        }
        // SYSDK.getShareInfo is called before the SpStore lookup; when the lookup finds nothing
        // the default empty string is returned.
        SYSDK.getShareInfo();
        return  SpStore.getStringValue("launchIntentData", "");
    }

    /**
     * 自定义事件
     */
    public static void customExtraData(String func, JSONObject jsonObj, ExtraListener listener) {
        Log.i("SYSDK", "SYSDK2 customExtraData getExtraData func=" + func + ", json=" + jsonObj);
        // A null func is reported to the listener and returns before any func.equals call, which
        // would otherwise throw.
        if (func == null) {
            if (listener != null) {
                listener.onFail(func, "func is null");
            }
            return;
        }
        // Final copies let the anonymous callbacks below capture the listener and the requested
        // name.
        final ExtraListener extraListener = listener;
        final String method = func;
        if (func.equals("getPN")) {
            //从后台获取自定义参数数据
            ReportSender.registerHandler("getpn", new JsonCallback() {
                @Override
                public void onData(String urlType, JSONObject jsonObj) {
                    if (SYSDK.isDebug()) {
                        Log.i("SYSDK", "SYSDK getExtraData onServerSuccess, urlType=" + urlType + "; jsonObj=" + jsonObj);
                    }
                    if (extraListener != null) {
                        // The server JSON is passed through unchanged under the original func
                        // name.
                        extraListener.onSuccess(method, jsonObj);
                    }
                }
                @Override
                public void onError(String msg) {
                    if (extraListener != null) {
                        extraListener.onFail(method, msg);
                    }
                }
            });
        } else if (func.equals("ScreenShotPath") || func.equals("thirdShare")) {
            // getThirdUser has already reported a null json or an unloaded plugin to the listener,
            // so a null result just ends the call here.
            IUser iuser = getThirdUser(func, jsonObj, listener);
            if (iuser == null) {
                return;
            }
            iuser.customExtraData(func, jsonObj, new CustomListener() {
                @Override
                public void onSuccess(String method, JSONObject jsonMsg) {
                    if (extraListener != null) {
                        extraListener.onSuccess(method, jsonMsg);
                    }
                }
                @Override
                public void onFail(String method, String msg) {
                    if (extraListener != null) {
                        extraListener.onFail(method, msg);
                    }
                }
            });
        } else if (func.equals("saveMedia") || func.equals("SaveToAlbum")) {
            // optString gives an empty string for a missing key, or a null jsonObj, which the next
            // check rejects.
            if (jsonObj == null) {
                jsonObj = new JSONObject();
            }
            String path = jsonObj.optString("path");//路径
            String mediaName = jsonObj.optString("name");//名称
            if (path == null || path.equals("")) {
                if (extraListener != null) {
                    extraListener.onFail(func, "缺少path参数");
                }
                return;
            }
            SYSDK.saveMediaFile(mediaName, path, new SaveListener() {
                @Override
                public void onSuccess(String msg) {
                    if (extraListener != null) {
                        // The plugin message is wrapped as {"msg": msg} by an instance initializer
                        // in an anonymous JSONObject subclass; if put throws, an empty object is
                        // still delivered.
                        JSONObject json = new JSONObject() {
                            {
                                try {
                                    put("msg", msg);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        extraListener.onSuccess(method, json);
                    }
                }
                @Override
                public void onFail(String msg) {
                    if (extraListener != null) {
                        extraListener.onFail(method, msg);
                    }
                }
            });
        } else if (func.equals("ShowUserCenter")) {
            // ShowUserCenter, OpenPrivacyUrl, OpenUserUrl, GetPackageInfo and CustomEvent never
            // call the listener.
            SYSDK.showUserCenter();
        } else if (func.equals("OpenThirdReview")) {
            IUser iuser = getThirdUser(func, jsonObj, listener);
            if (iuser == null) {
                return;
            }
            iuser.customExtraData(func, jsonObj, new CustomListener() {
                @Override
                public void onSuccess(String method, JSONObject jsonMsg) {
                    if (extraListener != null) {
                        extraListener.onSuccess(method, jsonMsg);
                    }
                }
                @Override
                public void onFail(String method, String msg) {
                    if (extraListener != null) {
                        extraListener.onFail(method, msg);
                    }
                }
            });
        } else if (func.equals("GetThirdGiftCode")) {
            // getThirdType defaults to "tap", and only "tap" extracts a code. For example, a
            // launch link carrying ?code=ABC gives giftCode "ABC", while a link without that
            // parameter, or any other thirdType, gives "".
            String thirdType = getThirdType(jsonObj);

            JSONObject json = new JSONObject();
            String linkUrl = getLaunchData();
            String giftCode = "";
            if (thirdType.equals("tap")) {
                giftCode = getLinkValue(linkUrl, "code");
                if (giftCode == null) {
                    giftCode = "";
                }
            }
            try {
                json.put("giftCode", giftCode);
                json.put("linkUrl", linkUrl);
                // The result goes to SySdk.onCustomData first and then to the listener; a
                // JSONException skips both.
                SySdk.getInstance().onCustomData(func, json.toString());
                if (extraListener != null) {
                    extraListener.onSuccess(func, json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (func.equals("GetPackageInfo")) {
            // The answer goes only to SySdk.onCustomData; if a put throws, the partly filled
            // object is still sent.
            JSONObject json = new JSONObject();
            try {
                json.put("appName", AppInfoUtils.getAppName(SYSDK.getContext()));
                json.put("versionCode", AppInfoUtils.getVersionCode(SYSDK.getContext()));
                json.put("packageName", AppInfoUtils.getPackageName(SYSDK.getContext()));
                json.put("channelId", SySdk.getInstance().getChannel());
                json.put("channelKeyword", SySdk.getInstance().getChannelKeyword());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SySdk.getInstance().onCustomData(func, json.toString());
        } else if (func.equals("CustomEvent")) {
            // A null jsonObj ends silently, and missing keys reach customEvent as the empty
            // strings optString gives.
            if (jsonObj == null) {
                return ;
            }
            String event_name = jsonObj.optString("event_name");
            String event_value = jsonObj.optString("event_value");
            if (event_name == null || event_value == null) {
                return ;
            }
            SyPayparam sParam = new SyPayparam();
            sParam.setEventName(event_name);
            sParam.setEventValue(event_value);
            SYSDK.customEvent(sParam);
        } else if (func.equals("DravirelCustomer")) {
            // Each setter runs only for a non-empty value, so an omitted key, or a null jsonObj,
            // leaves that setter uncalled.
            if (jsonObj == null) {
                jsonObj = new JSONObject();
            }
            String realServer = jsonObj.optString("real_server");//真实服名
            if (realServer != null && !realServer.equals("")) {
                SYSDK.setServerId(realServer);
            }
            String roleId = jsonObj.optString("role_id");//角色ID
            if (roleId != null && !roleId.equals("")) {
                SYSDK.setRoleId(roleId);
            }
            String vipLevel = jsonObj.optString("vip");//vip等级
            if (vipLevel != null && !vipLevel.equals("")){
                SYSDK.setVip(vipLevel);
            }
            // The customer view opens even when none of the three values was set.
            SYSDK.showCustomerView();
        } else if (func.equals("SyPhoneBind")) {
            // Only success is handled here: the result reaches the game through
            // SySdk.onCustomData, not through the listener.
            SYSDK.gotoBindPhone(true,false, new LoginVerityListener() {
                @Override
                public void onSuccess(UserBean userBean) {
                    Log.i("SYSDK", "绑定手机号成功！手机号=" + SYSDK.getLoginUser().getMobile());
                    //1表示绑定手机号成功
                    SySdk.getInstance().onCustomData(func, "1");
                }
            });
        } else if (func.equals("OpenPrivacyUrl")){
            SYSDK.openPrivacyUrl();
        } else if (func.equals("OpenUserUrl")){
            SYSDK.openUserUrl();
        } else {
            // Any other name goes to the plugin chosen by thirdType or shareType; when
            // getThirdUser returns null, the listener also receives a generic func error.
            IUser iuser = getThirdUser(func, jsonObj, listener);
            if (iuser != null) {
                iuser.customExtraData(func, jsonObj, new CustomListener() {
                    @Override
                    public void onSuccess(String method, JSONObject jsonMsg) {
                        if (extraListener != null) {
                            extraListener.onSuccess(method, jsonMsg);
                        }
                    }
                    @Override
                    public void onFail(String method, String msg) {
                        if (extraListener != null) {
                            extraListener.onFail(method, msg);
                        }
                    }
                });
            } else {
                if (listener != null) {
                    listener.onFail(func, "func(" + func + ") error");
                }
            }
        }
    }

    // func: GetUserAccount|SyPhoneGet|GetPrivacyUrl|GetUserUrl，其余返回是否支持该接口
    private static String getThirdValue(String func, JSONObject json) {
        // A null func gives "". Names outside the four listed give "1" when isSupportedMethod
        // accepts them and "" otherwise, so "SupportSaveAlbum" gives "1".
        if (func == null) {
            return "";
        }
        if (json == null) {
            json = new JSONObject();
        }
        String value = "";
        if (func.equals("GetUserAccount")) {
            // A missing uid reaches getLoginedAccount as the empty string optString returns.
            value = SYSDK.getLoginedAccount(json.optString("uid"));
        } else if (func.equals("SyPhoneGet")) {
            value = SYSDK.getLoginUser().getMobile();
            if (value == null) {
                value = "";
            }
        } else if (func.equals("GetPrivacyUrl")) {
            value = SYSDK.getPrivacyUrl();
        } else if (func.equals("GetUserUrl")) {
            value = SYSDK.getUserUrl();
        } else {
            if (isSupportedMethod(func)) {
                value = "1";
            }
        }
        return value;
    }
    public static boolean isSupportedMethod(String func) {
        // A null name returns false before the plugin is asked; a name is accepted if the plugin
        // reports it or it matches one of the two fixed capability names.
        if (func == null) {
            return false;
        }
        //判断插件是否有该接口
        if (User.getInstance().isSupportMethod(func)) {
            return true;
        }
        if (func.equals("SupportSaveAlbum")) {
            return true;
        }
        if (func.equals("SupportDravirelCustomer")) {
            return true;
        }
        return false;
    }
    /**
     * An absent parameter gives null, which the caller turns into "". An exception, such as from a
     * null url or a non-hierarchical URI, is logged and leaves the initial "".
     */
    private static String getLinkValue(String url, String q) {
        String ret = "";
        try {
            Uri uri = Uri.parse(url);
            ret = uri.getQueryParameter(q);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("SYSDK","getLinkValue Exception: " + e);
        }
        return ret;
    }
    /**
     * Unlike getThirdUser, only thirdType is read here, and shareType is ignored; a missing or
     * empty value becomes "tap".
     */
    private static String getThirdType(JSONObject jsonObj) {
        String thirdType = null;
        if (jsonObj != null) {
            thirdType = jsonObj.optString("thirdType");
        }
        if (thirdType == null || thirdType.equals("")) {
            thirdType = "tap";
        }
        return thirdType;
    }
    /**
     * 获取第三方插件实例。
     *
     * 如果json=null，则回调失败并返回null。否则用json[thirdType]获取插件实例；如果thirdType为空，则用json[shareType]获取；都为空时默认用tap。
     */
    private static IUser getThirdUser(String func, JSONObject json, ExtraListener listener) {
        String shareType = null;
        if (json == null) {
            if (listener != null) {
                listener.onFail(func,"json is null");
            }
            return null;
        } else {
            // For example, {"shareType":"wx"} resolves to "wx" and {} resolves to "tap".
            shareType = json.optString("thirdType");
            if (shareType == null || shareType.equals("")) {
                shareType = json.optString("shareType");
            }
            if (shareType == null || shareType.equals("")) {
                //默认用tap
                shareType = "tap";
            }
        }
        // A null result means no plugin of that type is loaded, and the failure message names the
        // type.
        IUser tuser = User.getInstance().getIUser(shareType);
        if (tuser == null) {
            if (listener != null) {
                listener.onFail(func, "shareType=" + shareType + " unloaded!");
            }
            return null;
        }
        return tuser;
    }
}
