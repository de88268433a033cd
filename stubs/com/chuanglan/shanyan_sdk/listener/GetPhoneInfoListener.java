/* Stand-in for the ShanYan one-key sign-in SDK (com.chuanglan.shanyan_sdk), which no registry serves. */
package com.chuanglan.shanyan_sdk.listener;

/** Answer to the number prefetch. */
public interface GetPhoneInfoListener {
    void getPhoneInfoStatus(int code, String result);
}
