/*
 * Writes each placement from a response to its own JSON file under the app cache directory,
 * wrapped with the time it was saved. The files are grouped into one folder per category name.
 */
package com.cyratra.android.plus.content;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.cyratra.android.api.TBPlacement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

class PlacementCacheWriter {

    private static final String logTag = PlacementCacheWriter.class.getSimpleName();

    static void savePlacements(Context context, Map<String, TBPlacement> cachedPlacements) {

        for (Map.Entry<String, TBPlacement> entry : cachedPlacements.entrySet()) {
            String jsonStr = new Gson().toJson(
                    new TBCachedPlacementContainer(System.currentTimeMillis(), entry.getValue()));

            // Example: key "news 2" gives placementsCache2/news/news 2. A file with the same key
            // is overwritten on each save.
            String fileName = "placementsCache2" + File.separator
                    + getCategoryName(entry.getKey()) + File.separator
                    + entry.getKey();
            File file = new File(context.getCacheDir(), fileName);
            // Missing folders are created first. If opening the file then throws an IOException,
            // it is logged and the loop goes on with the next entry.
            file.getParentFile().mkdirs();
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(jsonStr.getBytes());
            } catch (IOException e) {
                Log.e(logTag, "setLastUsedPlacement: failed to save to a file");
                e.printStackTrace();
            }
        }
    }

    // Strips the " <index>" suffix added to the placement name
    private static String getCategoryName(String placementName) {
        String spaceDelimiter = " ";
        // Cuts at the last space, so "top news 1" gives "top news". A name without a space is its
        // own category.
        int lastIdx = placementName.lastIndexOf(spaceDelimiter);
        if (lastIdx != -1) {
            return placementName.substring(0, lastIdx);
        } else {
            return placementName;
        }
    }

}
