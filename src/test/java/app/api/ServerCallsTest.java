/*
 * Drives real server calls from the app's request classes through PlainHandler and
 * BearerAuthHandler against a local stub server, checking what the server recorded, what the app
 * parsed from each reply and how failures reach the callbacks. Each test starts with the static
 * database helper cleared and a freshly started stub server, which tearDown stops again. register
 * creates a customer through the synchronous execute path. send runs the asynchronous path, waits
 * for the executor, then drains the main looper so the callback has run before any assertion.
 * await polls for work that helpers such as CryptoHelper start on their own.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.api.request.EncryptKeyRequest;
import app.api.request.LatestVersionRequest;
import app.api.request.TokenRegisterRequest;
import app.api.request.UserAttributeRequest;
import app.http.BearerAuthHandler;
import app.http.PlainHandler;
import app.net.RequestExecutor;
import app.network.ResponseCallback;
import app.support2.CryptoHelper;
import io.repro.android.Repro;
import jp.co.quaroro.scout.bean.ResultBean;
import jp.co.quaroro.scout.bean.UserAttributeBean;
import scout.db.ScoutDatabase;
import stubserver.StubApiServer;
import util.JsonMapper;

/** J46: server calls through their request classes, handlers and callbacks against the stub server: what the
 * app sent as the server received it, what it made of the reply, and the error paths. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

    private Context ctx;
    private StubApiServer server;

    /** Keeps what the executor hands to the callback. */
    static final class Got implements ResponseCallback {
        /**
         * status and data hold the last onResponse arguments; called tells a callback that never
         * fired apart from one that got status 0 and null data.
         */
        int status;
        Object data;
        boolean called;

        @Override
        public void onResponse(int status, Object data) {
            this.status = status;
            this.data = data;
            this.called = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Clears the static dbHelper by reflection so no helper from an earlier test carries over
        // into this one.
        Field helper = ScoutDatabase.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        ctx = RuntimeEnvironment.getApplication();
        server = StubApiServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Got send(RequestExecutor exe, ApiRequest req, ResponseCallback cb) throws Exception {
        // got is null when the caller passes a callback of another type, so only callers that
        // passed a Got may read the returned value.
        Got got = cb instanceof Got ? (Got) cb : null;
        req.setCallback(cb);
        exe.execute(new ApiRequest[] {req});
        // Blocks for up to ten seconds on the background work; idle() then runs what was posted to
        // the main looper, which is where the callback is delivered.
        exe.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return got;
    }

    /**
     * Uses a fresh Got and asserts that it fired, so every caller receives a filled-in result.
     */
    private static Got send(ApiRequest req) throws Exception {
        Got got = send(new PlainHandler(RuntimeEnvironment.getApplication()), req, new Got());
        assertTrue(got.called);
        return got;
    }

    /** regUserMgrId as SplashSessionManager sends it: returns the new customer number. */
    private String register(String uuid) throws Exception {
        EncryptKeyRequest req = new EncryptKeyRequest(ctx, uuid);
        // The synchronous execute leaves the status code and the raw body on the request itself,
        // and they are read back from there.
        new PlainHandler(ctx).execute(req);
        assertEquals(200, req.getStatusCode());
        // The body is JSON whose result field carries the new customer number.
        return JsonMapper.fromJson((String) req.getResult(), ResultBean.class).getResult();
    }

    /** Polls until a background call and its callback on the main thread are done. */
    private static void await(Callable<Boolean> done) throws Exception {
        // Up to 200 rounds of 50 ms, about ten seconds, idling the main looper each round so
        // posted callbacks run; the last check fails the test with "timed out".
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }

    // The stamp coupons of the reply reach the analytics profile, as a finished shop visit asks for them.
    @Test
    public void stampCouponsOfTheReplyReachTheProfile() throws Exception {
        String id = register("uuid-2");
        server.user(id).stampCpnCnt = 2;
        server.user(id).stampCpnPeriod = "20270131";
        // Resets the analytics state and sets the user, so the profile checked below only holds
        // what trackStamp writes.
        Repro.reset();
        Repro.setUserID(id);
        CryptoHelper.trackStamp(ctx, id, "uuid-2");
        // Waiting on the expiry key shows the reply was handled; both profile values are then
        // compared with what the stub user was given.
        await(() -> Repro.getUserProfile().containsKey("スタンプクーポン有効期限"));
        assertEquals(2, Repro.getUserProfile().get("獲得スタンプクーポン数"));
        assertEquals("20270131", Repro.getUserProfile().get("スタンプクーポン有効期限"));
    }

    // The access token of getAuthInfo is stored, and the Bearer calls send it: the attributes come back parsed.
    @Test
    public void storedAccessTokenIsSentAsBearer() throws Exception {
        String id = register("uuid-5");
        server.user(id).sex = "2";
        ScoutDatabase db = new ScoutDatabase(ctx);
        CryptoHelper.fetchAuthInfo(ctx, id, "uuid-5");
        // fetchAuthInfo stores its result in the background, so this waits until a stored auth
        // record with a token exists.
        await(() -> db.getAuthInfo() != null && db.getAuthInfo().getAccessToken() != null);
        assertEquals(server.user(id).accessToken, db.getAuthInfo().getAccessToken());

        // The Bearer handler sends the stored token; getSei returning the "2" set on the stub user
        // shows the call was accepted and its reply parsed.
        UserAttributeBean attr = (UserAttributeBean) send(new BearerAuthHandler(ctx), new UserAttributeRequest(ctx, id, "uuid-5"), new Got()).data;
        assertEquals("2", attr.getSei());
    }

    @Test
    public void errorsReachTheCallbackWithoutData() throws Exception {
        // a non-200 status
        String id = register("uuid-6");
        // An unknown method name makes the stub answer 400, which the callback gets with no data.
        Got bad = send(new TokenRegisterRequest(ctx, "noSuchMethod", id, "uuid-6", ""));
        assertEquals(400, bad.status);
        assertNull(bad.data);

        // no network: nothing is sent
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
        // With no active network, the synchronous call returns null and the asynchronous one
        // reports -1, both without reaching the server; the saved network info is put back
        // afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(new PlainHandler(ctx).execute(new LatestVersionRequest(ctx)));
        Got offline = send(new LatestVersionRequest(ctx));
        assertEquals(-1, offline.status);
        assertNull(offline.data);
        shadowOf(cm).setActiveNetworkInfo(connected);

        // server down: the sync call throws, the async one reports -1
        server.stop();
        try {
            new PlainHandler(ctx).execute(new LatestVersionRequest(ctx));
            fail();
        } catch (IOException expected) {
        }
        assertEquals(-1, send(new LatestVersionRequest(ctx)).status);

        // a 200 reply that is not JSON
        HttpServer html = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), StubApiServer.PORT), 0);
        html.createContext("/", ex -> {
            byte[] b = "<html>maintenance</html>".getBytes();
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        html.start();
        try {
            Got version = send(new LatestVersionRequest(ctx));
            assertEquals(200, version.status);
            // The status still passes through, but data is null because the body does not parse as
            // JSON.
            assertNull(version.data);
            assertNull(send(new TokenRegisterRequest(ctx, "x", "y", "tok")).data);
        } finally {
            html.stop(0);
            // Restarts the stub so that tearDown has a running server to stop.
            server = StubApiServer.start();
        }
    }
}
