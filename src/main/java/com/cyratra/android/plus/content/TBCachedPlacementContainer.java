/*
 * Pairs a placement with the time in milliseconds at which it was cached. PlacementCacheWriter
 * serializes it to JSON with Gson, and it can also be passed through an Android Parcel.
 */
package com.cyratra.android.plus.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyratra.android.api.TBPlacement;

/**
 * Used internally
 * <p>
 * Wrapper class of {@link com.cyratra.android.api.TBPlacement} that adds {@link #cachedAtMillis}
 */
@SuppressWarnings("unused")
class TBCachedPlacementContainer implements Parcelable {

    private long cachedAtMillis;
    private TBPlacement placement;

    public TBCachedPlacementContainer(long cachedAtMillis, TBPlacement placement) {
        this.cachedAtMillis = cachedAtMillis;
        this.placement = placement;
    }

    protected TBCachedPlacementContainer(Parcel in) {
        // Fields must be read in the order writeToParcel writes them: the long first, then the
        // placement. Changing one side without the other breaks unparceling.
        cachedAtMillis = in.readLong();
        placement = in.readParcelable(TBPlacement.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(cachedAtMillis);
        dest.writeParcelable(placement, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gson leaves static fields out by default, so this creator does not appear in the cached
     * JSON.
     */
    public static final Creator<TBCachedPlacementContainer> CREATOR = new Creator<TBCachedPlacementContainer>() {
        @Override
        public TBCachedPlacementContainer createFromParcel(Parcel in) {
            return new TBCachedPlacementContainer(in);
        }

        @Override
        public TBCachedPlacementContainer[] newArray(int size) {
            return new TBCachedPlacementContainer[size];
        }
    };
}
