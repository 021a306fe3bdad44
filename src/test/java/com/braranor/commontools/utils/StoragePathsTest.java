/*
 * Checks the paths that SdCardUtils and StorageUtils hand out against Robolectric's external
 * storage and app directories. setUp marks external storage mounted and, by reflection, nulls
 * three cached static fields, so each test works out its paths from this run's storage. The first
 * test calls the getters and requires every returned directory to exist; the second switches
 * storage to unmounted and expects no image cache path.
 */
package com.braranor.commontools.utils;

import android.app.Application;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoragePathsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String ext;

    /** The base paths are cached in statics; clear them so this test's storage is used. */
    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Read after the state is set to mounted, so ext is the root the getters are expected to
        // use.
        ext = Environment.getExternalStorageDirectory().getPath();
        for (String[] f : new String[][]{{"SdCardUtils", "BASE_PATH"}, {"StorageUtils", "sBasePath"},
                {"StorageUtils", "sMyBasePath"}}) {
            Field field = Class.forName("com.braranor.commontools.utils." + f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            // The fields are static, so set takes null as its instance; the new value is null as
            // well.
            field.set(null, null);
        }
    }

    private static String dir(String path) {
        // Each getter must create its directory, not just return a name; a failure reports the
        // path.
        assertTrue(path, new File(path).isDirectory());
        return path;
    }

    @Test
    public void downloadsOfflineAndCachesLiveWhereTheAppLooksForThem() {
        assertTrue(SdCardUtils.isExternalStorageAvailable());
        assertEquals(ext, SdCardUtils.getSdcardRootPath());
        assertEquals(ext + "/UBrowser/download/", dir(SdCardUtils.getDefaultDownloadPath()));
        assertEquals(ext + "/UBrowser/.privacy/", dir(SdCardUtils.getPrivacyDownloadPath()));
        assertEquals(ext + "/UBrowser/offline/", dir(SdCardUtils.getOffLinePath()));
        // The ad-block and news caches sit in app-private getDir folders, not on external storage.
        assertEquals(app.getDir("update", 0) + "/adblock/", dir(SdCardUtils.getAdblockCachePath(app)));
        assertEquals(app.getDir("fileCache", 0) + "/newscache/", dir(SdCardUtils.getNewsCachePath(app)));

        assertTrue(StorageUtils.storageMounted());
        assertEquals(ext + "/DCIM/umeweb/screenshots", dir(StorageUtils.getUmeScreenshotsPath()));
        assertEquals(ext + "/DCIM/umeweb/bookmarkbackup/cloud", dir(StorageUtils.getUmeCloudBookMarkBackupPath()));
        String cache = dir(StorageUtils.getUmeImgCachePath());
        // The image cache directory must also contain a .nomedia file.
        assertTrue(new File(cache, ".nomedia").isFile());
        assertNotNull(StorageUtils.getStorageSet());
    }

    @Test
    public void unmountedStorageGivesNoImageCachePath() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Thanks to the reset in setUp, the path is worked out again under the unmounted state,
        // and null is returned.
        assertNull(StorageUtils.getUmeImgCachePath());
    }
}
