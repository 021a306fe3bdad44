package com.cyratra.android.api;

/** Stand-in for the content SDK's placement request (ad/recommendation service, not served). */
public class TBPlacementRequest {
    final String name;
    final int recCount;
    int thumbnailWidth;
    int thumbnailHeight;
    boolean available;

    public TBPlacementRequest(String name, int recCount) {
        this.name = name;
        this.recCount = recCount;
    }

    public TBPlacementRequest setThumbnailSize(int width, int height) {
        thumbnailWidth = width;
        thumbnailHeight = height;
        return this;
    }

    public TBPlacementRequest setAvailable(boolean available) {
        this.available = available;
        return this;
    }
}
