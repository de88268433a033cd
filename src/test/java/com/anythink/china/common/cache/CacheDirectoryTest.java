/*
 * Checks that CacheDirectory.getCacheFilePath puts a URL's file under a fixed hex name in
 * anythink_myoffer_download, inside the app's external files directory. It also checks that the
 * method returns null while SDKContext holds no context.
 */
package com.anythink.china.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.anythink.core.common.base.SDKContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CacheDirectoryTest {
    @Test
    public void cacheFileIsTheUrlMd5InTheDownloadFolder() {
        Context app = RuntimeEnvironment.getApplication();
        // The path is built from this context, so it is set before the first call.
        SDKContext.getInstance().setContext(app);
        File dir = new File(app.getExternalFilesDir(null), "anythink_myoffer_download");
        assertEquals(dir.getAbsolutePath() + File.separator + "d040bde87cdde85b09e9e17e200b4cdb",
                CacheDirectory.getCacheFilePath("https://cdn.example.com/ad.mp4"));
        SDKContext.getInstance().setContext(null);
        assertNull(CacheDirectory.getCacheFilePath("https://cdn.example.com/ad.mp4"));
    }
}
