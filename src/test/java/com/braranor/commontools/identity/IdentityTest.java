/*
 * Checks how Identity builds and keeps mid and cid. Each test swaps the app's sourceDir for a
 * small zip made by installApk, so Identity reads a chosen META-INF/channel entry; sourceDir is
 * restored after each test. Values are stored DES-encrypted under Identity.KEY in files in the
 * app's .mini folder, which stored() decrypts for comparison. The tests cover first creation,
 * stored values taking priority, a file that won't decrypt, and an APK with no channel.
 */
package com.braranor.commontools.identity;

import android.app.Application;
import android.os.Build;
import android.os.Environment;

import com.braranor.commontools.utils.DES;
import com.braranor.commontools.utils.Md5;
import com.braranor.commontools.utils.PhoneInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IdentityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private String sourceDir;
    private File store;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        sourceDir = app.getApplicationInfo().sourceDir;
        // The .mini folder inside the app's private "files" dir is where the tests read and tamper
        // with each stored value directly.
        store = new File(app.getDir("files", 0), ".mini");
    }

    @After
    public void restore() {
        // Restoring sourceDir keeps the replacement APK from affecting later tests.
        app.getApplicationInfo().sourceDir = sourceDir;
    }

    /** Installs an APK (zip) carrying the given channel entry and zip comment as the app's own. */
    private void installApk(String channelEntry, String comment) throws Exception {
        File apk = tmp.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            // A single byte of manifest content is enough, since only the zip structure and the
            // channel entry matter here.
            zip.write(1);
            if (channelEntry != null) {
                zip.putNextEntry(new ZipEntry("META-INF/channel"));
                zip.write(channelEntry.getBytes(StandardCharsets.UTF_8));
            }
            if (comment != null) {
                zip.setComment(comment);
            }
        }
        // Pointing sourceDir at the zip makes it the APK that Identity opens.
        app.getApplicationInfo().sourceDir = apk.getPath();
    }

    private String stored(String name) throws Exception {
        return DES.decryptDES(new String(Files.readAllBytes(new File(store, name).toPath()),
                StandardCharsets.UTF_8), Identity.KEY);
    }

    @Test
    public void midFromDeviceAndCidFromApkChannelAreStoredEncrypted() throws Exception {
        installApk("100-abc\n", null);
        Identity identity = new Identity(app);

        // The expected mid is the 16-character MD5 of the MAC address followed by the Android ID,
        // computed with the same helpers.
        String mid = Md5.md5_16(PhoneInfo.getMacAddress(app) + PhoneInfo.getAndroidID(app));
        assertEquals(mid, identity.getMid());
        // The channel "100-abc\n" yields the cid "100", the part before the dash.
        assertEquals("100", identity.getCid());
        // the product read last wins over the channel's oper
        assertEquals(Build.PRODUCT, identity.getOper());
        assertEquals(mid, stored(".mid"));
        assertEquals("100", stored(".cid"));
        // The raw file must not contain the plain text, which proves the value was encrypted
        // before it was written.
        assertFalse(new String(Files.readAllBytes(new File(store, ".cid").toPath())).contains("100"));
    }

    @Test
    public void storedValuesWinAndChannelFormsAreParsed() throws Exception {
        installApk("100-abc", null);
        Identity first = new Identity(app);
        // Writing through the first instance and then creating a second shows that stored files
        // win over device data and the APK channel.
        first.writeData2Sdcard(".mid", "0123456789abcdef");
        first.writeData2Sdcard(".cid", "777");
        Identity again = new Identity(app);
        assertEquals("0123456789abcdef", again.getMid());
        assertEquals("777", again.getCid());

        // a stored value that does not decrypt counts as absent
        Files.write(new File(store, ".cid").toPath(), "garbage".getBytes(StandardCharsets.UTF_8));
        // Once overwritten with text that is not valid ciphertext, the file reads back as an empty
        // string.
        assertEquals("", first.readDataFromSdcard(".cid"));
        installApk("205", null);
        // With the stored cid unreadable, the new channel "205", which has no dash, is used whole.
        assertEquals("205", new Identity(app).getCid());

        new File(store, ".cid").delete();
        installApk(null, null);
        assertEquals("", new Identity(app).getCid());
        // With no channel entry and the .cid file deleted, cid is empty and no .cid file is
        // written.
        assertFalse(new File(store, ".cid").exists());
    }
}
