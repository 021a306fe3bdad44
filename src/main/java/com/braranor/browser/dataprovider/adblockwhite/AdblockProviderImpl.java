package com.braranor.browser.dataprovider.adblockwhite;

import android.content.Context;

import com.braranor.browser.dataprovider.config.settings.ServerSettings;
import com.braranor.commontools.net.HttpRequest;
import com.braranor.commontools.net.StringCallback;
import com.braranor.commontools.utils.SdCardUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Downloads the ad-block whitelist into the ad-block cache directory under a fixed file name, so
 * each download replaces the previous file.
 */
public class AdblockProviderImpl implements IAdblockWhiteProvider {

    private Context mContext;

    public AdblockProviderImpl(Context context) {
        mContext = context;
    }

    private static final String ADBLOCK_WHITE_FILE_NAME = "adwhitedomainrules.dat";

    @Override
    public void saveAdblockWhiteFile(final String md5, String downloadUrl) {
        // The download runs asynchronously, so this method returns before the file exists. Any
        // check on the file has to happen in the callback.
        HttpRequest.getInstance().downloadFileAsyn(downloadUrl,
                SdCardUtils.getAdblockCachePath(mContext), ADBLOCK_WHITE_FILE_NAME, new StringCallback() {
                    @Override
                    public void onSuccess(String data) {
                        File file = new File(SdCardUtils.getAdblockCachePath(mContext), ADBLOCK_WHITE_FILE_NAME);
                        // Verification only happens when a non-empty md5 is supplied. A null or
                        // empty md5 keeps the file unchecked. The comparison ignores case, and an
                        // unreadable file gives a null hash, which never matches, so the file is
                        // deleted and the stored whitelist version cleared, so the next check fetches
                        // it again.
                        if (md5 != null && md5.length() > 0 && !md5.equalsIgnoreCase(fileMd5(file))) {
                            file.delete();
                            new ServerSettings(mContext).setAdblockWhiteVersion(0);
                        }
                    }
                    // A failure clears the stored whitelist version, so the next check fetches the
                    // file again; any file left from an earlier download stays in place.
                    @Override
                    public void onFailure(int stateCode, String msg) {
                        new ServerSettings(mContext).setAdblockWhiteVersion(0);
                    }
                });
    }

    /**
     * Returns the lowercase hex MD5 of the file, or null if the file cannot be read or hashed.
     * Every byte becomes two hex characters, so the result is 32 characters long.
     */
    private static String fileMd5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
