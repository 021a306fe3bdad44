package com.cyratra.android.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the content SDK's recommendation item (ad/recommendation service, not served). It
 * holds the item's raw data map; a click goes to the app's TaboolaOnClickListener, and the item
 * opens its url itself only when no listener is set or the listener returns true. Visibility and
 * events are only recorded in the log, as there is no reporting server.
 */
public class TBRecommendationItem implements Parcelable {
    private static final String TAG = "TBRecommendationItem";

    private String placementName;
    private HashMap<String, String> extraDataMap = new HashMap<>();

    TBRecommendationItem(String placementName, Map<String, String> extraDataMap) {
        this.placementName = placementName;
        this.extraDataMap = new HashMap<>(extraDataMap);
    }

    protected TBRecommendationItem(Parcel in) {
        placementName = in.readString();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            extraDataMap.put(in.readString(), in.readString());
        }
    }

    public Map<String, String> getExtraDataMap() {
        return extraDataMap;
    }

    public void handleClick(Context context) {
        TaboolaApi api = TaboolaApi.getInstance();
        String url = extraDataMap.get("url");
        String origin = extraDataMap.get("origin");
        boolean isAd = origin != null && origin.replace("\"", "").equalsIgnoreCase("sponsored");
        TaboolaOnClickListener listener = api.onClickListener;
        if (listener == null || listener.onItemClick(api.getPublisher(), placementName, url, isAd)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void notifyAvailable() {
        Log.d(TAG, "available: " + placementName);
    }

    public void notifyVisible() {
        Log.d(TAG, "visible: " + placementName);
    }

    public void reportEvent(String eventName, Map<String, String> params, String source) {
        Log.d(TAG, "event " + eventName + " (" + source + "): " + params);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(placementName);
        dest.writeInt(extraDataMap.size());
        for (Map.Entry<String, String> entry : extraDataMap.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TBRecommendationItem> CREATOR = new Creator<TBRecommendationItem>() {
        @Override
        public TBRecommendationItem createFromParcel(Parcel in) {
            return new TBRecommendationItem(in);
        }

        @Override
        public TBRecommendationItem[] newArray(int size) {
            return new TBRecommendationItem[size];
        }
    };
}
