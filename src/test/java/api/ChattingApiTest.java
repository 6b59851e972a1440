/*
 * Each test runs under Robolectric after setUp has started the backend and created a Facebook-type
 * user. The tests share the app's "AtLast" preferences: saveLoginInfo writes the session there,
 * and later requests take their bearer token from there. The first two tests refresh through
 * ChattingApi.createRequest, the third drives ApiRequest against a local MockWebServer, and the
 * fourth checks the token gate before and after a login is saved.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import backend.BackendServer;
import io.reactivex.rxjava3.core.Observable;
import sa.ApiRequest;
import backend.Store;

import org.json.JSONObject;
import java.net.InetAddress;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's HTTP layer against the backend stand-in, as the splash and the screens call it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChattingApiTest {
    private Context context;
    private Store store;
    private Store.User user;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        store = BackendServer.start().store;
        // The nanoTime suffix gives each setUp a different external id, so users made by earlier
        // runs are not matched.
        user = store.createUser(LoginType.Facebook.code, "fb-" + System.nanoTime(), "token");
        user.username = "Hana";
    }

    /**
     * Builds the refresh-grant form for the token endpoint and blocks for the first emitted
     * result, so the status and the body can be checked directly.
     */
    private ResultData refresh(String refreshToken) {
        ContentValues values = new ContentValues();
        values.put("client_id", "YOUR_CLIENT_ID");
        values.put("channel_type", LoginType.Facebook.code);
        values.put("refresh_token", refreshToken);
        values.put("grant_type", "refresh_token");
        return ChattingApi.Companion.createRequest(context, ApiEndpoint.Token, HttpMethod.POST, values).blockingFirst();
    }

    @Test
    public void sessionRefreshIssuesNewTokensThatAreStoredForLaterCalls() throws Exception {
        // issueTokens returns the access token first and the refresh token second; the last test
        // also uses index 0 as access_token.
        String[] issued = store.issueTokens(user);

        ResultData result = refresh(issued[1]);

        assertEquals(200, result.statusCode);
        JSONObject json = new JSONObject(result.resultData);
        ChattingApi.Companion.saveLoginInfo(context, json, LoginType.Facebook.code);
        SharedPreferences preferences = context.getSharedPreferences("AtLast", Context.MODE_PRIVATE);
        // A successful refresh has to replace the refresh token, so the stored one must differ
        // from the one that was sent.
        assertNotEquals(issued[1], preferences.getString("RefreshToken", null));
        assertEquals(user.seqId, preferences.getInt("UserSeqId", 0));
        assertEquals(LoginType.Facebook.code, preferences.getString("LoginType", null));
        // The stored access token is the bearer of the next call, the user load the splash makes.
        String url = "https://www.dating-service.example:11512/api/v1.0/users/" + user.seqId;
        ResultData profile = Observable.create(new ApiRequest(context, null, HttpMethod.GET, url, BodyFormat.UrlEncoded))
                .blockingFirst();
        assertEquals(200, profile.statusCode);
        assertEquals("Hana", new JSONObject(profile.resultData).getString("username"));
    }

    @Test
    public void refusedRefreshAnswers401WithTheServersMessage() throws Exception {
        // A token the backend never issued is refused with 401, and the body still carries
        // resultmsg.
        ResultData result = refresh("not-a-token");

        assertEquals(401, result.statusCode);
        assertNotNull(new JSONObject(result.resultData).getString("resultmsg"));
    }

    @Test
    public void anotherSuccessCodeKeepsItsBodyAndAnErrorWithoutBodyIsReported() throws Exception {
        // A server with the backend's certificate that answers as a test tells it.
        MockWebServer server = new MockWebServer();
        // The two answers queued next are handed out in order, one per request, so the POST gets
        // 201 and the GET gets 503.
        server.useHttps(BackendServer.sslContext().getSocketFactory(), false);
        server.enqueue(new MockResponse().setResponseCode(201).setBody("{\"postid\":7}"));
        server.enqueue(new MockResponse().setResponseCode(503));
        // Port 0 lets the system pick a free port, which is then read back into the URL.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String url = "https://www.server.example:" + server.getPort() + "/api/v1.0/board";

        ResultData created = Observable.create(new ApiRequest(context, new ContentValues(), HttpMethod.POST, url, BodyFormat.UrlEncoded)).blockingFirst();
        assertEquals(201, created.statusCode);
        // The 201 counts as success, and its body is kept word for word.
        assertEquals("{\"postid\":7}", created.resultData);
        ResultData unavailable = Observable.create(new ApiRequest(context, null, HttpMethod.GET, url, BodyFormat.UrlEncoded)).blockingFirst();
        assertEquals(503, unavailable.statusCode);
        // A 503 with no body yields null resultData, not an empty string.
        assertNull(unavailable.resultData);
        server.shutdown();
    }

    @Test
    public void getParametersGoInTheQueryAndCallsWithoutTokenAreRefused() throws Exception {
        // commit writes synchronously, so the token is already gone when the first request reads
        // the preferences.
        context.getSharedPreferences("AtLast", Context.MODE_PRIVATE).edit().remove("AccessToken").commit();
        ContentValues values = new ContentValues();
        values.put("postid", 0);
        values.put("request_cnt", 2);

        // Without a token this call gets 401, although the same request succeeds once the login
        // below is saved.
        assertEquals(401, ChattingApi.Companion.createRequest(context, ApiEndpoint.NoticeList, HttpMethod.GET, values)
                .blockingFirst().statusCode);

        ChattingApi.Companion.saveLoginInfo(context, new JSONObject()
                .put("access_token", store.issueTokens(user)[0]).put("refresh_token", "r"), LoginType.Facebook.code);
        ResultData notices = ChattingApi.Companion.createRequest(context, ApiEndpoint.NoticeList, HttpMethod.GET, values)
                .blockingFirst();
        assertEquals(200, notices.statusCode);
        // Two board entries for a request_cnt of 2 show that the GET parameters reached the
        // server.
        assertEquals(2, new JSONObject(notices.resultData).getJSONArray("board").length());
    }
}
