/*
 * Holds one video reported by the sniffer script and orders videos by duration, longest first.
 * compareTo turns both duration strings into whole seconds with seconds and subtracts them in
 * reverse order.
 */
package com.braranor.sumebrowser.core.impl.js.sniffer;

/**
 * A video found in a page by the sniffer script (filled by fastjson). Sorting puts the longest
 * video first.
 */
public class VideoInfo implements Comparable<VideoInfo> {

    private String title;
    private String url;
    /**
     * Seconds, as text.
     */
    private String duration;
    private String imageUrl;
    /**
     * Display text such as "1.5 MB"; empty until known.
     */
    private String size;
    private String type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    private static int seconds(String duration) {
        try {
            // Parses a decimal and truncates it, so "90.7" gives 90. Null is checked first because
            // parseDouble throws on null.
            return duration == null ? 0 : (int) Double.parseDouble(duration);
        } catch (NumberFormatException e) {
            // Text that is not a number counts as 0 seconds, so such videos sort after every
            // positive duration.
            return 0;
        }
    }

    @Override
    public int compareTo(VideoInfo other) {
        // The reversed subtraction sorts in descending order. With this at 30 and other at 120 the
        // result is 90, which is positive, so this goes after other.
        return seconds(other.duration) - seconds(duration);
    }
}
