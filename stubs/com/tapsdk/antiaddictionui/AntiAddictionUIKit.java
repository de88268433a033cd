/* Stand-in for TapTap's anti-addiction UI SDK (com.tapsdk.antiaddictionui), which no registry serves.
 * TapTap's play-time service is not here; this keeps the session the game reports (enterGame,
 * leaveGame) and adds up the time played, and exit ends it. The SDK's own play-time limits are
 * served by /user/fcm. */
package com.tapsdk.antiaddictionui;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import com.tapsdk.antiaddiction.Config;

public class AntiAddictionUIKit {
    private static Config config;
    private static long enteredAt = -1;
    private static long playedMillis = 0;

    public static void init(Activity activity, Config cfg, AntiAddictionUICallback cb) {
        config = cfg;
    }

    public static void enterGame() {
        if (config == null || enteredAt >= 0) {
            return;
        }
        enteredAt = SystemClock.elapsedRealtime();
    }

    public static void leaveGame() {
        if (enteredAt < 0) {
            return;
        }
        playedMillis += SystemClock.elapsedRealtime() - enteredAt;
        enteredAt = -1;
        Log.i("AntiAddiction", "played " + (playedMillis / 1000) + " s for client " + config.clientId);
    }

    public static void exit() {
        leaveGame();
        playedMillis = 0;
        config = null;
    }
}
