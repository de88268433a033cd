/*
 * Looks up app settings by key through AssetConfigReader, using the context given at construction.
 * Every call goes back to the reader, and nothing is cached in this class.
 */
package com.dravirel.sdk;

import android.content.Context;

import com.lanvivia.util2.AssetConfigReader;

/**
 * The app's SDK settings (sy_appid, sy_trackkey, shanyan_appid, shanyan_appkey, ...), read from
 * the asset p2y9ysdk_conf.properties. A key that is not there gives null.
 */
public class SDKParams {

    private final Context mContext;

    public SDKParams(Context context) {
        mContext = context;
    }

    public String getString(String key) {
        return AssetConfigReader.readAssetProperty(mContext, key);
    }
}
