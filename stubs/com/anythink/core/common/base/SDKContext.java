/* Stand-in for the AnyThink ad SDK's context holder, which no registry serves: keeps the app's Context for the frequency rules and the cache folder. */
package com.anythink.core.common.base;

import android.content.Context;

public class SDKContext {
    private static SDKContext instance;
    private Context context;

    public static synchronized SDKContext getInstance() {
        if (instance == null) {
            instance = new SDKContext();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
