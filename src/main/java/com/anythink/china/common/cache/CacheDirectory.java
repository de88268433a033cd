/*
 * Picks a directory for downloaded files and builds per-URL file paths inside it. getCacheDir
 * tries candidates in order: the app-specific external files dir on newer releases, then a shared
 * folder under the external storage root, then the internal files dir. Each external candidate
 * must pass probeWritableDir. getCacheFilePath appends the MD5 of the URL, so the same URL always
 * maps to the same file name. The context is looked up from SDKContext on every call, and no state
 * is kept beyond the constant folder name.
 */
package com.anythink.china.common.cache;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.anythink.core.common.base.Const;
import com.anythink.core.common.base.SDKContext;
import com.anythink.core.common.utils.CommonMD5;

import java.io.File;
import java.util.UUID;

public final class CacheDirectory {
    private static final String downloadDirName = Const.RESOURCE_HEAD + "_myoffer_download";

    // Returns the directory if a test subdirectory can be created in it, otherwise null.
    private static File probeWritableDir(File baseDir) {
        // A random UUID name keeps the probe from colliding with a real entry, and any leftover is
        // deleted first so mkdirs reflects whether creation works now. mkdirs also creates baseDir
        // if it is missing, and baseDir stays after the probe dir is removed.
        File testDir = new File(baseDir, UUID.randomUUID() + "");
        if (testDir.exists()) {
            testDir.delete();
        }
        if (testDir.mkdirs()) {
            testDir.delete();
            return baseDir.getAbsoluteFile();
        }
        return null;
    }

    public static String getCacheDir() {
        Context context = getAppContext();
        File cacheDir = null;
        // Without a context no storage can be reached, so null is returned and getCacheFilePath
        // returns null as well.
        if (context == null) {
            return null;
        }
        File file = null;
        // The app-specific external dir is only tried on JELLY_BEAN_MR2 and newer. Older releases
        // go straight to the shared path or the internal fallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                File externalFilesDir = getAppContext().getExternalFilesDir(null);
                if (externalFilesDir != null) {
                    file = probeWritableDir(externalFilesDir);
                }
            } catch (Throwable th) {
                file = null;
            }
            if (file != null) {
                try {
                    // The download folder name is appended but not created; only its parent was
                    // probed.
                    file = new File(file, downloadDirName);
                } catch (Throwable th) {
                }
            }
        }
        // The shared external path is tried only when the app-specific dir is unusable and the
        // write permission is granted. It is used only with more than 100 MB free; otherwise
        // cacheDir stays null.
        if (file == null && hasExternalStoragePermission()) {
            String path = Environment.getExternalStorageDirectory().getPath() + File.separator + downloadDirName + File.separator + getAppContext().getPackageName();
            file = probeWritableDir(new File(path));
            // A failed probe leaves file null, so free space alone still leads to the internal
            // fallback below.
            if (hasEnoughExternalSpace()) {
                cacheDir = file;
            }
        } else {
            cacheDir = file;
        }
        if (cacheDir == null) {
            // The internal files dir is the last resort. It is not probed, and its path is
            // returned whether or not the folder exists yet.
            cacheDir = new File(getAppContext().getFilesDir().getAbsoluteFile() + File.separator + downloadDirName);
        }
        return cacheDir.getAbsolutePath();
    }

    public static String getCacheFilePath(String url) {
        String dir = getCacheDir();
        if (dir != null) {
            // The hex MD5 of the URL becomes the file name, so distinct URLs get distinct files
            // unless their hashes collide.
            return dir + File.separator + md5Of(url);
        }
        return null;
    }

    private static String md5Of(String url) {
        return CommonMD5.getMD5(url);
    }

    // More than 100 MB available on external storage.
    private static boolean hasEnoughExternalSpace() {
        return getExternalAvailableBytes() > 104857600L;
    }

    private static long getExternalAvailableBytes() {
        if (!isExternalStorageMounted()) {
            return 0;
        }
        try {
            File file = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(file.getPath());
            // Both StatFs values are ints, so the cast comes before the multiply: 1,000,000 blocks
            // of 4096 bytes gives 4,096,000,000, which would overflow int.
            return ((long) statFs.getAvailableBlocks()) * statFs.getBlockSize();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } catch (Error error) {
            return 0;
        }
    }

    private static long getInternalAvailableBytes() {
        try {
            File file = Environment.getDataDirectory();
            StatFs statFs = new StatFs(file.getPath());
            return ((long) statFs.getAvailableBlocks()) * statFs.getBlockSize();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } catch (Error error) {
            return 0;
        }
    }

    private static Context getAppContext() {
        try {
            return SDKContext.getInstance().getContext().getApplicationContext();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static boolean hasExternalStoragePermission() {
        Context context = getAppContext();
        if (context == null) {
            return false;
        }
        try {
            // Checks the grant through PackageManager for this package; any exception counts as
            // not granted.
            if (context.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
