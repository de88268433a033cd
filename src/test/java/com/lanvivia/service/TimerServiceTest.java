/*
 * Checks TimerService's online counting after the SDK is initialised with a user id. Binding the
 * service starts one thread running TimerService's own classes, which raises onlineTime.
 * Destroying the service must leave at least the counted seconds in SQLite for that user and end
 * the thread.
 */
package com.lanvivia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lanvivia.api.SYSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.HashSet;
import java.util.Set;

import server.SdkServer;
import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class TimerServiceTest {

    @Test
    public void countsSecondsOnlineIntoSqliteUntilDestroyed() {
        SdkServer.start().reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SYSDK.initialize(activity, "appKey1", "trackKey1");
        SYSDK.setAge(12);
        SYSDK.setUserId("kid07");
        // Threads already running TimerService code are noted first, so only the thread this
        // service starts is counted.
        Set<Thread> counting = timerThreads();
        ServiceController<TimerService> timer = Robolectric.buildService(TimerService.class).create().bind();
        // The test waits for at least two counts; Await gives up after 15 seconds.
        Await.until(() -> timer.get().onlineTime >= 2);
        Set<Thread> ours = timerThreads();
        ours.removeAll(counting);
        assertEquals(1, ours.size());
        timer.destroy();

        // The stored total for kid07 must include the counted seconds.
        assertTrue(SYSDK.selectSqlite("kid07") >= 2);
        // the counting thread ends with the service
        Await.until(() -> !ours.iterator().next().isAlive());
    }

    /**
     * Collects every live thread with a stack frame in a nested or anonymous class of
     * TimerService, matched by the "$" after the class name.
     */
    private static Set<Thread> timerThreads() {
        Set<Thread> found = new HashSet<>();
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(TimerService.class.getName() + "$")) {
                    found.add(thread);
                }
            }
        });
        return found;
    }
}
