/* Stand-in for the ShanYan one-key sign-in SDK (com.chuanglan.shanyan_sdk), which no registry serves. */
package com.chuanglan.shanyan_sdk.listener;

/** Answer to the one-key button (code 1000 with the token JSON) or leaving the page. */
public interface OneKeyLoginListener {
    void getOneKeyLoginStatus(int code, String result);
}
