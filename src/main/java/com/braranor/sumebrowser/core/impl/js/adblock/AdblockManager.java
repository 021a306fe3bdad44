/*
 * Decides which web requests are blocked as ads, answers them with empty typed bodies, tallies
 * blocked counts and stored savings, and injects scripts that mark and remove ad elements the user
 * picked. The shared instance must first get a Context through initialize, which creates the
 * private data directory and loads the white-domain list, third-app rules and stored marked ads on
 * a pool thread. initEngine then copies the bundled rule file into that directory if needed and
 * loads it into AdblockEngine. interceptRequest asks the engine about each resource, while
 * injectCleanupScript and markAd run raw-resource scripts using the host-keyed marked-ad map.
 * Counters live in SharedPreferences, and reportSavedData folds the per-session blocked count into
 * IWebSettings.
 */
package com.braranor.sumebrowser.core.impl.js.adblock;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.widget.Toast;

import com.pure.browser.adblock.AdblockEngine;
import com.braranor.commontools.executor.ThreadPoolManager;
import com.braranor.commontools.utils.AssetsUtils;
import com.braranor.commontools.utils.HandlerUtils;
import com.braranor.commontools.utils.StreamUtil;
import com.braranor.sumebrowser.core.R;
import com.braranor.sumebrowser.core.apis.KWebView2;
import com.braranor.sumebrowser.core.db.AdblockMarkAd;
import com.braranor.sumebrowser.core.db.DatabaseManager;
import com.braranor.sumebrowser.core.impl.settings.IWebSettings;
import com.braranor.sumebrowser.core.impl.tab.Tab;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Pattern;

