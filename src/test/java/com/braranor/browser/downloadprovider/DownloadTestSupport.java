/*
 * Sets up the download stack on the Robolectric application and runs a loopback HTTP server that
 * serves a generated payload. The server can honour or ignore Range headers, and can fail, slow
 * down or cut responses on demand. Tests flip its volatile switches from the test thread while
 * server threads read them, and read back the request log it keeps. setUp must run before anything
 * touches the download singletons. tearDown stops the service and waits for worker threads before
 * closing the server.
 */
package com.braranor.browser.downloadprovider;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.downloadprovider.dao.EDownloadInfo;
import com.braranor.browser.downloadprovider.files.DownloadLauncher;
import com.braranor.browser.downloadprovider.files.DownloadUtils;
import com.braranor.browser.downloadprovider.notify.DownloadNotification;
import com.braranor.commontools.utils.SdCardUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** The app's download set-up as UmeApplication does it, plus a loopback file server. */
class DownloadTestSupport {
    /** Server behaviour, switchable while a test runs. */
    volatile boolean ranges = true, chunked = false;
    volatile String type = "application/pdf";
    /**
     * A status other than 200 replies with no body. dropAfter is the payload offset at which the
     * body is cut, or -1 for never. slowMillis is the pause after each 4096-byte chunk.
     */
    volatile int status = 200, dropAfter = -1, slowMillis = 0;
    /**
     * Runs on the server thread just before a cut, so a test can change state at that moment, such
     * as lifting the limit or dropping the network.
     */
    volatile Runnable onDrop;
    /**
     * One entry per request, as Range|Cookie|Referer|User-Agent, with absent headers shown as
     * null. The list is copy-on-write because server threads append while tests read.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();
    byte[] payload;
    HttpServer server;
    Application app;
    /**
     * Created once by startService and destroyed in tearDown.
     */
    ServiceController<DownloadService> service;

    void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // process-wide singletons still hold an earlier test's application
        ReflectionHelpers.setStaticField(DataProvider.class, "instance", null);
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DownloadNotification.class, "instance", null);
        ReflectionHelpers.setStaticField(DownloadUtils.class, "connectivityManager", null);
        ReflectionHelpers.setStaticField(DownloadUtils.class, "notificationManagerRef", null);
        ReflectionHelpers.setStaticField(SdCardUtils.class, "BASE_PATH", null);
        // Grants write permission and registers StatFs figures for external storage once the
        // storage state is mounted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // The inits run only after the resets, so the singletons bind to this test's application.
        DataProvider.init(app);
        DownloadLauncher.init(app);
    }

    void tearDown() {
        // the service pauses running rows on destroy; their workers must end before the next
        // test opens a new database under the same row ids
        if (service != null) service.destroy();
        ThreadPoolExecutor workers = ReflectionHelpers.getStaticField(DownloadWorker.class, "threadPool");
        // Waits up to the 30 s limit of waitFor.
        waitFor("workers to stop", () -> workers.getActiveCount() == 0);
        // stop(0) closes the server at once without waiting for open exchanges.
        if (server != null) server.stop(0);
    }

    String serve(int size) throws IOException {
        payload = new byte[size];
        // The byte value depends on position, so a range written at the wrong offset fails
        // assertArrayEquals.
        for (int i = 0; i < size; i++) payload[i] = (byte) (i * 31 + i / 7);
        // Port 0 takes any free port, which is read back to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets parallel range requests be served at the same time.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
    }

    private void handle(HttpExchange ex) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        requests.add(range + "|" + ex.getRequestHeaders().getFirst("Cookie") + "|"
                + ex.getRequestHeaders().getFirst("Referer") + "|" + ex.getRequestHeaders().getFirst("User-Agent"));
        if (status != 200) {
            // A length of -1 sends the headers with no body.
            ex.sendResponseHeaders(status, -1);
            ex.close();
            return;
        }
        int from = 0, to = payload.length - 1;
        if (ranges && range != null) {
            // substring(6) drops "bytes=", and split with -1 keeps a trailing empty part. So
            // bytes=786432- gives an empty end and to stays at the last byte, while bytes=0-1
            // gives from 0 and to 1.
            String[] r = range.substring(6).split("-", -1);
            from = Integer.parseInt(r[0]);
            if (!r[1].isEmpty()) to = Math.min(to, Integer.parseInt(r[1]));
            ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + payload.length);
        }
        if (ranges) ex.getResponseHeaders().add("Accept-Ranges", "bytes");
        ex.getResponseHeaders().add("Content-Type", type);
        // 206 is sent only when a Range was honoured. A length of 0 selects chunked encoding;
        // otherwise the length is exactly to-from+1, e.g. 2 for bytes=0-1.
        ex.sendResponseHeaders(ranges && range != null ? 206 : 200, chunked ? 0 : to - from + 1);
        OutputStream out = ex.getResponseBody();
        try {
            for (int pos = from; pos <= to; pos += 4096) {
                // pos is a payload offset, so a request starting past dropAfter is cut before any
                // byte is sent.
                if (dropAfter >= 0 && pos >= dropAfter) {
                    if (onDrop != null) onDrop.run();
                    throw new IOException("dropped");
                }
                // The last chunk is shortened to end at to: for bytes=0-1 a single 2-byte write.
                out.write(payload, pos, Math.min(4096, to + 1 - pos));
                out.flush();
                if (slowMillis > 0) sleep(slowMillis);
            }
        } catch (IOException e) {
            // closing a fixed-length body early cuts the connection
        }
        ex.close();
    }

    void startService() {
        // Only one service is created per test; create() runs its onCreate.
        if (service == null) service = Robolectric.buildService(DownloadService.class).create();
    }

    static EDownloadInfo row(long id) {
        return DownloadManager.getInstance().getEDownloadInfoDao().load(id);
    }

    static List<EDownloadInfo> rows() {
        return DownloadManager.getInstance().getEDownloadInfoDao().loadAll();
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            // The failure message lists every row as id:status/retry count/retry on/thread_no1.
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what + " " + describe());
            sleep(40);
        }
        // One more idle after the condition holds, so main-thread callbacks it triggered run too.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String describe() {
        StringBuilder b = new StringBuilder();
        for (EDownloadInfo info : rows()) {
            b.append(info.getId()).append(':').append(info.getCurrent_status()).append('/').append(info.getRetry_count())
                    .append('/').append(info.getIs_retry_on()).append('/').append(info.getThread_no1()).append(' ');
        }
        return b.toString();
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
