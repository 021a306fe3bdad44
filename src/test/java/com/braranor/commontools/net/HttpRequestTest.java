/*
 * Exercises HttpRequest against a local HttpServer bound to a free loopback port. The server
 * records each request as one string in seen. It answers /file.bin with a fixed 5000-byte pattern,
 * /missing with a 404, and any other path by echoing the request body after "answer:". Result
 * stores the callback outcome, and await pumps the main looper until the callback fires, then
 * asserts that it ran on the main thread. The tests cover GET, POST and download success, query
 * and form encoding with null values, 404 reporting, a refused connection, and a download into a
 * missing folder.
 */
package com.braranor.commontools.net;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpRequestTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private String base;
    /**
     * The list is synchronized because the server's handler thread adds entries while the test
     * thread reads them.
     */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
    private static final byte[] FILE_BYTES = new byte[5000];

    static {
        // Each byte is i*7 truncated to a byte (for example, i=40 gives 280, stored as 24), so the
        // content varies across all 5000 bytes and a partial or shifted copy would not match.
        for (int i = 0; i < FILE_BYTES.length; i++) FILE_BYTES[i] = (byte) (i * 7);
    }

    /** Records each call as "METHOD uri|header|body" and answers by path. */
    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back into base after the server
        // starts.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                // getFirst returns null when no X-Token header was sent, and that shows as "null"
                // in the record.
                seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + "|"
                        + ex.getRequestHeaders().getFirst("X-Token") + "|" + body);
                String path = ex.getRequestURI().getPath();
                byte[] out;
                int code = 200;
                if (path.equals("/file.bin")) {
                    out = FILE_BYTES;
                } else if (path.equals("/missing")) {
                    code = 404;
                    out = "gone".getBytes(StandardCharsets.UTF_8);
                } else {
                    out = ("answer:" + body).getBytes(StandardCharsets.UTF_8);
                }
                // Sending the exact length before writing the body gives the client a fixed-length
                // response.
                ex.sendResponseHeaders(code, out.length);
                OutputStream os = ex.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    /** Collects the callback result and the thread it ran on. */
    static class Result implements StringCallback {
        /**
         * These fields are volatile so that writes made in the callback are seen by the polling
         * loop in await, whichever thread ran the callback.
         */
        volatile String value;
        volatile Thread thread;
        volatile boolean done;

        @Override
        public void onSuccess(String result) {
            value = "ok:" + result;
            thread = Thread.currentThread();
            // done is set last, so once await sees it, value and thread are already filled in.
            done = true;
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            value = "fail:" + errCode + ":" + errMsg;
            thread = Thread.currentThread();
            done = true;
        }
    }

    private static String await(Result r) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!r.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no callback", r.done);
        // Both success and failure must be delivered on the main looper's thread, not on the
        // thread that did the network work.
        assertSame(Looper.getMainLooper().getThread(), r.thread);
        return r.value;
    }

    @Test
    public void getPostAndDownloadAgainstLoopbackServer() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("q", "a b&c");
        // A null value must still send its key, with an empty value.
        params.put("empty", null);
        Result get = new Result();
        HttpRequest.getInstance().getForString(base + "/search", params, get);
        assertEquals("ok:answer:", await(get));
        // The record shows the space encoded as + and & as %26 in the query, the null value as
        // empty, no X-Token header, and an empty body.
        assertEquals("GET /search?q=a+b%26c&empty=|null|", seen.get(0));

        Map<String, String> headers = Collections.singletonMap("X-Token", "t1");
        Map<String, String> form = new LinkedHashMap<>();
        form.put("name", "x y");
        form.put("none", null);
        Result post = new Result();
        HttpRequest.getInstance().postForString(base + "/feedback", headers, form, post);
        // Form bodies encode the space as %20, unlike the + used in the query string above.
        assertEquals("ok:answer:name=x%20y&none=", await(post));
        assertEquals("POST /feedback|t1|name=x%20y&none=", seen.get(1));

        File dir = tmp.newFolder("dl");
        Result download = new Result();
        HttpRequest.getInstance().downloadFileAsyn(base + "/file.bin", dir.getPath(), "f.bin", download);
        File file = new File(dir, "f.bin");
        // On success, the download reports the absolute path of the file it wrote.
        assertEquals("ok:" + file.getAbsolutePath(), await(download));
        assertArrayEquals(FILE_BYTES, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void failuresReportHttpStatusOrMinusOne() throws Exception {
        Result notFound = new Result();
        HttpRequest.getInstance().getForString(base + "/missing", notFound);
        // A 404 reports the status code and the reason phrase, not the response body "gone".
        assertEquals("fail:404:Not Found", await(notFound));

        Result postNotFound = new Result();
        HttpRequest.getInstance().postForString(base + "/missing", postNotFound);
        assertEquals("fail:404:Not Found", await(postNotFound));

        File kept = tmp.newFile("kept.bin");
        Files.write(kept.toPath(), FILE_BYTES);
        Result downloadNotFound = new Result();
        HttpRequest.getInstance().downloadFileAsyn(base + "/missing", tmp.getRoot().getPath(), "kept.bin", downloadNotFound);
        assertEquals("fail:404:Not Found", await(downloadNotFound));
        // kept.bin still holds its original bytes after the failed download, so a 404 body does
        // not replace the target file.
        assertArrayEquals(FILE_BYTES, Files.readAllBytes(kept.toPath()));

        int closedPort;
        // Binding a socket and then closing it yields a port nothing listens on, so the request
        // that follows is refused.
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = s.getLocalPort();
        }
        Result refused = new Result();
        HttpRequest.getInstance().getForString("http://127.0.0.1:" + closedPort + "/x", refused);
        // A failure with no HTTP response reports -1 as the code.
        assertTrue(await(refused), refused.value.startsWith("fail:-1:"));

        Result badDir = new Result();
        HttpRequest.getInstance().downloadFileAsyn(base + "/file.bin",
                new File(tmp.getRoot(), "no/such/dir").getPath(), "f.bin", badDir);
        // Here the response is 200 but the file can't be written into a missing folder, so the
        // failure carries the status 200.
        assertTrue(await(badDir), badDir.value.startsWith("fail:200:"));
    }
}
