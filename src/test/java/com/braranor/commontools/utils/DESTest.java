package com.braranor.commontools.utils;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.braranor.commontools.identity.Identity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DESTest {

    @Test
    public void identityValuesRoundTripAsBase64TextUnderTheGivenKey() throws Exception {
        String mid = Md5.md5_16("02:00:00:00:00:00" + "9774d56d682e549c");
        assertEquals(16, mid.length());
        // the middle 16 hex digits of md5("abc") = 900150983cd24fb0d6963f7d28e17f72
        assertEquals("3cd24fb0d6963f7d", Md5.md5_16("abc"));

        String encrypted = DES.encryptDES(mid, Identity.KEY);
        assertTrue(encrypted.matches("[A-Za-z0-9+/=]+"));
        assertFalse(encrypted.contains(mid));
        assertEquals(mid, DES.decryptDES(encrypted, Identity.KEY));
        assertEquals("100-üöä", DES.decryptDES(DES.encryptDES("100-üöä", "k2"), "k2"));
        assertNotEquals(encrypted, DES.encryptDES(mid, "OTHERKEY"));
        try {
            String wrong = DES.decryptDES(encrypted, "OTHERKEY");
            assertNotEquals(mid, wrong);
        } catch (Exception expected) {
            // bad padding under the wrong key
        }
        try {
            DES.decryptDES("not base64 !!", Identity.KEY);
            fail();
        } catch (Exception expected) {
        }
    }
}
