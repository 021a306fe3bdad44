package com.braranor.commontools.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Hands links that are not web pages (tel:, mailto:, market://, intent:, wtai://...) to the app
 * that handles them.
 */
public class ThirdUrlHandler {

    private static final String WTAI_PREFIX = "wtai://wp/";
    private static final String WTAI_MAKE_CALL = "wtai://wp/mc;";

    /**
     * Starts the app for a link with a non-web scheme. False when the text has no scheme, is a
     * web URL, or no app takes it, so the caller can treat it as a search.
     */
    public static boolean handleThirdApplication(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String s = url.trim();
        // Tried before the scheme checks. A WTAI link other than "mc;" returns false here and
        // falls through to the plain VIEW intent below.
        if (handleWtaiUrl(context, s)) {
            return true;
        }
        Uri uri = Uri.parse(s);
        String scheme = uri.getScheme();
        // Text with a space counts as search words even if it parses with a scheme, e.g. "note:
        // buy milk" has scheme "note".
        if (TextUtils.isEmpty(scheme) || s.indexOf(' ') >= 0) {
            return false;
        }
        scheme = scheme.toLowerCase(Locale.ROOT);
        // Schemes the browser loads itself stay with the caller.
        if (scheme.equals("http") || scheme.equals("https") || scheme.equals("javascript")
                || scheme.equals("about") || scheme.equals("file")) {
            return false;
        }
        try {
            Intent intent;
            if (scheme.equals("intent")) {
                // parseUri throws URISyntaxException on a malformed link, which the catch turns
                // into false.
                intent = Intent.parseUri(s, Intent.URI_INTENT_SCHEME);
                // With BROWSABLE and without a component or selector, the intent reaches only
                // activities that declare they can be opened from links, not a component the link
                // names.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, uri);
            }
            return start(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * WTAI links from WAP pages: "wtai://wp/mc;number" opens the dialer with the number. True
     * when the link was a WTAI link and was handled.
     */
    public static boolean handleWtaiUrl(Context context, String url) {
        if (url == null || !url.toLowerCase(Locale.ROOT).startsWith(WTAI_PREFIX)) {
            return false;
        }
        if (url.toLowerCase(Locale.ROOT).startsWith(WTAI_MAKE_CALL)) {
            String number = url.substring(WTAI_MAKE_CALL.length());
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
            return start(context, intent);
        }
        return false;
    }

    private static boolean start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        } catch (SecurityException e) {
            return false;
        }
    }
}
