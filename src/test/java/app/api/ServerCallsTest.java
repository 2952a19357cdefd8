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

import com.android.volley.Response;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.api.request.AuthInfoRequest;
import app.api.request.EncryptKeyRequest;
import app.api.request.LatestVersionRequest;
import app.api.request.QcmLogoutRequest;
import app.api.request.SanpouInviteListRequest;
import app.api.request.SanpouInviteStaffRequest;
import app.api.request.StampCpnRequest;
import app.api.request.TokenRegisterRequest;
import app.api.request.UserAttributeRequest;
import app.http.BasicAuthHandler;
import app.http.BearerAuthHandler;
import app.http.HttpClientHolder;
import app.http.PlainHandler;
import app.net.RequestExecutor;
import app.network.ResponseCallback;
import banner.BannerRequest;
import io.repro.android.Repro;
import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.bean.BarcodeUrlBean;
import jp.co.quaroro.scout.bean.LatestAppVersionBean;
import jp.co.quaroro.scout.bean.QcmBean;
import jp.co.quaroro.scout.bean.ResultBean;
import jp.co.quaroro.scout.bean.ResultTCpnCntBean;
import jp.co.quaroro.scout.bean.SanpouInviteStaffBean;
import jp.co.quaroro.scout.bean.SanpouInviteStaffResultBean;
import jp.co.quaroro.scout.bean.StampStatusBean;
import jp.co.quaroro.scout.bean.UserAttributeBean;
import jp.co.quaroro.scout.bean.UserBaseBean;
import scout.db.ScoutDatabase;
import stubserver.StubApiServer;
import util.JsonMapper;

