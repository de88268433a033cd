/* Stand-in for the ShanYan one-key sign-in SDK (com.chuanglan.shanyan_sdk), which no registry serves. */
package com.chuanglan.shanyan_sdk.listener;

/** Answer to init. */
public interface InitListener {
    void getInitStatus(int code, String result);
}
