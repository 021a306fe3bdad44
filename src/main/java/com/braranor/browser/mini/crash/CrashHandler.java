/*
 * Replaces the thread default uncaught-exception handler with a singleton. For each crash it
 * writes a timestamped log file on external storage, listing app version and device fields
 * followed by the stack trace. init must run before crashes are caught, and it records the handler
 * that was installed before it. If the log cannot be saved and a previous handler exists, that
 * handler takes over. Otherwise the process is killed after a half-second pause, unless the error
 * matches the Play services result error or a WAKE_LOCK error.
 */
package com.braranor.browser.mini.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.braranor.commontools.logger.UmeLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TimeZone;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Context appContext;
    // 程序默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler defaultHandler;
    private String stackTrace;
    private static CrashHandler instance = null;

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;

    }

    /**
     * Call once: the previous handler recorded here is whatever the default was at call time, so a
     * second call would record this instance itself.
     */
    public void init(Context ctx) {
        this.appContext = ctx;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 程序的异常UncaughtException处理类
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        UmeLogger.e("CrashHandler", "uncaughtException", ex);

        // saveCrashSafely turns any exception thrown while saving into false, so the save step
        // cannot throw out of this handler.
        final boolean isSaved = saveCrashSafely(ex);
        if (!isSaved && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // Reached when the log was saved or when no previous handler exists. For the two
            // recognized errors the method returns without killing the process.
            if (!isGmsResultsError(ex) && !isWakeLockError(ex)) {
                try {
                    // The 500 ms pause comes before killProcess, and System.exit(1) follows as a
                    // second way to end the process.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // ignore for thread sleep
                }

                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        }
    }

    /**
     * com.google.android.gms
     * java.lang.IllegalStateException: Results have already been set
     */
    private boolean isGmsResultsError(Throwable ex) {
        boolean isInvalidResultError = false;

        // All of these must hold: a non-empty stack trace, an IllegalStateException, a top frame
        // in the com.google.android.gms package, and "Results have already been set" in the
        // exception's toString.
        if (ex != null
                && ex.getStackTrace() != null
                && ex.getStackTrace().length > 0
                && ex instanceof IllegalStateException) {

            String firstCodeCall = ex.getStackTrace()[0].toString();
            String rootError = ex.toString();

            if (firstCodeCall != null && rootError != null) {
                if (firstCodeCall.contains("com.google.android.gms")
                        && rootError.contains("Results have already been set")) {
                    isInvalidResultError = true;
                }
            }
        }

        return isInvalidResultError;
    }

    private boolean isWakeLockError(Throwable ex) {
        boolean isWakeLockError = false;

        if (ex != null
                && ex.getStackTrace() != null
                && ex.getStackTrace().length > 0) {

            String firstCodeCall = ex.getStackTrace()[0].toString();
            String rootError = ex.toString();

            if (firstCodeCall != null && rootError != null) {
                // Matches "WAKE_LOCK" in either the top frame's text or the exception's toString,
                // for any exception type.
                if (firstCodeCall.contains("WAKE_LOCK") || rootError.contains("WAKE_LOCK"))  {
                    isWakeLockError = true;
                }
            }
        }

        return isWakeLockError;
    }

    private boolean saveCrashSafely(Throwable ex) {
        if (ex != null) {
            try {
                return saveCrashLog(ex);
            } catch (Exception e2) {
                // ignore save crash error
            }
        }
        return false;
    }

    /**
     * 保存错误信息到文件中
     */
    private boolean saveCrashLog(Throwable ex) {
        StringBuilder sb = new StringBuilder();
        // Device fields come from a HashMap, so their order in the log is not fixed.
        Set<Entry<String, String>> entries = collectDeviceInfo(appContext).entrySet();

        for (Entry<String, String> entry : entries) {
            sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }
        stackTrace = stackTraceToString(ex);
        sb.append(stackTrace);

        String fileName = getFileName();

        // Without mounted external storage nothing is written and false is returned, which lets
        // uncaughtException hand off to the previous handler.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // The file goes under the external storage root at android/data/<package>/crash/. If
            // the directory cannot be made, the FileOutputStream constructor throws and the catch
            // returns false.
            String path = Environment.getExternalStorageDirectory() + "/android/data/"
                    + appContext.getPackageName() + "/" + "crash/";
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream fos = null;
            try {
                // Two crashes in the same second get the same file name, and the later write
                // replaces the earlier file.
                fos = new FileOutputStream(path + fileName);
                // getBytes uses the platform default charset.
                fos.write(sb.toString().getBytes());
                return true;
            } catch (Exception e) {
                UmeLogger.e("CrashHandler", "save exception error", e);
                return false;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
        }

        return false;
    }

    private String stackTraceToString(Throwable throwable) {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // printStackTrace writes the full trace, including any causes, into the StringWriter.
        throwable.printStackTrace(printWriter);
        printWriter.close();
        String result = writer.toString();
        return result;
    }

    private String getFileName() {
        long timestamp = System.currentTimeMillis();

        // Changes the user.timezone property and the default TimeZone for the whole process before
        // formatting, so the timestamp in the name is always in that fixed zone.
        System.setProperty("user.timezone","Asia/Shanghai");
        TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
        TimeZone.setDefault(tz);

        String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date(timestamp));
        String fileName = "crash-" + time + ".log";
        return fileName;
    }

    private HashMap<String, String> collectDeviceInfo(Context ctx) {
        HashMap<String, String> deviceInfo = new HashMap<String, String>();
        PackageManager pm = ctx.getPackageManager();

        try {
            // If the package lookup fails, the version fields are left out and only the Build
            // fields are logged.
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            deviceInfo.put("version_name", pi.versionName);
            deviceInfo.put("version_code", "" + pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }

        // 设备信息
        deviceInfo.put("model", android.os.Build.MODEL);
        deviceInfo.put("sdk_int", "" + android.os.Build.VERSION.SDK_INT);
        deviceInfo.put("product", android.os.Build.PRODUCT);
        deviceInfo.put("brand", android.os.Build.BRAND);

        return deviceInfo;
    }
}