/** J46: each API family through its request class, handler and callback against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

    private Context ctx;
    private StubApiServer server;

    /** Keeps what the executor hands to the callback. */
    static final class Got implements ResponseCallback {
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
    public void setUp() throws IOException {
        ctx = RuntimeEnvironment.getApplication();
        server = StubApiServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Got send(RequestExecutor exe, ApiRequest req, ResponseCallback cb) throws Exception {
        Got got = cb instanceof Got ? (Got) cb : null;
        req.setCallback(cb);
        exe.execute(new ApiRequest[] {req});
        exe.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return got;
    }

    private static Got send(ApiRequest req) throws Exception {
        Got got = send(new PlainHandler(RuntimeEnvironment.getApplication()), req, new Got());
        assertTrue(got.called);
        return got;
    }

    /** regUserMgrId as SplashSessionManager sends it: returns the new customer number. */
    private String register(String uuid) throws Exception {
        EncryptKeyRequest req = new EncryptKeyRequest(ctx, uuid);
        new PlainHandler(ctx).execute(req);
        assertEquals(200, req.getStatusCode());
        return JsonMapper.fromJson((String) req.getResponse(), ResultBean.class).getResult();
    }

    @Test
    public void registeredUserIsActivatedWithItsDeviceToken() throws Exception {
        String id = register("uuid-1");
        assertEquals("uuid-1", server.user(id).uuid);

        UserBaseBean base = new UserBaseBean();
        base.setCstNo(id);
        base.setUuid("uuid-1");
        base.setDevTkn("dev-9");
        EncryptKeyRequest acti = new EncryptKeyRequest(ctx, base);
        new PlainHandler(ctx).execute(acti);
        ResultBean result = (ResultBean) acti.getResponse();
        assertTrue(result.isSuccess() && result.isResultOk());
        assertEquals("dev-9", server.user(id).pushNotiDevId);

        base.setUuid("other");
        EncryptKeyRequest wrong = new EncryptKeyRequest(ctx, base);
        new PlainHandler(ctx).execute(wrong);
        assertFalse(((ResultBean) wrong.getResponse()).isSuccess());
    }

    @Test
    public void stampsAndStampCouponsComeFromTheStoredUser() throws Exception {
        String id = register("uuid-2");
        StampStatusBean first = (StampStatusBean) send(new SanpouInviteListRequest(ctx, id, "uuid-2", 1)).data;
        StampStatusBean again = (StampStatusBean) send(new SanpouInviteListRequest(ctx, id, "uuid-2", 1)).data;
        assertEquals("1", first.getStampStatus());
        assertEquals(1, first.getStampCnt());
        assertEquals("0", again.getStampStatus());
        assertEquals(1, again.getStampCnt());

        assertEquals("0", ((ResultBean) send(new LatestVersionRequest(ctx, id, "uuid-2")).data).getResult());
        server.user(id).stampCpnCnt = 2;
        server.user(id).stampCpnPeriod = "20270131";
        assertEquals("1", ((ResultBean) send(new LatestVersionRequest(ctx, id, "uuid-2")).data).getResult());

        Constructor<?> c = Class.forName("app.support2.StampProfileCallback").getDeclaredConstructor();
        c.setAccessible(true);
        send(new PlainHandler(ctx), new StampCpnRequest(ctx, id, "uuid-2", 1), (ResponseCallback) c.newInstance());
        assertEquals(2, Repro.getUserProfile().get("獲得スタンプクーポン数"));
        assertEquals("20270131", Repro.getUserProfile().get("スタンプクーポン有効期限"));
    }

    @Test
    public void tokenIsStoredAndCountsComeFromStoredRows() throws Exception {
        String id = register("uuid-3");
        assertTrue(((ResultBean) send(new TokenRegisterRequest(ctx, id, "uuid-3", "tok-1")).data).isResultOk());
        assertEquals("tok-1", server.user(id).token);

        server.addMessage("m1", "20260101000000", "20260201000000", false);
        server.addMessage("m2", "20261201000000", "20270101000000", false);
        server.addMessage("e1", "20261201000000", "20270101000000", true);
        ResultTCpnCntBean cnt = (ResultTCpnCntBean) send(new TokenRegisterRequest(ctx, "getMTNewCnt", id, "uuid-3", "20260601000000")).data;
        assertEquals("00", cnt.getStatusCode());
        assertEquals("1", cnt.getCouponCount());
        assertEquals("2", ((ResultTCpnCntBean) send(new TokenRegisterRequest(ctx, "getMTNewCnt", id, "uuid-3", "")).data).getCouponCount());

        String raw = (String) send(new UserAttributeRequest(ctx, id, "uuid-3", "20260601000000", 2)).data;
        JSONArray list = new JSONObject(new JSONArray(raw).get(0).toString()).getJSONArray("newMessList");
        assertEquals(2, list.length());
    }

    @Test
    public void bearerCallsUseTheTokenGetAuthInfoStored() throws Exception {
        String id = register("uuid-5");
        UserBaseBean base = new UserBaseBean();
        base.setCstNo(id);
        base.setUuid("uuid-5");
        SanpouInviteStaffRequest info = new SanpouInviteStaffRequest(ctx, base, "13", "19900415", "2", 1, "1");
        new PlainHandler(ctx).executeSync(info);
        assertTrue(((ResultBean) info.getResult()).isResultOk());

        Got refused = send(new BearerAuthHandler(ctx), new UserAttributeRequest(ctx, id, "uuid-5"), new Got());
        assertEquals(401, refused.status);
        assertNull(refused.data);

        ScoutDatabase db = new ScoutDatabase(ctx);
        Constructor<?> c = Class.forName("app.support2.AuthTokenCallback").getDeclaredConstructor(ScoutDatabase.class, String.class);
        c.setAccessible(true);
        send(new PlainHandler(ctx), new AuthInfoRequest(ctx, id, "uuid-5"), (ResponseCallback) c.newInstance(db, id));
        assertEquals(server.user(id).accessToken, db.getAuthInfo().getAccessToken());

        UserAttributeBean attr = (UserAttributeBean) send(new BearerAuthHandler(ctx), new UserAttributeRequest(ctx, id, "uuid-5"), new Got()).data;
        assertEquals("2", attr.getSei());
        assertEquals("04", attr.getBrtMmm());

        server.addInvite("enc-5", "S1", "Sato");
        SanpouInviteStaffBean invite = (SanpouInviteStaffBean) send(new BearerAuthHandler(ctx), new SanpouInviteListRequest(ctx, "enc-5", "oldest", 0), new Got()).data;
        assertEquals("OK", invite.getReturnCode());
        assertEquals("S1", invite.getStaffId());
        SanpouInviteStaffResultBean admit = (SanpouInviteStaffResultBean) send(new BearerAuthHandler(ctx), new SanpouInviteStaffRequest(ctx, "enc-5", "S1"), new Got()).data;
        assertEquals("0", admit.getInviteResult());
        assertNull(((SanpouInviteStaffBean) send(new BearerAuthHandler(ctx), new SanpouInviteListRequest(ctx, "enc-5", "oldest", 0), new Got()).data).getStaffId());
    }

    @Test
    public void barcodeUrlAndLatestVersion() throws Exception {
        String id = register("uuid-4");
        server.addProduct("4901234567894", "P100");
        BarcodeUrlBean known = (BarcodeUrlBean) send(new UserAttributeRequest(ctx, id, "uuid-4", "4901234567894", 0)).data;
        assertEquals("1000", known.getMessageCode());
        assertTrue(known.getUrl().contains("P100"));
        assertEquals("2000", ((BarcodeUrlBean) send(new UserAttributeRequest(ctx, id, "uuid-4", "0000", 0)).data).getMessageCode());

        server.setLatestVersion("2.3.0", 23, 26);
        LatestAppVersionBean version = (LatestAppVersionBean) send(new LatestVersionRequest(ctx)).data;
        assertEquals("2.3.0", version.getVersionName());
        assertEquals(26, version.getMinSdkVersion());
    }

    @Test
    public void qcmLogoutGoesThroughBasicAuth() throws Exception {
        Got got = send(new BasicAuthHandler(ctx), new QcmLogoutRequest(ctx, "no-such-jwt"), new Got());
        assertEquals(200, got.status);
        assertFalse(((QcmBean) got.data).getIsSuccess());
        assertEquals("not logged in", ((QcmBean) got.data).getMessage());
    }

    @Test
    public void bannerJsonArrivesThroughVolley() throws Exception {
        server.addBanner("sale", "http://localhost:18765/img/sale.png", "http://localhost:18765/web/?page=sale");
        List<JSONObject> got = new ArrayList<>();
        Response.ErrorListener onError = e -> fail(String.valueOf(e));
        HttpClientHolder.getInstance().getClient(ctx).add(new BannerRequest(ctx.getString(R.string.bunner_url), got::add, onError));
        for (int i = 0; i < 100 && got.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("sale", got.get(0).getJSONArray("sidemenu_banners").getJSONObject(0).getString("name"));
    }

    @Test
    public void errorsReachTheCallbackWithoutData() throws Exception {
        // a non-200 status
        String id = register("uuid-6");
        Got bad = send(new TokenRegisterRequest(ctx, "noSuchMethod", id, "uuid-6", ""));
        assertEquals(400, bad.status);
        assertNull(bad.data);

        // no network: nothing is sent
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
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
            assertNull(version.data);
            assertNull(send(new TokenRegisterRequest(ctx, "x", "y", "tok")).data);
        } finally {
            html.stop(0);
            server = StubApiServer.start();
        }
    }
}
