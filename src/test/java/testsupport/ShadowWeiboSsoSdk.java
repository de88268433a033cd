/*
 * This Robolectric shadow is bound by class name, since the class is not part of Android.
 */
package testsupport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The test device's side of the real Weibo SDK's visitor sign-in (com.weibo.ssosdk.WeiboSsoSdk),
 * which IWBAPI.registerApp starts: the test JVM cannot load the SDK's ARM-only native library, and
 * Weibo's visitor server is not here, so this answers for it with a visitor id (aid). The rest of the
 * Weibo SDK runs as it is. Registered for every test in robolectric.properties.
 */
@Implements(className = "com.weibo.ssosdk.WeiboSsoSdk", isInAndroidSdk = false)
public class ShadowWeiboSsoSdk {

    /**
     * The empty body replaces the class's static initializer, so that initializer never runs.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /**
     * Ignores body, sends nothing, and always returns this fixed visitor answer.
     */
    @Implementation
    protected String do_post(String body) {
        return "{\"retcode\":\"20000000\",\"data\":{\"aid\":\"test-visitor-aid\",\"sub\":\"\"}}";
    }
}
