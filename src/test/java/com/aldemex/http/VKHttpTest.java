/*
 * Runs VKHttp's form POST against a JDK HttpServer on loopback. Its /echo context answers with the
 * method, the content type and the decoded "data" field, and /fail answers 500. The asynchronous
 * tests post through a StringCallback and poll the main looper until a callback records an
 * Outcome, then check the success or error path, the status, the body and the thread. The
 * synchronous test executes directly and converts the raw okhttp response.
 */
package com.aldemex.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aldemex.http.callback.StringCallback;
import com.aldemex.http.convert.StringConvert;
import com.aldemex.http.model.Response;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/** The form POST every server call goes through (IbpHttpManager), against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class VKHttpTest {

    private HttpServer server;
    private String baseUrl;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default; baseUrl
        // reads back the port actually bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Echoes the decoded form field "data", with the content type it came with.
        server.createContext("/echo", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The substring assumes the body starts with "data=" and holds that one field only;
            // decoding undoes the form encoding, so an encoded ampersand comes back as "&".
            String data = URLDecoder.decode(form.substring("data=".length()), "UTF-8");
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                    + " " + data).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/fail", exchange -> {
            byte[] body = "oops".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The URL has no trailing slash, so the paths appended to it start with "/".
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void asyncPostSendsTheFormAndAnswersOnTheMainThread() throws Exception {
        Outcome outcome = post(baseUrl + "/echo");

        assertTrue(outcome.success);
        assertTrue(outcome.onMainThread);
        assertEquals(200, outcome.response.code());
        // The value comes back whole, with its non-ASCII text, "&" and "=" intact, which shows
        // they were encoded instead of splitting the form into more fields.
        assertEquals("POST application/x-www-form-urlencoded {\"head\":{},\"body\":\"上海 & 1=1\"}",
                outcome.response.body());
    }

    @Test
    public void aServerErrorGoesToOnErrorWithAnException() throws Exception {
        Outcome outcome = post(baseUrl + "/fail");

        assertTrue(!outcome.success);
        assertEquals(500, outcome.response.code());
        // On a 5xx, the callback gets a null body although the server sent "oops", and the error
        // is carried as an exception whose message mentions 5xx.
        assertNull(outcome.response.body());
        assertTrue(outcome.response.getException().getMessage().contains("5xx"));
    }

    @Test
    public void syncPostReturnsTheResponse() throws Throwable {
        okhttp3.Response response = VKHttp.<String>post(baseUrl + "/echo").params("data", "x").execute();

        // The raw okhttp response is turned into a string by the same converter that
        // StringCallback uses.
        assertEquals("POST application/x-www-form-urlencoded x", new StringConvert().convertResponse(response));
    }

    private Outcome post(String url) throws InterruptedException {
        AtomicReference<Outcome> result = new AtomicReference<>();
        VKHttp.<String>post(url)
                .params("data", "{\"head\":{},\"body\":\"上海 & 1=1\"}")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        result.set(new Outcome(true, response));
                    }

                    @Override
                    public void onError(Response<String> response) {
                        result.set(new Outcome(false, response));
                    }
                });
        // The wait is capped at 20 s. The callback is posted to the paused main looper, so each 10
        // ms sleep is followed by idle(); without it, the loop would always time out.
        long deadline = System.currentTimeMillis() + 20_000;
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no callback", result.get() != null);
        return result.get();
    }

    private static class Outcome {
        final boolean success;
        final Response<String> response;
        /**
         * This initializer runs when the callback constructs the Outcome, so it records whether
         * the callback ran on the main thread.
         */
        final boolean onMainThread = Looper.myLooper() == Looper.getMainLooper();

        Outcome(boolean success, Response<String> response) {
            this.success = success;
            this.response = response;
        }
    }
}
