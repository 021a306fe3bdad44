/*
 * Decides whether crash blocking is active from the block timestamp stored by CrashHistory, and
 * recognises the system's bad-notification crash message.
 */
package com.cyratra.android.plus.notification.crashblock;

import android.content.Context;

public class CrashBlockChecker {

    public static boolean isBlocked(Context context, FrequentCrashBlockConfig frequentCrashBlockConfig) {
        // A block lasts from the stored timestamp until kill time has passed. For example, a block
        // set at 1,000 with a kill time of 259,200,000 holds until 259,200,999. With nothing
        // stored, the default of 0 leaves it off.
        return frequentCrashBlockConfig.isFrequentCrashBlockEnabled() &&
                new CrashHistory(context).getLastCrashTimestamp() + frequentCrashBlockConfig.getKillTimeMs() > System.currentTimeMillis();
    }

    static boolean isBadNotificationException(Throwable throwable) {
        String message = throwable.getMessage();
        return message != null && message.contains("Bad notification posted from package");
    }
}
