/*
 * Resets the SDK, login, user, store and dialog statics by reflection; setUp must call it before
 * building any activity or starting the SDK.
 */
package testsupport;

import com.dravirel.dialog.SyUserDialog;
import com.lanvivia.api.SYSDK;
import com.lanvivia.login.LoginSdk;
import com.lanvivia.login.plugin.User;
import com.lanvivia.util2.SpStore;

import org.robolectric.util.ReflectionHelpers;

/** The SDK keeps its state in statics, which outlive one test: this clears them as a fresh process starts. */
public final class FreshSdk {
    private FreshSdk() {
    }

    public static void reset() {
        // The names must match the SDK's static fields, since ReflectionHelpers throws when a
        // field is not found.
        ReflectionHelpers.setStaticField(SYSDK.class, "instance", null);
        ReflectionHelpers.setStaticField(SYSDK.class, "privacyDialogShowing", false);
        ReflectionHelpers.setStaticField(SYSDK.class, "initSent", 0);
        ReflectionHelpers.setStaticField(LoginSdk.class, "loginSdk", null);
        ReflectionHelpers.setStaticField(User.class, "syUser", null);
        ReflectionHelpers.setStaticField(SpStore.class, "instance", null);
        ReflectionHelpers.setStaticField(SyUserDialog.class, "reachLogin", false);
        // privacyState is accessible, so it is assigned directly.
        SYSDK.privacyState = 0;
    }
}
