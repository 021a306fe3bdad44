package com.braranor.commontools.utils;

import android.app.Application;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "en-rUS")
public class FormatterUtilsTest {

    @Test
    public void savedDataIsShownIn1024Steps() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("0B", FormatterUtils.formatFileSize(context, 0));
        assertEquals("1023B", FormatterUtils.formatFileSize(context, 1023));
        assertEquals("1KB", FormatterUtils.formatFileSize(context, 1024));
        assertEquals("1.5KB", FormatterUtils.formatFileSize(context, 1536));
        // AdblockManager counts saved KB; the screens multiply by 1024
        assertEquals("10MB", FormatterUtils.formatFileSize(context, 10240L * 1024));
        assertEquals("1.25GB", FormatterUtils.formatFileSize(context, 1280L * 1024 * 1024));
    }

    @Test
    public void durationsAndDownloadTimes() {
        assertEquals("850ms", DateUtils.formatTimeDuration(850));
        assertEquals("59s", DateUtils.formatTimeDuration(59_999));
        assertEquals("3min 20s", DateUtils.formatTimeDuration(200_000));
        assertEquals("2h 5min", DateUtils.formatTimeDuration((2 * 60 + 5) * 60_000L));

        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 7);
        assertEquals("00:07", DateUtils.formatDownloadTime(today.getTimeInMillis()));
        Calendar before = (Calendar) today.clone();
        before.set(2020, Calendar.MARCH, 5);
        assertEquals("2020-03-05", DateUtils.formatDownloadTime(before.getTimeInMillis()));
        assertEquals("2020-03-05 00:07", DateUtils.longToString(before.getTimeInMillis()));
    }
}
