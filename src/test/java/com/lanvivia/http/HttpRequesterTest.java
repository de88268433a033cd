/*
 * Calls HttpRequester.send directly against the local SdkServer and checks how a reply is
 * dispatched. A success goes to onSuccess, the ret-98 case to onIDCard, and other rets to
 * onFailure with code and message, with onFinish always last. send builds the parameter map from
 * alternating names and values and waits until onFinish is recorded, so each request completes
 * before the next starts. Other tests check which thread the callbacks run on, how many pool
 * threads the requests use, and the switch to the backup host when the first host refuses
 * connections.
 */
package com.lanvivia.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.lanvivia.NetworkConfig;
import com.lanvivia.util2.SpStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.SdkServer;
import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {
    private SdkServer server;

    /** Records each callback as "name:arg" and the thread it came on. */
    static final class Recorder extends HttpListener {
        final List<String> calls = new ArrayList<>();
        JSONObject result;
        Thread thread;

        @Override
        public void onSuccess(JSONObject result, String msg) {
            this.result = result;
            thread = Thread.currentThread();
            calls.add("success:" + msg);
        }

        @Override
        public void onIDCard(String msg) {
            calls.add("idcard:" + msg);
        }

        @Override
        public void onFailure(String code, String msg) {
            calls.add("failure:" + code + ":" + msg);
        }

        @Override
        public void onFinish() {
            calls.add("finish");
        }
    }

    @Before
    public void setUp() {
        server = SdkServer.start();
        server.reset();
        // Creates the SpStore singleton with the application context before any request is sent.
        SpStore.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * fields alternate name and value, as in "userAccount", "player01"; an odd count throws on
     * fields[i + 1].
     */
    private static Recorder send(String path, String... fields) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            params.put(fields[i], fields[i + 1]);
        }
        Recorder recorder = new Recorder();
        HttpRequester.send(NetworkConfig.baseUrl + path, params, recorder);
        Await.until(() -> recorder.calls.contains("finish"));
        return recorder;
    }

    @Test
    public void loginRoundTripReachesTheListenerOnTheMainThread() throws Exception {
        server.addAccount("player01", "secret1");

        Recorder r = send("/user/login", "userAccount", "player01", "pwd", "secret1");

        assertEquals("[success:登录成功, finish]", r.calls.toString());
        // Callbacks are posted to the main looper and run while Await idles it, so they arrive on
        // the main thread, not on the request's thread.
        assertSame(Looper.getMainLooper().getThread(), r.thread);
        assertEquals("player01", r.result.getJSONObject("data").getString("userAccount"));
        Map<String, String> received = server.last("/user/login");
        // Besides the caller's fields, the request carries os set to 0 and a sign.
        assertEquals("0", received.get("os"));
        assertNotNull(received.get("sign"));
    }

    @Test
    public void ret98GoesToOnIDCardAndOtherRetsToOnFailure() {
        server.addAccount("player02", "secret2");
        String userId = send("/user/login", "userAccount", "player02", "pwd", "secret2")
                .result.optJSONObject("data").optString("userId");

        // The order request is answered with the real-name message, which goes to onIDCard; the
        // wrong password goes to onFailure with code 2.
        Recorder order = send("/appstore/order", "userId", userId, "money", "6");
        Recorder wrong = send("/user/login", "userAccount", "player02", "pwd", "wrong99");

        assertEquals("[idcard:根据国家规定，充值前请先完成实名认证, finish]", order.calls.toString());
        assertEquals("[failure:2:密码错误, finish]", wrong.calls.toString());
    }

    private static long poolThreads() {
        // Counts live threads named in the pattern of Executors' default thread factory,
        // "pool-N-thread-M".
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().matches("pool-\\d+-thread-\\d+")).count();
    }

    @Test
    public void requestsShareOnePoolOfThreads() {
        long before = poolThreads();
        for (int i = 0; i < 8; i++) {
            send("/sdk/init");
        }
        // Eight requests may add at most five such threads, a limit that a new thread per request
        // would exceed.
        assertTrue(poolThreads() - before <= 5);
    }

    @Test
    public void aHostThatDoesNotAnswerSwitchesExtraValueToTheBackupHost() throws Exception {
        server.addAccount("player03", "secret3");
        int closedPort;
        // Binding to port 0 takes a free port; closing the socket leaves nothing listening there,
        // so a connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Both the primary URL and the current base URL point at that closed port.
        NetworkConfig.sdkUrl = NetworkConfig.baseUrl = "http://127.0.0.1:" + closedPort;

        Recorder r = send("/user/login", "userAccount", "player03", "pwd", "secret3");

        assertEquals("[success:登录成功, finish]", r.calls.toString());
        // The request still succeeds, and baseUrl now holds the backup URL.
        assertEquals(NetworkConfig.sdkBackUrl, NetworkConfig.baseUrl);
    }
}
