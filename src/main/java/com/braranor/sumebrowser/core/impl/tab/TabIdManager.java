package com.braranor.sumebrowser.core.impl.tab;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Generates a unique id that identifies a tab.
 */
public class TabIdManager {
    private static TabIdManager sInstance;
    /**
     * This is an instance field despite its prefix; the single instance makes it effectively
     * global. Its starting value comes from the saved preference.
     */
    private final AtomicInteger sNextId = new AtomicInteger();
    private static final Object LOCK = new Object();

    /**
     * @return an instance of TabIdManager
     */
    public static TabIdManager getInstance(Context context) {
        // Creation is locked so concurrent first callers share one instance. The context given on
        // the first call is the one that is kept.
        synchronized (LOCK) {
            if (sInstance == null) {
                sInstance = new TabIdManager(context);
            }
        }
        return sInstance;
    }

    private final Context context;
    private static final String NEXT_ID_KEY =
            "org.chromium.chrome.browser.tab.TabIdManager.NEXT_ID";

    private TabIdManager(Context context) {
        this.context=context;

        sNextId.set(PreferenceManager.getDefaultSharedPreferences(context).getInt(NEXT_ID_KEY, 0));
    }

    /**
     * If the given id is -1 the tab gets a new incremental id,
     * otherwise the given id is kept.
     *
     * @return an tab ID
     */
    public final int allocateId(int sessionId) {
        // -1 asks for a fresh id. Any other value is taken as an existing id, and the counter is
        // moved past it. Example: allocateId(7) with next at 3 returns 7 and sets next to 8.
        if (sessionId == -1) {
            sessionId = sNextId.getAndIncrement();
        }

        ensureNextId(sessionId + 1);
        return sessionId;
    }


    /** Set the next ID to at least as high as the indicated value. */
    public final void ensureNextId(int id) {
        // The counter only grows. Example: next 5 and id 9 gives delta 4, so next becomes 9 and is
        // saved. When delta is 0 the value is still saved.
        int delta = id - sNextId.get();
        if (delta >= 0) {
            sNextId.addAndGet(delta);
            persistNextId();
        }
    }


    private void persistNextId() {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(NEXT_ID_KEY, sNextId.get());
        // Writes asynchronously, so a crash right after allocation can lose the saved counter.
        editor.apply();
    }
}
