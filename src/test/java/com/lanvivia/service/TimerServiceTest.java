package com.lanvivia.service;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lanvivia.api.SYSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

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
        ServiceController<TimerService> timer = Robolectric.buildService(TimerService.class).create().bind();
        Await.until(() -> timer.get().onlineTime >= 2);
        timer.destroy();

        assertTrue(SYSDK.selectSqlite("kid07") >= 2);
    }
}
