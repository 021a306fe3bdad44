/*
 * Turns the string values in a recommendation item's extra-data map into display values for a
 * notification: title, relative creation time, name, branding, description, thumbnail URL and a
 * sponsored flag. Text values are cleaned with stripQuotes, while the creation time has its first
 * and last characters sliced off before parsing.
 */
package com.cyratra.android.plus.notification;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.cyratra.android.api.TBRecommendationItem;
import com.cyratra.android.utils.ImageUrlUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NotificationDataHelper {
    private static final String LOG_TAG = NotificationDataHelper.class.getSimpleName();

    private final Context context;
    private NotificationPreferences preferences;

    NotificationDataHelper(Context context, NotificationPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    /**
     * Pixel width from the system Resources' display metrics, independent of the stored context.
     */
    int getScreenWidth(){
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Takes the first non-empty name from the config, then the stored preference, then the app's
     * own label.
     */
    String getTitle(NotificationConfig broadcastReceiverTriggeredConfig) {
        String applicationName = broadcastReceiverTriggeredConfig.getApplicationName();
        if (TextUtils.isEmpty(applicationName)) {
            applicationName = preferences.getApplicationName();
            if (TextUtils.isEmpty(applicationName)) {
                applicationName = NotificationDataHelper.getAppName(context);
            }
        }
        return applicationName;
    }

    static String getAppName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means the label was set as literal text, so nonLocalizedLabel is used
        // instead of a resource lookup.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    String getCreatedTime(TBRecommendationItem item) {
        String created = (String) item.getExtraDataMap().get("created");
        return toRelativeTime(created);
    }

    String getItemName(TBRecommendationItem item) {
        final String itemName = (String) item.getExtraDataMap().get("name");
        return stripQuotes(itemName);
    }

    /**
     * Reads "thumbnail" as a JSON array string and builds a URL from the "url" of its first
     * object, passing height before width; returns null when the value is missing or empty, the
     * array is empty or the JSON cannot be parsed.
     */
    static String getItemThumbnailUrl(TBRecommendationItem item, int width, int height) {
        try {
            String thumbnail = (String) item.getExtraDataMap().get("thumbnail");
            if (TextUtils.isEmpty(thumbnail)) {
                Log.e(LOG_TAG, "getItemThumbnailUrl: missing thumbnail url");
                return null;
            }
            JSONArray thumbnailJson = new JSONArray(thumbnail);
            if (thumbnailJson.length() > 0) {
                final String thumbnailUrlStr = ((JSONObject) thumbnailJson.get(0)).getString("url");
                return ImageUrlUtils.buildImageUrl(thumbnailUrlStr, height, width);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "getItemThumbnailUrl: ", e);
        }
        return null;
    }

    String getBranding(TBRecommendationItem item) {
        final String branding = (String) item.getExtraDataMap().get("branding");
        return stripQuotes(branding);
    }

    String getDescription(TBRecommendationItem item) {
        final String description = (String) item.getExtraDataMap().get("description");
        return stripQuotes(description);
    }

    private String toRelativeTime(String dateTime) {
        // Needs at least two characters, since the first and last are cut off before parsing.
        dateTime = dateTime.substring(1, dateTime.length() - 1);

        // Expects an English day, date, time and zone pattern such as the HTTP date form; a parse
        // failure yields an empty string.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        Date date;
        try {
            date = format.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        // A time later than the device clock shows as "Now" instead of a future span; otherwise
        // the platform formats the gap, e.g. five minutes back gives "5 minutes ago" in English.
        if (System.currentTimeMillis() < date.getTime()) {
            return "Now";
        } else {
            return (String) DateUtils.getRelativeTimeSpanString(date.getTime());
        }
    }

    private String stripQuotes(String string) {
        // Removes every double quote and backslash anywhere in the string, not only at the ends;
        // e.g. a quote, abc and a quote becomes abc.
        return string == null ? null : string.replace("\"", "").replace("\\", "");
    }

    boolean isSponsored(TBRecommendationItem item) {
        boolean isSponsored = false;

        // With "is-dc" present it must read "false" in any case and origin must be "sponsored";
        // e.g. is-dc "true" with a sponsored origin gives false. Without "is-dc", a sponsored
        // origin alone is enough.
        if (item.getExtraDataMap().containsKey("is-dc")) {
            isSponsored = stripQuotes((String) item.getExtraDataMap().get("is-dc")).equalsIgnoreCase("false")
                    && item.getExtraDataMap().containsKey("origin")
                    && stripQuotes((String) item.getExtraDataMap().get("origin")).equalsIgnoreCase("sponsored");
        } else if (item.getExtraDataMap().containsKey("origin")
                && stripQuotes((String) item.getExtraDataMap().get("origin")).equalsIgnoreCase("sponsored")) {
            isSponsored = true;
        }

        return isSponsored;
    }
}
