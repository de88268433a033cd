/* Stand-in for the TapTap sign-in SDK (com.taptap.sdk), which no registry serves: the token of a
 * signed-in player. */
package com.taptap.sdk;

public class AccessToken {
    public String kid;
    public String access_token;
    public String mac_key;
}
