/*
 * Builds the environment every SDK test here runs in. One loopback HTTP server answers the config,
 * localization, content and event requests, system properties point the SDK at it, and the
 * SdkPlusContextProvider is set up as the manifest would. Tests mutate the public config and
 * content objects before starting, since the server serializes them anew on each request. They
 * then start through startLikeBrowser and poll with waitFor, which also runs the main looper.
 * resetStatics clears the SDK's process-wide singletons by reflection at construction, in
 * restartProcess and in close, so no test sees instances left by another.
 */
package com.cyratra.android.plus;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.os.Looper;

import com.cyratra.android.api.TaboolaApi;
import com.cyratra.android.api.TaboolaOnClickListener;
import com.cyratra.android.plus.homeScreenNews.TBHomeScreenNewsManager;
import com.cyratra.android.plus.notification.TBNotificationManager;
import com.cyratra.android.plus.notification.TBNotificationStateReceiver;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test fixture: a loopback server for the config CDN, the analytics endpoints and the content the
 * TaboolaApi stand-in serves (all pointed at it through their settings), the SdkPlusContextProvider
 * started as the manifest does, and the SDK's process-wide state reset around each test.
 */
public class SdkPlusFixture {
    public static final String PUBLISHER = "ume-browser-gp-notification-network";
    /**
     * Its contentConfig maps the categories general and breakingNews to the keys General and
     * Breaking, which are the keys content uses.
     */
    public final JSONObject config;
    public final JSONObject content;
    /**
     * Volatile because tests set it while the server thread reads it; only config.json responses
     * use it.
     */
    public volatile int configStatus = 200;
    /** The loopback server's address, ending in "/". */
    public final String base;
    /** Paths with query of every request, in arrival order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;
    /**
     * Captured before a test or the SDK replaces the process-wide handler, so close can put it
     * back.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    public SdkPlusFixture() throws Exception {
        // Runs first so that singletons left by an earlier test in the same JVM cannot serve this
        // one.
        resetStatics();
        config = new JSONObject("{'_configVersion':'1.2.3',"
                + "'contentConfig':{'taboolaApiConfig':{'apiKey':'test-key'},"
                + "  'placementsMappings':[{'placementName':'notification',"
                + "    'categoryToPlacement':{'general':'General','breakingNews':'Breaking'}}]},"
                + "'notificationsConfig':{'placementName':'notification','applicationName':'News',"
                + "  'refreshIntervalMs':0,'notificationCategories':['general','breakingNews']},"
                + "'homeScreenConfig':{'isHomeScreenFeatureEnabled':true,'refreshIntervalMs':1800000,"
                + "  'maxTriggerCountPerDay':2,'urlToOpen':'https://news.test/home','placementToOpen':'home'}}");
        content = new JSONObject();
        content.put("General", new JSONArray().put(item("g1", "Local team wins")).put(item("g2", "Rain expected")));
        content.put("Breaking", new JSONArray().put(item("b1", "Bridge reopens")));
        // Port 0 lets the system pick a free port on the loopback address; base is built from the
        // port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // With these settings the SDK's config, event and content requests all reach this server.
        System.setProperty("cyratra.config.url", base);
        System.setProperty("cyratra.analytics.url", base);
        System.setProperty("cyratra.amplitude.url", base);
        System.setProperty("cyratra.kibana.url", base + "kibana");
        System.setProperty(TaboolaApi.CONTENT_URL_PROPERTY, base + "content.json");
        // the framework's clock (DateUtils.isToday) starts in 1970 under Robolectric; align it with
        // the real clock the SDK stamps its records with
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Registers and creates the provider under this authority, as Android would for a provider
        // declared in the manifest.
        Robolectric.setupContentProvider(SdkPlusContextProvider.class, "com.mini.web.browser.sdkpluscontextprovider");
    }

    public static JSONObject item(String id, String title) throws Exception {
        return new JSONObject().put("id", id).put("name", "\"" + title + "\"").put("url", "https://news.test/" + id)
                .put("branding", "\"Daily " + id + "\"").put("description", "\"About " + title + "\"")
                .put("created", "\"Mon, 01 Jan 2024 10:00:00 GMT\"").put("origin", "\"organic\"");
    }

    /**
     * Returns the live nested object, so a put on it changes what the next config.json request
     * serves.
     */
    public JSONObject notifications() throws Exception {
        return config.getJSONObject("notificationsConfig");
    }

