package com.braranor.commontools.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Tells URLs from search words and normalises them.
 * A valid URL is an http(s)/ftp/file URL, or a bare host (domain with an alphabetic top-level
 * label, IPv4 address or localhost) with optional port, path, query and fragment. Text with inner
 * spaces and other schemes (tel:, market://, intent:, javascript:) are not valid.
 */
public class URLUtils {

    private static final String[] WEB_SCHEMES = {"http://", "https://", "ftp://"};

    /** Second-level labels under which the registrable domain has three labels (bbc.co.uk). */
    private static final String[] SECOND_LEVEL = {"co", "com", "net", "org", "gov", "edu", "ac", "gob", "or", "ne"};

    public static boolean isValidUrl(String url) {
        if (url == null) {
            return false;
        }
        String s = url.trim();
        if (s.isEmpty() || containsWhitespace(s)) {
            return false;
        }
        String lower = s.toLowerCase(Locale.ROOT);
        // file URLs pass with any non-empty rest; their host is not checked.
        if (lower.startsWith("file://")) {
            return lower.length() > "file://".length();
        }
        String rest = s;
        int schemeEnd = lower.indexOf("://");
        if (schemeEnd >= 0) {
            boolean web = false;
            for (String scheme : WEB_SCHEMES) {
                if (lower.startsWith(scheme)) {
                    web = true;
                    break;
                }
            }
            if (!web) {
                return false;
            }
            rest = s.substring(schemeEnd + 3);
        }
        String authority = rest;
        // The authority ends at the first "/", "?" or "#".
        int end = firstIndexOf(rest, "/?#");
        if (end >= 0) {
            authority = rest.substring(0, end);
        }
        // The last "@" separates user info from the host, so with a scheme only the part after it
        // is checked.
        int at = authority.lastIndexOf('@');
        if (at >= 0) {
            if (schemeEnd < 0) {
                // "user@host" without a scheme is an e-mail address, not a page
                return false;
            }
            authority = authority.substring(at + 1);
        }
        String host = authority;
        int colon = authority.lastIndexOf(':');
        if (colon >= 0) {
            String port = authority.substring(colon + 1);
            host = authority.substring(0, colon);
            // The length check comes before parseInt so "99999999999" cannot overflow int. An
            // empty port ("host:") is rejected; the allowed range is 0 to 65535.
            if (port.isEmpty() || port.length() > 5 || !TextUtils.isDigitsOnly(port)
                    || Integer.parseInt(port) > 65535) {
                return false;
            }
        }
        return isValidHost(host);
    }

    /** Puts "http://" in front of a URL that has no scheme; empty for null or blank input. */
    public static String addUrlHeader(String url) {
        if (url == null) {
            return "";
        }
        String s = url.trim();
        if (s.isEmpty()) {
            return s;
        }
        if (hasScheme(s)) {
            return s;
        }
        return "http://" + s;
    }

    public static boolean isHttpOrHttpsUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase(Locale.ROOT);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public static boolean isHttpsUrl(String url) {
        return url != null && url.trim().toLowerCase(Locale.ROOT).startsWith("https://");
    }

    /**
     * The registrable domain of a URL ("news.bbc.co.uk" gives "bbc.co.uk", "www.google.com" gives
     * "google.com"); an IP address comes back whole; empty when there is no host.
     */
    public static String getTopDomainName(String url) {
        String host = getHost(url);
        if (host.isEmpty() || isIpv4(host)) {
            return host;
        }
        String[] labels = host.split("\\.");
        int n = labels.length;
        if (n <= 2) {
            return host;
        }
        int keep = 2;
        if (labels[n - 1].length() == 2 && isSecondLevel(labels[n - 2])) {
            keep = 3;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = n - keep; i < n; i++) {
            if (sb.length() > 0) {
                sb.append('.');
            }
            sb.append(labels[i]);
        }
        return sb.toString();
    }

    /** The site's host as a top site shows it: lower case, without a leading "www.". */
    public static String getTopSiteDomainName(String url) {
        String host = getHost(url);
        if (host.startsWith("www.")) {
            host = host.substring(4);
        }
        return host;
    }

    /** The first letter or digit of a title, upper-cased; empty when it has none. */
    public static String getTitleFirstChar(String title) {
        if (title == null) {
            return "";
        }
        String t = title.trim();
        // Walks by code point so a character outside the BMP is not split into its surrogates; "
        // (hello" gives "H".
        for (int i = 0; i < t.length(); ) {
            int cp = t.codePointAt(i);
            if (Character.isLetterOrDigit(cp)) {
                return new String(Character.toChars(cp)).toUpperCase(Locale.getDefault());
            }
            i += Character.charCount(cp);
        }
        return "";
    }

    /** The first character of the URL's domain ("www.google.com" gives "G"); empty if none. */
    public static String getDomainFirstChar(String url) {
        return getTitleFirstChar(getTopSiteDomainName(url));
    }

    private static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        try {
            // Without a scheme Uri.getHost returns null for "example.com/a", hence the header is
            // added first.
            String host = Uri.parse(addUrlHeader(url)).getHost();
            return host == null ? "" : host.toLowerCase(Locale.ROOT);
        } catch (Exception e) {
            return "";
        }
    }

    private static boolean hasScheme(String s) {
        int colon = s.indexOf(':');
        if (colon <= 0) {
            return false;
        }
        String scheme = s.substring(0, colon);
        for (int i = 0; i < scheme.length(); i++) {
            char c = scheme.charAt(i);
            // Scheme characters as in RFC 3986: a letter first, then letters, digits, "+", "-" or
            // ".".
            boolean ok = Character.isLetter(c) || (i > 0 && (Character.isDigit(c) || c == '+' || c == '-' || c == '.'));
            if (!ok) {
                return false;
            }
        }
        if (s.startsWith("//", colon + 1)) {
            return true;
        }
        // "host:port" has digits after the colon; "about:blank", "mailto:x" are schemes
        String after = s.substring(colon + 1);
        int end = firstIndexOf(after, "/?#");
        String port = end >= 0 ? after.substring(0, end) : after;
        // "localhost:8080/a" has "8080" after the colon and so no scheme; "mailto:x" and "foo:" do
        // have one.
        return port.isEmpty() || !TextUtils.isDigitsOnly(port);
    }

    private static boolean isValidHost(String host) {
        if (host.isEmpty()) {
            return false;
        }
        String h = host.toLowerCase(Locale.ROOT);
        // localhost and IPv4 have no alphabetic top-level label, so they are accepted before the
        // label rules.
        if (h.equals("localhost") || isIpv4(h)) {
            return true;
        }
        if (h.endsWith(".")) {
            h = h.substring(0, h.length() - 1);
        }
        // The -1 limit keeps empty labels, so "a..b" and ".a.b" fail the empty-label check below
        // instead of being silently dropped.
        String[] labels = h.split("\\.", -1);
        if (labels.length < 2) {
            return false;
        }
        for (String label : labels) {
            // 63 characters is the DNS label limit. Letters are tested with isLetterOrDigit, so
            // non-ASCII names pass, and "_" is allowed.
            if (label.isEmpty() || label.length() > 63 || label.startsWith("-") || label.endsWith("-")) {
                return false;
            }
            for (int i = 0; i < label.length(); i++) {
                char c = label.charAt(i);
                if (!(Character.isLetterOrDigit(c) || c == '-' || c == '_')) {
                    return false;
                }
            }
        }
        String tld = labels[labels.length - 1];
        // A punycode top-level label contains digits and hyphens, so it skips the letters-only
        // rule.
        if (tld.startsWith("xn--")) {
            return true;
        }
        // Requires at least two letters, so words like "3.14" or "v1.2" are not taken for hosts.
        if (tld.length() < 2) {
            return false;
        }
        for (int i = 0; i < tld.length(); i++) {
            if (!Character.isLetter(tld.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isIpv4(String host) {
        String[] parts = host.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (part.isEmpty() || part.length() > 3 || !TextUtils.isDigitsOnly(part)
                    || Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }

    private static boolean isSecondLevel(String label) {
        for (String s : SECOND_LEVEL) {
            if (s.equals(label)) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsWhitespace(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (Character.isWhitespace(s.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    private static int firstIndexOf(String s, String chars) {
        for (int i = 0; i < s.length(); i++) {
            if (chars.indexOf(s.charAt(i)) >= 0) {
                return i;
            }
        }
        return -1;
    }
}
