/*
 * Holds a process-wide device identity: mid, an Md5 hash of MAC address and Android ID; cid, the
 * install channel; and oper, the PhoneInfo product. Construction builds a hidden folder under the
 * app's private files directory, then reads mid and cid from DES-encrypted files there. A missing
 * value is generated or derived and written back, so later launches reuse it. The folder must come
 * first because every read and write builds its path from mRootPath.
 */
package com.braranor.commontools.identity;

import android.content.Context;
import android.os.Environment;

import com.meituan.android.walle.WalleChannelReader;
import com.braranor.commontools.utils.DES;
import com.braranor.commontools.utils.Md5;
import com.braranor.commontools.utils.PhoneInfo;
import com.braranor.commontools.utils.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * @description 标识类，提供 mid、cid 与 oper
 */
public class Identity {
    private static final String CID = ".cid";
    private static final String MID = ".mid";
    private static final String OPER = ".oper";

    /**
     * Shared DES key for every encrypt and decrypt of the stored files; a different key makes
     * existing files fail to decrypt, so their values are regenerated and rewritten.
     */
    public static final String KEY =
            String.valueOf(new char[]{'C', 'H', 'A', 'N', 'G', 'E', 'M', 'E'});


    private boolean mIsInitialized;

    private String oper;
    private String cid;
    private String mid;
    private String uid;
    private String mRootPath;
    private Context mContext;
    private static Identity instance;


    /**
     * Only the first call's context is kept; later calls return the same instance whatever context
     * they pass.
     */
    public static Identity getInstance(Context context) {
        if (instance == null) {
            synchronized (Identity.class) {
                if (instance == null) {
                    instance = new Identity(context);
                }
            }
        }
        return instance;
    }

    public Identity(Context context) {
        mContext = context;
        init();
    }

    private void init() {
        if (mIsInitialized) {
            return;
        }
        createIdentityFolder();
        readMID();
        readCID();
        // Runs after readCID, so oper ends as the PhoneInfo product, replacing any operator
        // readDefaultData parsed from the channel.
        readOPER();
    }

    private void readOPER() {
        oper = PhoneInfo.getInstance(mContext).getProduct();
    }

    private void readCID() {
        cid = readDataFromSdcard(CID);
        if (emptyString(cid)) {
            readDefaultData();
            if (!emptyString(cid)) {
                writeData2Sdcard(CID, cid);
            }
        }
    }

    /**
     * Splits the channel on '-': "abc-xyz" gives cid abc and oper xyz, "a-b-c" gives a and b, and
     * "abc-" sets nothing because the trailing empty part is dropped. A channel without '-'
     * becomes cid whole, and a null channel leaves cid empty.
     */
    private void readDefaultData() {
        String channel = WalleChannelReader.getChannel(mContext);
        if (channel != null) {
            if (channel.contains("-")) {
                String[] collects = channel.split("-");
                if (collects.length >= 2) {
                    cid = collects[0];
                    oper = collects[1];
                }

            } else {
                cid = channel;
            }

        }
    }

    private boolean createIdentityFolder() {
        boolean isOk = false;
        try {
            String ss = "files";
            File file1 = mContext.getDir(ss, 0);
            mRootPath = file1 + "/.mini/";
            File file = new File(mRootPath);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
        }
        return isOk;
    }

    private void readMID() {
        mid = readDataFromSdcard(MID);
        if (emptyString(mid)) {
            mid = generateMid();
            if (!emptyString(mid)) {
                writeData2Sdcard(MID, mid);
            }
        }
    }

    /**
     * The MAC address and Android ID are joined before hashing, so the result stays stable while
     * both stay the same.
     */
    private String generateMid() {
        StringBuilder sb = new StringBuilder();
        sb.append(PhoneInfo.getMacAddress(mContext));
        sb.append(PhoneInfo.getAndroidID(mContext));
        return Md5.md5_16(sb.toString());
    }

    /**
     * Returns the decrypted contents, or an empty string for a missing file, empty content, or any
     * read or decrypt failure; callers treat empty as absent.
     */
    public String readDataFromSdcard(String key) {
        try {
            String str = readFile(mRootPath + key);
            if (!emptyString(str)) {
                return DES.decryptDES(str, KEY);
            }
        } catch (Exception e) {
        }
        return "";
    }

    private static boolean emptyString(String str) {
        return str == null || str.length() <= 0;
    }

    private static String readFile(String filePath) {
        FileInputStream fis = null;
        try {
            File file = new File(filePath);
            if (file.isFile()) {
                fis = new FileInputStream(file);
                // The buffer is sized from available() and filled by a single read; the bytes
                // become text in the platform default charset.
                byte[] buffer = new byte[fis.available()];
                int read = fis.read(buffer);
                if (read > 0) {
                    return new String(buffer);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtil.closeQuietly(fis);
        }
        return "";
    }

    /**
     * Returns true only after the encrypted text is written; it returns false without writing when
     * external storage is not mounted or msg is empty.
     */
    public boolean writeData2Sdcard(String key, String msg) {
        FileOutputStream fos = null;
        try {
            if (android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                if (!emptyString(msg)) {
                    File path = new File(mRootPath + key);
                    if (path.isFile()) {
                        path.delete();
                    }
                    fos = new FileOutputStream(path);
                    String encrypt = DES.encryptDES(msg, KEY);
                    fos.write(encrypt.getBytes());
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtil.closeQuietly(fos);
        }
        return false;
    }

    public String getMid() {
        return mid;
    }

    public String getCid() {
        return cid;
    }

    public String getOper() {
        return oper;
    }
}
