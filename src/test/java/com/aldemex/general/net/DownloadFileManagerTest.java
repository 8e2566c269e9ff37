/*
 * Robolectric tests that run the DownloadFileManager singleton against an in-process HTTP server
 * on the loopback interface. setUp serves two seeded random payloads and one path that returns
 * 404. Each test queues downloads into the app's files directory and waits on a Recorder, a
 * FileCallback that collects progress pairs and signals completion through a latch. The tests
 * check the written bytes, that progress rises up to the full length, that a missing file is
 * reported as an error, and, by reading /proc/self/fd, that a finished file is not left open.
 */
package com.aldemex.general.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

/** The download queue PublicService hands APK and JS-zip downloads to, against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFileManagerTest {

    private HttpServer server;
    private String baseUrl;
    /**
     * The apk is the larger payload, and it is the one whose individual progress steps are
     * checked.
     */
    private final byte[] apk = new byte[100_000];
    private final byte[] zip = new byte[20_000];

    @Before
    public void setUp() throws Exception {
        // A fixed seed produces the same bytes on every run, so any failure can be reproduced.
        Random random = new Random(7);
        random.nextBytes(apk);
        random.nextBytes(zip);
        // Port 0 lets the OS pick a free port, which is read back below to build baseUrl; the
        // second 0 uses the default backlog.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app.apk", exchange -> send(exchange, apk));
        server.createContext("/dist.zip", exchange -> send(exchange, zip));
        server.createContext("/missing.apk", exchange -> {
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void send(com.sun.net.httpserver.HttpExchange exchange, byte[] body) throws java.io.IOException {
        // A fixed length sets Content-Length, which gives the download a known total for the
        // progress checks.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @After
    public void tearDown() {
        // The server stops with no delay, so its port is freed between tests.
        server.stop(0);
    }

    @Test
    public void queuedFilesAreDownloadedWithProgressAndReportedDone() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File apkFile = new File(dir, "1.apk");
        File zipFile = new File(dir, "2.zip");
        Recorder apkRecorder = new Recorder();
        Recorder zipRecorder = new Recorder();

        DownloadFileManager.getInstance().addDownloadFile(false, baseUrl + "/app.apk", 0, apkFile.getPath(), apkRecorder);
        DownloadFileManager.getInstance().downloadJSZipFile(baseUrl + "/dist.zip", 0, zipFile.getPath(), zipRecorder);

        // Each latch is released by onSuccess or onError, so a timeout means the manager never
        // reported a result.
        assertTrue(apkRecorder.done.await(20, TimeUnit.SECONDS));
        assertTrue(zipRecorder.done.await(20, TimeUnit.SECONDS));
        assertTrue(apkRecorder.succeeded);
        assertTrue(zipRecorder.succeeded);
        assertArrayEquals(apk, Files.readAllBytes(apkFile.toPath()));
        assertArrayEquals(zip, Files.readAllBytes(zipFile.toPath()));

        // Progress rises chunk by chunk against the total and ends at the full length.
        List<long[]> progress = apkRecorder.progress;
        // More than one entry shows that progress was reported during the transfer and not only at
        // its end.
        assertTrue(progress.size() > 1);
        long previous = 0;
        for (long[] p : progress) {
            // Each entry is {completed, total}; the total must equal the served length every time,
            // and the completed count must grow.
            assertEquals(apk.length, p[1]);
            assertTrue(p[0] > previous);
            previous = p[0];
        }
        // The last completed value must equal the full 100,000 bytes.
        assertEquals(apk.length, previous);
    }

    @Test
    public void aDownloadThatFailsIsReportedAsAnError() throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "3.apk");
        Recorder recorder = new Recorder();

        // The server answers this path with 404 and no body.
        DownloadFileManager.getInstance().addDownloadFile(false, baseUrl + "/missing.apk", 0, target.getPath(), recorder);

        assertTrue(recorder.done.await(20, TimeUnit.SECONDS));
        assertFalse(recorder.succeeded);
        // A failure must carry an exception, not just skip onSuccess.
        assertNotNull(recorder.error);
    }

    @Test
    public void aFinishedDownloadLeavesItsFileClosed() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File apkFile = new File(dir, "4.apk");
        Recorder apkRecorder = new Recorder();
        Recorder zipRecorder = new Recorder();

        // the queue runs one download after the other: when the second is done, the first has ended
        DownloadFileManager.getInstance().addDownloadFile(false, baseUrl + "/app.apk", 0, apkFile.getPath(), apkRecorder);
        DownloadFileManager.getInstance().addDownloadFile(false, baseUrl + "/dist.zip", 0, new File(dir, "5.zip").getPath(), zipRecorder);

        assertTrue(zipRecorder.done.await(20, TimeUnit.SECONDS));
        assertTrue(apkRecorder.succeeded);
        // toRealPath resolves any symlinks in the files-directory path, because the links in /proc
        // point at resolved paths.
        assertFalse("the downloaded file is still open", openFiles().contains(apkFile.toPath().toRealPath()));
    }

    /** The files this process holds open (Linux). */
    private static List<Path> openFiles() throws IOException {
        List<Path> open = new ArrayList<>();
        // Each entry in /proc/self/fd is a symbolic link to the file behind one open descriptor of
        // this process.
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    open.add(Files.readSymbolicLink(fd));
                } catch (IOException closedMeanwhile) {
                    // gone since the listing
                }
            }
        }
        return open;
    }

    private static class Recorder implements FileCallback {
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Progress and results may arrive on a download thread while the test thread reads them,
         * which is why a copy-on-write list and volatile fields are used.
         */
        final List<long[]> progress = new CopyOnWriteArrayList<>();
        volatile boolean succeeded;
        volatile Exception error;

        @Override
        public boolean onError(int reqCode, int responseCode, Exception exception) {
            error = exception;
            done.countDown();
            return false;
        }

        @Override
        public void downloadProgress(long completeLength, long contentLength) {
            progress.add(new long[]{completeLength, contentLength});
        }

        @Override
        public void onSuccess(Response response) {
            succeeded = true;
            done.countDown();
        }
    }
}
