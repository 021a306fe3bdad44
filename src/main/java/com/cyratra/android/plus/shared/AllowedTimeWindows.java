/*
 * Describes one daily window by its start and end hour and minute, held as strings and serialised
 * under the constant key names. The setters return this so a window can be built in one chain.
 * BlockingUtils parses each value with Integer.parseInt, so the values must be decimal integers.
 * Every field defaults to "0", so an untouched window has equal start and end, which BlockingUtils
 * treats as never blocking.
 */
package com.cyratra.android.plus.shared;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AllowedTimeWindows implements Serializable {

    private static final String START_HOUR = "startHour";
    private static final String START_MIN = "startMin";
    private static final String END_HOUR = "endHour";
    private static final String END_MIN = "endMin";

    @SerializedName(START_HOUR)
    private String startHour = "0";

    @SerializedName(START_MIN)
    private String startMin = "0";

    @SerializedName(END_HOUR)
    private String endHour = "0";

    @SerializedName(END_MIN)
    private String endMin = "0";

    public String getStartHour() {
        return startHour;
    }

    public String getStartMin() {
        return startMin;
    }

    public String getEndHour() {
        return endHour;
    }

    public String getEndMin() {
        return endMin;
    }

    public AllowedTimeWindows setStartHour(String startHour){
        this.startHour=startHour;
        return this;
    }

    public AllowedTimeWindows setStartMin(String startMinute){
        this.startMin=startMinute;
        return this;
    }

    public AllowedTimeWindows setEndHour(String endHour){
        this.endHour=endHour;
        return this;
    }

    public AllowedTimeWindows setEndMin(String endMinute){
        this.endMin=endMinute;
        return this;
    }
}
