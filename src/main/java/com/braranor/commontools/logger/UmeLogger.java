/*
 * Thin static wrapper over the Orhanobut Logger. init registers an Android adapter with a pretty
 * format tagged by TAG. The i and e methods forward to Logger only while DEBUG is true, except the
 * tag overload, which writes straight to android.util.Log.
 */
package com.braranor.commontools.logger;

import android.util.Log;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

/**
 *
 * 搜索umeweb查看日志
 */
public class UmeLogger {
    private final static String TAG = "umeweb";
    private static final boolean DEBUG = true;

    public static void init(){
        Logger.addLogAdapter(new AndroidLogAdapter(PrettyFormatStrategy.newBuilder().tag(TAG).build()));
    }

    public static void i(String info, Object... args){
        if(DEBUG){
            Logger.i(info, args);
        }
    }

    public static void e(String info, Object... args){
        if(DEBUG){
            // Passes null as the throwable, so the message is logged without a stack trace.
            Logger.e(null, info, args);
        }
    }

    public static void e(String tag, String info){
        if(DEBUG){
            Log.e(tag, info);
        }
    }

    public static void e(Throwable t, String info, Object... args){
        if(DEBUG){
            Logger.e(t, info, args);
        }
    }

}
