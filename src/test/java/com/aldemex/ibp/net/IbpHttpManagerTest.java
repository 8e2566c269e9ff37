/*
 * Sends requests through IbpHttpManager.RequestAsyncManager to a StubServer started for each test,
 * with VKHttp.SERVER_PROPERTY set to the server's base URL, and checks what the callback receives.
 * Each test makes one request with an Outcome as its callback, then blocks in Outcome.await until
 * onSuccess or onError has run. setUp initialises Utils with the Robolectric application before
 * the server starts. tearDown clears the property before stopping the server.
 */
package com.aldemex.ibp.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aldemex.general.util.common.Utils;
import com.aldemex.http.VKHttp;
import com.aldemex.ibp.constant.AppConstant;
import com.aldemex.ibp.main.model.CityProjectListModel;
import com.aldemex.ibp.main.model.CityProjectModel;
import com.aldemex.ibp.main.model.MarketModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ibp.server.StubServer;

/** Requests through IbpHttpManager to the stand-in server, reached through the ibp.server setting. */
@RunWith(RobolectricTestRunner.class)
public class IbpHttpManagerTest {

    /**
     * A new server is started in each setUp; its baseUrl ends in a slash, which the concatenations
     * below rely on.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        server = StubServer.start(0);
        // System properties are visible to the whole JVM, so VKHttp sees this setting without any
        // wiring, and tearDown must clear it again.
        System.setProperty(VKHttp.SERVER_PROPERTY, server.baseUrl());
    }

    @After
    public void tearDown() {
        // Cleared first, so that no later test in this JVM sends its requests to the port of a
        // stopped server.
        System.clearProperty(VKHttp.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void theCityListComesBackAsAParsedModel() {
        Outcome outcome = new Outcome();
        // The constant's host is replaced by the setting's, and that is how this request reaches
        // the StubServer.
        IbpHttpManager.RequestAsyncManager.requestPostNoBody(AppConstant.SERVER_URL.URL_ALL_CITY_PROJECT,
                CityProjectListModel.class, outcome);
        outcome.await();

        assertTrue(outcome.success);
        assertTrue(outcome.model.isSuccess());
        CityProjectListModel body = (CityProjectListModel) outcome.model.getBody();
        assertEquals(4, body.getCityList().size());
        CityProjectModel shanghai = body.getCityList().get(0);
        assertEquals("上海", shanghai.getCityName());
        assertEquals(2, shanghai.getMarketList().size());
        MarketModel market = shanghai.getMarketList().get(0);
        assertEquals("1001", market.getMarketId());
        assertEquals("张江科创园", market.getMarketName());
        // The 1e-6 tolerance absorbs double parsing only; any other coordinate fails.
        assertEquals(31.20354, market.getLatitude(), 1e-6);
        // The server builds its URLs on the host the request reached: the setting's, not api.example.
        assertEquals(server.baseUrl() + "files/market.png", market.getImg());
    }

    @Test
    public void aFailureCodeReachesTheCallerInRes() {
        Outcome outcome = new Outcome();
        // The body is not the envelope the server expects, so the server answers with code 40001
        // in its reply rather than an HTTP error.
        IbpHttpManager.RequestAsyncManager.requestPostString(AppConstant.SERVER_URL.URL_ALL_CITY_PROJECT,
                "not an envelope", CityProjectListModel.class, outcome);
        outcome.await();

        // A reply with a failure code is still a reply: it comes to onSuccess and the caller checks res.
        assertTrue(outcome.success);
        assertFalse(outcome.model.isSuccess());
        assertEquals(40001, outcome.model.getResCode());
        // The code is read through both the shortcut and res itself, so a change to either
        // accessor fails here.
        assertEquals(40001, outcome.model.getRes().getCode());
        assertEquals("参数错误", outcome.model.getResMessage());
        // A failure reply carries no body, so callers must check isSuccess before they cast
        // getBody.
        assertNull(outcome.model.getBody());
    }

    @Test
    public void anHttpsMemberRequestIsSentToTheServerAndItsRefusalReachesOnError() {
        Outcome outcome = new Outcome();
        // No such endpoint on the stand-in: its 404 (not an unknown host) shows the request got there.
        IbpHttpManager.RequestAsyncManager.requestPostNoBody(
                "https://member-api.example/member.api/mbCenterApi/noSuchApi", null, outcome);
        outcome.await();

        assertFalse(outcome.success);
        assertNotNull(outcome.model);
        // -1 marks a request that got no usable reply, unlike the server's own codes such as
        // 40001; the HTTP status appears only in the error message.
        assertEquals(-1, outcome.model.getResCode());
        assertTrue(outcome.model.getErrorMessage(), outcome.model.getErrorMessage().contains("404"));
    }

    @Test
    public void withoutTheSettingTheUrlIsLeftAsGiven() {
        // Cleared inside the test so that the request keeps its own host; tearDown's clear then
        // does nothing.
        System.clearProperty(VKHttp.SERVER_PROPERTY);
        String localhostBase = server.baseUrl().replace("127.0.0.1", "localhost");
        Outcome outcome = new Outcome();
        IbpHttpManager.RequestAsyncManager.requestPostNoBody(localhostBase + "servers.api/homeApi/getCityList",
                CityProjectListModel.class, outcome);
        outcome.await();

        assertTrue(outcome.success);
        CityProjectListModel body = (CityProjectListModel) outcome.model.getBody();
        // The image URL is localhostBase followed by files/market.png: it is built on the host the
        // request named, with no setting involved.
        assertEquals(localhostBase + "files/market.png", body.getCityList().get(0).getMarketList().get(0).getImg());
    }

    /** Records the one callback a request gets; await() runs the main looper until it came. */
    private static class Outcome implements IbpHttpManager.IbpHttpCallback<Object> {
        boolean done;
        /**
         * Only onSuccess sets this, so if it is false after await, onError is the callback that
         * came.
         */
        boolean success;
        ResponseModel<Object> model;

        @Override
        public void onSuccess(ResponseModel<Object> responseModel) {
            done = true;
            success = true;
            model = responseModel;
        }

        @Override
        public void onError(ResponseModel<Object> responseModel) {
            done = true;
            model = responseModel;
        }

        void await() {
            // A wall-clock deadline, because the request goes over a real socket and the paused
            // looper's clock would not bound it.
            long deadline = System.currentTimeMillis() + 15000;
            while (!done) {
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError("no callback within 15 s");
                }
                // Runs the tasks already due on the paused main looper; without this, a callback
                // posted there would never run and the loop would time out.
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    // The short sleep gives the network thread time between idles instead of
                    // spinning.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }
}
