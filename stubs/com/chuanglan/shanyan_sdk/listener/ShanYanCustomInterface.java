/* Stand-in for the ShanYan one-key sign-in SDK (com.chuanglan.shanyan_sdk), which no registry serves. */
package com.chuanglan.shanyan_sdk.listener;

import android.content.Context;
import android.view.View;

/** Click on a view the app added to the one-key page. */
public interface ShanYanCustomInterface {
    void onClick(Context context, View view);
}
