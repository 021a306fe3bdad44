// Stand-in for the native ad-block engine (com.pure.browser.adblock), which cannot be had: it blocks by the rule file it is given.
package com.pure.browser.adblock;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Stand-in for the native ad-block engine (com.pure.browser.adblock), which is not available.
 * It loads a filter list in the common Adblock Plus request syntax and answers shouldBlock from
 * it: "||host^" anchors a domain and its subdomains, "|" anchors the start or end of the url,
 * "*" matches anything, "^" a separator character, "@@" marks an exception, and the options
 * "$third-party" and "$domain=a.com|~b.com" limit where a rule applies. Comments ("!"), the
 * "[Adblock ...]" header and element-hiding rules ("##") are skipped.
 */
public class AdblockEngine {

    private static final class Rule {
        Pattern pattern;
        boolean exception;
        boolean thirdPartyOnly;
        List<String> includeDomains = new ArrayList<String>();
        List<String> excludeDomains = new ArrayList<String>();
    }

    private static final Object lock = new Object();
    private static List<Rule> blockRules = new ArrayList<Rule>();
    private static List<Rule> exceptionRules = new ArrayList<Rule>();

    /**
     * Replaces the loaded rules with those of the file; a file that cannot be read leaves no rules.
     */
    public static void loadRules(Context context, String path) {
        List<Rule> blocks = new ArrayList<Rule>();
        List<Rule> exceptions = new ArrayList<Rule>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                Rule rule = parse(line.trim());
                if (rule != null) {
                    (rule.exception ? exceptions : blocks).add(rule);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        synchronized (lock) {
            blockRules = blocks;
            exceptionRules = exceptions;
        }
    }

    /**
     * @param pageHost host of the page that makes the request
     * @param url      the requested url
     */
    public static boolean shouldBlock(String pageHost, String url) {
        if (url == null) {
            return false;
        }
        String host = hostOf(url);
        String page = pageHost == null ? "" : pageHost.toLowerCase(Locale.US);
        boolean thirdParty = page.isEmpty() || !sameSite(host, page);
        List<Rule> blocks;
        List<Rule> exceptions;
        synchronized (lock) {
            blocks = blockRules;
            exceptions = exceptionRules;
        }
        if (!matchesAny(blocks, url, page, thirdParty)) {
            return false;
        }
        return !matchesAny(exceptions, url, page, thirdParty);
    }

    public static void release() {
        synchronized (lock) {
            blockRules = new ArrayList<Rule>();
            exceptionRules = new ArrayList<Rule>();
        }
    }

    private static boolean matchesAny(List<Rule> rules, String url, String pageHost, boolean thirdParty) {
        for (Rule rule : rules) {
            if (rule.thirdPartyOnly && !thirdParty) {
                continue;
            }
            if (!rule.includeDomains.isEmpty() && !onDomain(pageHost, rule.includeDomains)) {
                continue;
            }
            if (onDomain(pageHost, rule.excludeDomains)) {
                continue;
            }
            if (rule.pattern.matcher(url).find()) {
                return true;
            }
        }
        return false;
    }

    private static Rule parse(String line) {
        if (line.isEmpty() || line.startsWith("!") || line.startsWith("[") || line.contains("##")
                || line.contains("#@#")) {
            return null;
        }
        Rule rule = new Rule();
        if (line.startsWith("@@")) {
            rule.exception = true;
            line = line.substring(2);
        }
        int dollar = line.lastIndexOf('$');
        if (dollar >= 0) {
            for (String option : line.substring(dollar + 1).split(",")) {
                if (option.equals("third-party")) {
                    rule.thirdPartyOnly = true;
                } else if (option.startsWith("domain=")) {
                    for (String domain : option.substring(7).split("\\|")) {
                        if (domain.startsWith("~")) {
                            rule.excludeDomains.add(domain.substring(1).toLowerCase(Locale.US));
                        } else if (!domain.isEmpty()) {
                            rule.includeDomains.add(domain.toLowerCase(Locale.US));
                        }
                    }
                }
            }
            line = line.substring(0, dollar);
        }
        if (line.isEmpty()) {
            return null;
        }
        rule.pattern = Pattern.compile(toRegex(line), Pattern.CASE_INSENSITIVE);
        return rule;
    }

    private static String toRegex(String filter) {
        StringBuilder regex = new StringBuilder();
        int start = 0;
        int end = filter.length();
        if (filter.startsWith("||")) {
            regex.append("^[a-z][a-z0-9+.-]*://([^/?#]*\\.)?");
            start = 2;
        } else if (filter.startsWith("|")) {
            regex.append('^');
            start = 1;
        }
        boolean endAnchor = end > start && filter.charAt(end - 1) == '|';
        if (endAnchor) {
            end--;
        }
        for (int i = start; i < end; i++) {
            char c = filter.charAt(i);
            if (c == '*') {
                regex.append(".*");
            } else if (c == '^') {
                regex.append("(?:[^a-zA-Z0-9_.%-]|$)");
            } else if ("\\.+?()[]{}|$".indexOf(c) >= 0) {
                regex.append('\\').append(c);
            } else {
                regex.append(c);
            }
        }
        if (endAnchor) {
            regex.append('$');
        }
        return regex.toString();
    }

    private static String hostOf(String url) {
        try {
            String host = new URI(url).getHost();
            return host == null ? "" : host.toLowerCase(Locale.US);
        } catch (Exception e) {
            return "";
        }
    }

    private static boolean onDomain(String host, List<String> domains) {
        for (String domain : domains) {
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same site when one host is the other or a subdomain of it, e.g. img.example.com on
     * www.example.com shares "example.com".
     */
    private static boolean sameSite(String host, String pageHost) {
        return baseDomain(host).equals(baseDomain(pageHost));
    }

    private static String baseDomain(String host) {
        String[] parts = host.split("\\.");
        if (parts.length <= 2) {
            return host;
        }
        return parts[parts.length - 2] + "." + parts[parts.length - 1];
    }
}
