/*
 * Keeps a process-wide list of resource entries guarded by a static lock. getVideos hands out the
 * shared list object itself, so the lock covers only the return and not the caller's later use.
 */
package com.braranor.sumebrowser.core.impl.js.sniffer;

import java.util.ArrayList;

public class SnifferRegistry {

    private static final Object lock = new Object();
    private static ArrayList<ResourceInfo> videoList = new ArrayList<ResourceInfo>();

    public static ArrayList<ResourceInfo> getVideos() {
        synchronized (lock) {
            return videoList;
        }
    }

    public static void clearVideos() {
        synchronized (lock) {
            videoList.clear();
        }
    }

}
