package com.cyratra.android.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the content SDK's placement (ad/recommendation service, not served): a named list
 * of recommendation items, Parcelable and Gson-storable.
 */
public class TBPlacement implements Parcelable {
    private String name;
    private ArrayList<TBRecommendationItem> items = new ArrayList<>();

    TBPlacement(String name, List<TBRecommendationItem> items) {
        this.name = name;
        this.items = new ArrayList<>(items);
    }

    protected TBPlacement(Parcel in) {
        name = in.readString();
        items = in.createTypedArrayList(TBRecommendationItem.CREATOR);
    }

    public String getName() {
        return name;
    }

    public List<TBRecommendationItem> getItems() {
        return items;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeTypedList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TBPlacement> CREATOR = new Creator<TBPlacement>() {
        @Override
        public TBPlacement createFromParcel(Parcel in) {
            return new TBPlacement(in);
        }

        @Override
        public TBPlacement[] newArray(int size) {
            return new TBPlacement[size];
        }
    };
}
