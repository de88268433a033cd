/* Stand-in for TapTap's anti-addiction UI SDK (com.tapsdk.antiaddictionui), which no registry serves:
 * hears the anti-addiction service's codes. */
package com.tapsdk.antiaddictionui;

import java.util.Map;

public interface AntiAddictionUICallback {
    void onCallback(int code, Map<String, Object> extras);
}
