package com.braranor.commontools.utils;

import android.app.Application;
import android.content.Intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class URLUtilsTest {

    @Test
    public void typedInputIsTakenAsUrlOrAsSearchWords() {
        String[] urls = {"www.google.com", "example.org/path?q=1", "https://m.example.com:8443/a#b",
                "HTTP://Example.COM", "192.168.1.1:8080", "localhost:3000/x", "ftp://files.example.net",
                "file:///sdcard/page.html", "  news.bbc.co.uk  "};
        for (String url : urls) {
            assertTrue(url, URLUtils.isValidUrl(url));
        }
        String[] words = {null, "", "   ", "hello world", "weather", "3.14", "c++", "tel:12345",
                "mailto:a@example.com", "market://details?id=x", "intent://scan#Intent;end",
                "javascript:alert(1)", "a@example.com", "/storage/emulated/0/v.mp4", "example.c",
                "1.2.3.4.5", "300.1.1.1", "example.com:99999"};
        for (String word : words) {
            assertFalse(String.valueOf(word), URLUtils.isValidUrl(word));
        }
    }

    @Test
    public void nonWebLinksGoToTheirAppAndWordsStayASearch() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(ThirdUrlHandler.handleThirdApplication(app, "weather"));
        assertFalse(ThirdUrlHandler.handleThirdApplication(app, "hello world"));
        assertFalse(ThirdUrlHandler.handleThirdApplication(app, "https://example.com"));
        assertNull(shadowOf(app).getNextStartedActivity());

        assertTrue(ThirdUrlHandler.handleThirdApplication(app, "tel:12345"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("tel:12345", intent.getDataString());

        assertFalse(ThirdUrlHandler.handleWtaiUrl(app, "http://wtai.example.com"));
        assertTrue(ThirdUrlHandler.handleWtaiUrl(app, "wtai://wp/mc;0800123"));
        intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:0800123", intent.getDataString());
    }

    @Test
    public void addUrlHeaderAddsHttpOnlyWhenThereIsNoScheme() {
        assertEquals("http://www.google.com", URLUtils.addUrlHeader(" www.google.com "));
        assertEquals("http://localhost:8080/a", URLUtils.addUrlHeader("localhost:8080/a"));
        assertEquals("https://a.com", URLUtils.addUrlHeader("https://a.com"));
        assertEquals("about:blank", URLUtils.addUrlHeader("about:blank"));
        assertEquals("", URLUtils.addUrlHeader(null));
    }

    @Test
    public void domainHelpersGiveTheSiteNameForIconsAndLetters() {
        assertEquals("google.com", URLUtils.getTopDomainName("https://www.google.com/search?q=a"));
        assertEquals("bbc.co.uk", URLUtils.getTopDomainName("news.bbc.co.uk"));
        assertEquals("10.0.0.2", URLUtils.getTopDomainName("http://10.0.0.2/x"));
        assertEquals("m.example.com", URLUtils.getTopSiteDomainName("http://WWW.m.example.com/"));
        assertEquals("G", URLUtils.getDomainFirstChar("www.google.com"));
        assertEquals("Ä", URLUtils.getTitleFirstChar("  «äpfel»"));
        assertEquals("", URLUtils.getTitleFirstChar("--"));
        assertTrue(URLUtils.isHttpOrHttpsUrl("HTTPS://x.com/i.png"));
        assertFalse(URLUtils.isHttpsUrl("http://x.com"));
    }
}