    public int count(String pathPart) {
        int n = 0;
        // A synchronizedList still needs its lock held while iterating, or a request recorded by
        // the server thread mid-loop could throw ConcurrentModificationException.
        synchronized (requests) {
            for (String r : requests) {
                // This is a plain substring match, so a short part can match more requests than
                // intended; the result is 0 when nothing matches.
                if (r.contains(pathPart)) {
                    n++;
                }
            }
        }
        return n;
    }

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads the body to its end before answering, so it can be recorded together with the
            // request.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            // Each record is the decoded path and query, a space, then the body. A malformed
            // percent escape makes decode throw, and the catch below closes the exchange.
            requests.add(URLDecoder.decode(path + (query == null ? "" : "?" + query), "UTF-8") + " " + body.toString("UTF-8"));
            int status = 200;
            String answer = "";
            // Matched by suffix, so any publisher or version prefix gets the same config. With
            // configStatus set to 404, the config body is still sent with the error status.
            if (path.endsWith("/config.json")) {
                status = configStatus;
                answer = config.toString();
            } else if (path.endsWith("/localization.json")) {
                answer = "{\"languages\":{\"publisher\":{\"default\":\"" + PUBLISHER + "-default\"}}}";
            } else if (path.equals("/content.json")) {
                answer = content.toString();
            } else if (!path.equals("/libtrc/tr5") && !path.equals("/httpapi") && !path.equals("/kibana")) {
                status = 404;
            }
            byte[] bytes = answer.getBytes("UTF-8");
            // A length of -1 tells HttpServer there is no body, which the empty answers need; a
            // positive length must equal the bytes written below.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            // Any failure drops the connection, so the client sees an I/O error instead of a
            // response.
            exchange.close();
        }
    }

    /** Starts the SDK the way the browser's TaboolaNotification.init does, and waits for the retrieved instance. */
    public TaboolaPlus startLikeBrowser(final TaboolaOnClickListener clickListener) {
        final AtomicReference<Object> result = new AtomicReference<>();
        TaboolaPlus.init(PUBLISHER, "u101", new TaboolaPlus.RetrievedListener() {
            @Override
            public void onTaboolaPlusRetrieved(final TaboolaPlus taboolaPlus) {
                // on a device the config callback arrives on the main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        TBNotificationManager notificationManager = taboolaPlus.getNotificationManager();
                        Map<String, String> extraProperties = new HashMap<>();
                        extraProperties.put("allowNonOrganicClickOverride", "true");
                        TaboolaApi.getInstance().setExtraProperties(extraProperties);
                        // Categories are set and the manager enabled before result is set, so the
                        // caller receives the instance only after notifications are switched on.
                        notificationManager.setCategories(Arrays.asList("general", "breakingNews"));
                        notificationManager.enable();
                        TaboolaApi.getInstance().setOnClickListener(clickListener);
                        result.set(taboolaPlus);
                    }
                });
            }
        }, new TaboolaPlus.FailureListener() {
            @Override
            public void onTaboolaPlusRetrieveFailed(Throwable error) {
                result.set(error);
            }
        });
        // A failure stores a Throwable, which is turned into an AssertionError carrying its text.
        // A start that never reports fails inside waitFor after 10 s.
        waitFor(() -> result.get() != null);
        if (!(result.get() instanceof TaboolaPlus)) {
            throw new AssertionError("init failed: " + result.get());
        }
        return (TaboolaPlus) result.get();
    }

    /** The PendingIntent the renderer made for a notification action (its request code). */
    public static PendingIntent action(int requestCode) {
        Context context = RuntimeEnvironment.getApplication();
        // FLAG_NO_CREATE returns the PendingIntent already registered for this request code and
        // receiver, or null when none exists, so calling send() on a missing action throws
        // NullPointerException.
        return PendingIntent.getBroadcast(context, requestCode,
                new Intent(context, TBNotificationStateReceiver.class), PendingIntent.FLAG_NO_CREATE);
    }

    /** Parameters as JobScheduler hands them to a job (SDK 35 constructor). */
    public static JobParameters jobParameters(int jobId, PersistableBundle extras) {
        // Calls the platform's hidden constructor by reflection; the argument types and their
        // order must match that constructor exactly, or no constructor is found.
        return ReflectionHelpers.callConstructor(JobParameters.class,
                ReflectionHelpers.ClassParameter.from(IBinder.class, null),
                ReflectionHelpers.ClassParameter.from(String.class, null),
                ReflectionHelpers.ClassParameter.from(int.class, jobId),
                ReflectionHelpers.ClassParameter.from(PersistableBundle.class, extras),
                ReflectionHelpers.ClassParameter.from(Bundle.class, new Bundle()),
                ReflectionHelpers.ClassParameter.from(ClipData.class, null),
                ReflectionHelpers.ClassParameter.from(int.class, 0),
                ReflectionHelpers.ClassParameter.from(boolean.class, false),
                ReflectionHelpers.ClassParameter.from(boolean.class, false),
                ReflectionHelpers.ClassParameter.from(boolean.class, false),
                ReflectionHelpers.ClassParameter.from(Uri[].class, null),
                ReflectionHelpers.ClassParameter.from(String[].class, null),
                ReflectionHelpers.ClassParameter.from(Network.class, null));
    }

    /** The news notification currently posted, or null. */
    public static Notification shown() {
        NotificationManager system = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The tests also look up 64879717 as the pending job id; the shadow returns null when
        // nothing with this id is posted.
        return shadowOf(system).getNotification(64879717);
    }

    public static String shownTitle() {
        Notification n = shown();
        return n == null ? null : n.extras.getString(Notification.EXTRA_TITLE);
    }

    /** Runs the loopers until the condition holds (background threads answer meanwhile). */
    public static void waitFor(Callable<Boolean> condition) {
        // The 10 s deadline is measured on the monotonic clock, so the SystemClock change made in
        // the constructor does not move it.
        long end = System.nanoTime() + 10_000_000_000L;
        try {
            while (System.nanoTime() < end) {
                // the fake clock moves with real time, so delayed messages (also on
                // background loopers) come due
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                if (condition.call()) {
                    return;
                }
                // The real sleep gives the server and SDK background threads time to answer
                // between checks. waitFor(() -> true) therefore amounts to one 10 ms idle of the
                // main looper.
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Exceptions thrown by the condition, and an interrupt during the sleep, become an
            // AssertionError that ends the test.
            throw new AssertionError(e);
        }
        fail("condition not reached in 10 s");
    }

    /** A new process: the SDK's in-memory state is gone, the stored state stays. */
    public void restartProcess() {
        // Only in-memory statics are cleared; stored preferences and the cached config survive,
        // and re-creating the provider starts the SDK again as at process start.
        resetStatics();
        Robolectric.setupContentProvider(SdkPlusContextProvider.class, "com.mini.web.browser.sdkpluscontextprovider");
    }

    public void close() {
        // the settings keep pointing at this (now closed) loopback port, so events still queued
        // from this test fail locally instead of reaching the default hosts
        server.stop(0);
        // Undoes both a test's replacement handler and any handler the SDK installed.
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        resetStatics();
    }

    private static void resetStatics() {
        // Fields are set by name, so renaming any of them in the SDK makes ReflectionHelpers throw
        // here and fails every test at setup.
        ReflectionHelpers.setStaticField(TaboolaPlus.class, "singleton", null);
        ReflectionHelpers.setStaticField(TaboolaPlus.class, "sdkPlusUncaughtExceptionHandler", null);
        ReflectionHelpers.setStaticField(TaboolaApi.class, "instance", null);
        ReflectionHelpers.setStaticField(TBHomeScreenNewsManager.class, "singleton", null);
        // These receiver timestamps are zeroed so that times left from an earlier test's clicks or
        // paging cannot affect this one.
        for (String field : new String[]{"lastNextMs", "lastPrevMs", "lastItemClickMs"}) {
            ReflectionHelpers.setStaticField(
                    TBNotificationStateReceiver.class, field, 0L);
        }
        try {
            // Loaded by name; a class that cannot be found surfaces as an AssertionError.
            ReflectionHelpers.setStaticField(Class.forName("com.cyratra.android.plus.notification.CdnApiClient"), "cdnApi", null);
            ReflectionHelpers.setStaticField(Class.forName("com.cyratra.android.plus.notification.AmplitudeApiClient"), "amplitudeApi", null);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