public class AdblockManager {
    /**
     * Created lazily by getInstance; initialize must run on it before any method that reads
     * context, prefs or dataDir.
     */
    private static AdblockManager instance = null;
    /**
     * Body served for blocked URLs whose extension matches imagePattern.
     */
    public static byte[]transparentImage = new byte[]{-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 32, 0, 0, 0, 1, 8, 6, 0, 0, 0, -65, -118, -84, 103, 0, 0, 0, 25, 116, 69, 88, 116, 83, 111, 102, 116, 119, 97, 114, 101, 0, 65, 100, 111, 98, 101, 32, 73, 109, 97, 103, 101, 82, 101, 97, 100, 121, 113, -55, 101, 60, 0, 0, 0, 18, 73, 68, 65, 84, 120, -38, 98, -4, -1, -1, 63, -61, 64, 2, -128, 0, 3, 0, 124, -108, 2, -1, -97, 92, -4, -16, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
    public static String emptyHtml = "<HTML><HEAD></HEAD><BODY></BODY></HTML>";
    public static String emptyJs = "(function(){});";
    public static String emptyXml = new StringBuilder().append("<?xml version=\"1.0\"?>").append("<root></root>").toString();

    /**
     * Flag 2 is Pattern.CASE_INSENSITIVE. Each pattern is anchored to the end of the whole URL, so
     * a URL ending in a query string, such as a.js?v=1, matches none and gets the HTML fallback.
     */
    private static final Pattern jsPattern = Pattern.compile("\\.js$", 2);
    private static final Pattern cssPattern = Pattern.compile("\\.css$", 2);
    private static final Pattern xmlPattern = Pattern.compile("\\.xml$", 2);
    private static final Pattern imagePattern = Pattern.compile("\\.(?:gif|png|jpe?g|bmp|ico)$", 2);
    private static final Pattern htmlPattern = Pattern.compile("\\.html?$", 2);
    private static final Object lock = new Object();

    /**
     * Raw-resource script texts, read on first use and kept in these static fields for later
     * calls.
     */
    private static String markAdScript;
    private static String removeAdScript;
    private Context context;
    private SharedPreferences prefs;
    private String dataDir;

    private final Vector<String> whiteDomains = new Vector<>();
    /**
     * Blocks since the last reportSavedData run. interceptRequest raises it, and the delayed
     * report adds it to the settings total and zeroes it.
     */
    private volatile long blockedCount = 0L;
    /**
     * Substrings that mark a URL as a third-app URL; the whole list is replaced under its own
     * monitor.
     */
    private final Vector<String> thirdAppRules = new Vector<>();
    /**
     * Marked-ad record per exact host, guarded by lock. It is filled at startup from the database
     * and updated by saveMarkAd.
     */
    private final HashMap<String, AdblockMarkAd> markedAds = new HashMap<>();


    public static AdblockManager getInstance() {
        if (instance == null) {
            instance = new AdblockManager();
        }

        return instance;
    }


    private AdblockManager() {

    }

    public void initialize(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences("adblock", Context.MODE_PRIVATE);

        initDataDir();

        // The lists load on a pool thread, so checks made right after initialize may see them
        // empty.
        loadListsAsync();
    }


    public void initEngine() {
        // Runs on a pool thread and reads dataDir and context, so initialize must come first.
        ThreadPoolManager.getInstance().executor(new Runnable() {
            @Override
            public void run() {
                loadAdblockRules();
            }
        });
    }


    public void destroyEngine() {
        AdblockEngine.release();
    }


    public WebResourceResponse interceptRequest(String pageUrl, String resourceUrl) {
        WebResourceResponse response = null;
        // The host is empty for a non-http or malformed page URL, and the engine still receives it
        // together with the full resource URL.
        String pageHost = extractHost(pageUrl);

        if (AdblockEngine.shouldBlock(pageHost, resourceUrl)) {

            String mimeType = "text/html";
            String encodingName = "utf-8";

            // The body is chosen by extension, first match wins: .html/.htm, .js, .css, images,
            // then .xml.
            byte[] theAdByte = null;
            if (htmlPattern.matcher(resourceUrl).find()) {
                theAdByte = emptyHtml.getBytes();
            } else if (jsPattern.matcher(resourceUrl).find()) {
                mimeType = "application/javascript";
                encodingName = "utf-8";
                theAdByte = emptyJs.getBytes();
            } else if (cssPattern.matcher(resourceUrl).find()) {
                mimeType = "text/css";
                encodingName = "utf-8";
            } else if (imagePattern.matcher(resourceUrl).find()) {
                mimeType = "image/gif";
                encodingName = "";
                theAdByte = transparentImage;
            } else if (xmlPattern.matcher(resourceUrl).find()) {
                mimeType = "text/xml";
                encodingName = "utf-8";
                theAdByte = emptyXml.getBytes();
            }

            // Types that set no body, and URLs matching no pattern, get the empty HTML bytes. The
            // MIME type stays whatever the branch set, text/html by default.
            if (theAdByte == null) {
                theAdByte = emptyHtml.getBytes();
            }

            blockedCount++;
            long saveData = getSaveData();
            long reduceTime = getReduceTime();
            // Each blocked request adds a fixed 10 to both stored counters, so three blocks raise
            // save_data from 0 to 30.
            saveData = saveData + 10L;
            reduceTime = reduceTime + 10L;
            setSaveData(saveData);
            setReduceTime(reduceTime);

            response = new WebResourceResponse(mimeType, encodingName, new ByteArrayInputStream(theAdByte));
        }

        return response;
    }


    public void injectCleanupScript(KWebView2 webView, String pageUrl) {
        String pageHost = extractHost(pageUrl);

        // Pages on the white-domain list get no cleanup script. Other pages get one only if the
        // user marked ads on that exact host.
        if (!isWhiteDomain(pageHost)) {
            String removeAdScript = buildRemoveScript(pageHost);

            if (!TextUtils.isEmpty(removeAdScript)) {
                webView.evaluateJavascript(removeAdScript, true);
            }
        }
    }


    public void reportSavedData(final IWebSettings settings, final Tab currentTab) {
        if (blockedCount > 0L) {
            // Runs 3000 ms later on the main thread and re-checks the count, because an earlier
            // queued report may already have folded it and set it to 0.
            HandlerUtils.postOnMainThreadDelay(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The toast shows only for a normal page with ad blocking on. Any failure
                        // while building it is ignored, so the count is still saved.
                        if (blockedCount > 0 && settings.isAdBlock() && currentTab != null && !currentTab.isNewTabPage()) {
                            String msg = String.format(context.getString(R.string.setting_this_adblock_number), blockedCount);
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ignored) {

                    }

                    // For example, a settings total of 40 and 5 new blocks store 45, and the
                    // session count then restarts at 0.
                    long totalBlockedCount = settings.getAdBlockCount() + blockedCount;

                    settings.setAdBlockCount(totalBlockedCount);
                    blockedCount = 0;
                }
            }, 3000L);
        }
    }


    /**
     * True when the page host ends with an entry of the white-domain list.
     */
    public boolean isBlockedHost(String pageUrl) {
        String pageHost = extractHost(pageUrl);
        return isWhiteDomain(pageHost);
    }


    public boolean isThirdAppUrl(String url) {
        boolean found = false;

        if (!TextUtils.isEmpty(url)) {
            int size = thirdAppRules.size();
            for (int i = 0; i < size; i++) {
                // Plain substring test against each rule; an empty or null url never matches.
                if (url.contains(thirdAppRules.get(i))) {
                    found = true;
                    break;
                }
            }
        }

        return found;
    }


    private boolean isWhiteDomain(String pageHost) {
        boolean found = false;

        if (!TextUtils.isEmpty(pageHost)) {
            int size = whiteDomains.size();
            for (int i = 0; i < size; i++) {
                // Suffix match, so host m.example.com matches the entry example.com.
                if (pageHost.endsWith(whiteDomains.get(i))) {
                    found = true;
                    break;
                }
            }
        }

        return found;
    }


    public void markAd(final KWebView2 webView, final String host, final String url, final long time) {
        if (markAdScript == null) {
            markAdScript = AssetsUtils.getStringFromRawFile(context, R.raw.markad);
        }

        // The removal call is sent from the callback, so it runs only after the markad script's
        // evaluation has reported back.
        webView.evaluateJavascript(markAdScript, true, new ValueCallback() {
            @Override
            public void onReceiveValue(Object obj) {
                runRemoveScript((String) obj);
            }


            public void runRemoveScript(String result) {
                // host and url are escaped before they go inside double quotes, and time is
                // written as a plain long.
                String removeAdCode = "removeAdElementAndSaveInfo(" + "\"" + escapeJsString(host) + "\"" + "," + "\"" + escapeJsString(url) + "\"" + "," + time + ");";
                webView.evaluateJavascript(removeAdCode, true, null);
            }
        });
    }


    public void saveMarkAd(String hostUrl, String rules) {
        try {
            // The database write comes first. The in-memory map changes only when the write
            // returns a record, which then replaces any earlier one for the host. Exceptions are
            // printed and dropped.
            AdblockMarkAd data = DatabaseManager.getInstance().addAdblockRule(hostUrl, rules);

            if (data != null) {
                synchronized (lock) {
                    if (markedAds.containsKey(hostUrl)) {
                        markedAds.remove(hostUrl);
                        markedAds.put(hostUrl, data);
                    } else {
                        markedAds.put(hostUrl, data);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private String buildRemoveScript(String pageHost) {
        if (!TextUtils.isEmpty(pageHost)) {

            synchronized (lock) {
                AdblockMarkAd markAd = markedAds.get(pageHost);

                if (markAd != null) {
                    if (removeAdScript == null) {
                        removeAdScript = AssetsUtils.getStringFromRawFile(context, R.raw.removemarkad);
                    }

                    StringBuilder removeAd = new StringBuilder();
                    removeAd.append(removeAdScript).append("var loopCount=0; var hasResponse=false;var nextStr;removeMarkedAd('").append(escapeJsString(markAd.getRules())).append("');");

                    return removeAd.toString();
                }
            }
        }

        // Empty when there is no host or no record, and injectCleanupScript then injects nothing.
        return "";
    }


    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }


    private void initDataDir() {
        // getDir returns a File, so the concatenation uses its path string. dataDir always ends
        // with a slash, which the file names appended later rely on.
        dataDir = context.getDir("update", Context.MODE_PRIVATE) + "/adblock/";

        try {
            File dir = new File(dataDir);

            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception ex) {
            //ignored
        }
    }


    private static String extractHost(String pageUrl) {
        String pageHost = "";

        // https also passes the http prefix test. Null input, other schemes and malformed URLs
        // give an empty host.
        if (pageUrl != null && pageUrl.startsWith("http")) {
            try {
                pageHost = new URL(pageUrl).getHost();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        return pageHost;
    }


    private void loadListsAsync() {
        ThreadPoolManager.getInstance().executor(new Runnable() {
            @Override
            public void run() {
                readWhiteDomains();

                Vector<String> tempAppRules = readThirdAppRules();
                // An empty read leaves the previous rules in place instead of clearing them, and
                // the same holds for the marked-ad map below.
                if (!tempAppRules.isEmpty()) {
                    synchronized (thirdAppRules) {
                        thirdAppRules.clear();
                        thirdAppRules.addAll(tempAppRules);
                        tempAppRules.clear();
                    }
                }

                HashMap<String, AdblockMarkAd> tempMarkedAds = loadMarkedAds();

                if (!tempMarkedAds.isEmpty()) {
                    synchronized (lock) {
                        markedAds.clear();
                        markedAds.putAll(tempMarkedAds);
                        tempMarkedAds.clear();
                    }
                }
            }
        });
    }


    private void loadAdblockRules() {
        try {
            String destFilePath = dataDir + "adblockrules.dat";
            File adRules = new File(destFilePath);

            // The bundled rules are copied when the file is missing or smaller than the fixed byte
            // size, and the engine then loads from the copy.
            if (!adRules.exists()) {
                AssetsUtils.copyRawFile(context, R.raw.ume_adblockrules, destFilePath);
            } else if (adRules.length() < 3260838L) {
                adRules.delete();
                AssetsUtils.copyRawFile(context, R.raw.ume_adblockrules, destFilePath);
            }

            AdblockEngine.loadRules(context, destFilePath);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private Vector<String> readThirdAppRules() {
        InputStreamReader ir = null;
        BufferedReader br = null;
        InputStream is = null;
        Vector<String> rawRules = new Vector<>();

        try {
            String fileName = dataDir + "adthirdapprules.dat";
            File fileDB = new File(fileName);

            // A file in the data directory takes precedence over the bundled raw resource.
            if (!fileDB.exists() || !fileDB.isFile()) {
                is = context.getResources().openRawResource(R.raw.adthirdapprules);
            } else {
                is = new FileInputStream(fileDB);
            }

            ir = new InputStreamReader(is);
            br = new BufferedReader(ir);
            String line;
            // Reading stops at the first empty line or at end of file, and lines of two characters
            // or fewer are skipped.
            while (!TextUtils.isEmpty(line = br.readLine())) {
                if (line.length() > 2) {
                    rawRules.add(line);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            StreamUtil.closeQuietly(ir);
            StreamUtil.closeQuietly(br);
            StreamUtil.closeQuietly(is);
        }

        return rawRules;
    }


    private void readWhiteDomains() {
        InputStreamReader ir = null;
        BufferedReader br = null;
        InputStream is = null;

        try {
            String fileName = dataDir + "adwhitedomainrules.dat";
            File fileDB = new File(fileName);

            if (!fileDB.exists() || !fileDB.isFile()) {
                is = context.getResources().openRawResource(R.raw.adwhitedomainrules);
            } else {
                is = new FileInputStream(fileDB);
            }

            ir = new InputStreamReader(is);
            br = new BufferedReader(ir);
            String line;
            // Same format as the third-app file: reading stops at the first empty line, and lines
            // of two characters or fewer are skipped.
            while (!TextUtils.isEmpty(line = br.readLine())) {
                if (line.length() > 2) {
                    whiteDomains.add(line);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            StreamUtil.closeQuietly(ir);
            StreamUtil.closeQuietly(br);
            StreamUtil.closeQuietly(is);
        }
    }


    private HashMap<String, AdblockMarkAd> loadMarkedAds() {
        HashMap<String, AdblockMarkAd> tempMap = new HashMap<>(8);

        try {
            List<AdblockMarkAd> adblockDatas = DatabaseManager.getInstance().getAdblockMarkAds();

            for (AdblockMarkAd data : adblockDatas) {
                // Keyed by host, so a later record with the same host overwrites an earlier one. A
                // database failure yields an empty or partial map.
                tempMap.put(data.getHost(), data);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return tempMap;
    }


    public void clearData() {
        // commit writes synchronously and clears both counters, unlike the setters, which use
        // apply.
        prefs.edit().clear().commit();
    }


    public void setSaveData(long size) {
        // apply updates the in-memory prefs at once, so the next read in interceptRequest already
        // sees the new value.
        prefs.edit().putLong("save_data", size).apply();
    }


    public long getSaveData() {
        return prefs.getLong("save_data", 0L);
    }


    public void setReduceTime(long number) {
        prefs.edit().putLong("reduce_time", number).apply();
    }


    public long getReduceTime() {
        return prefs.getLong("reduce_time", 0L);
    }
}
