/*
 * Checks JsonCallback's handling of replies, both directly and end to end. convertSuccess is fed
 * hand-built replies to show which MsgCode values reach the caller and which throw
 * IllegalStateException. onError is fed exceptions to show the toast each one produces. The second
 * test runs a real login from another phone against the test server, which replaces this phone's
 * token. It then shows that the next request from this phone ends the session and restarts the
 * main screen.
 */
package com.prinonia.mintbike.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.prinonia.mintbike.R;
import com.prinonia.mintbike.bean.UserInformation;
import com.prinonia.mintbike.bean.basemodel.BaseModel;
import com.prinonia.mintbike.finals.Url;
import com.prinonia.mintbike.model.home.activity.LoginActivity;
import com.prinonia.mintbike.model.home.activity.MainActivity;
import com.prinonia.mintbike.testing.Host;
import com.prinonia.mintbike.testing.Rider;
import com.prinonia.mintbike.testing.TestServer;
import com.prinonia.mintbike.testing.Waits;
import com.prinonia.mintbike.utils.basics.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** The reply envelope rules every request rests on: which replies reach the caller, which end a session. */
@RunWith(RobolectricTestRunner.class)
public class JsonCallbackTest {

    /**
     * Builds an HTTP 200 reply whose JSON carries the given IsSuccess, MsgCode and Message, with
     * ResObject fixed to "r". The request URL is set because Response.Builder will not build a
     * response without a request.
     */
    private static Response reply(boolean ok, String code, String message) {
        String json = "{\"IsSuccess\":" + ok + ",\"MsgCode\":\"" + code + "\",\"Message\":\"" + message + "\",\"ResObject\":\"r\"}";
        return new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/api/bike/x").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), json)).build();
    }

    @Test
    public void replyCodesGoToTheCallerOrEndInAnError() throws Exception {
        Host.setUp();
        LoginActivity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        JsonCallback<BaseModel<String>> callback = new JsonCallback<BaseModel<String>>(host) {
            @Override
            public void onSuccess(BaseModel<String> o, Call call, Response response) {
            }
        };
        // A success with code 0 passes the body through. A failure with code 0 still reaches the
        // caller with the server's message instead of throwing.
        assertEquals("r", callback.convertSuccess(reply(true, "0", "")).ResObject);
        assertEquals("余额不足", callback.convertSuccess(reply(false, "0", "余额不足")).Message);
        // Each of these codes makes convertSuccess throw, even though IsSuccess is true.
        for (String code : new String[]{"104", "105", "106", "300", "142", "151", "7"}) {
            try {
                callback.convertSuccess(reply(true, code, "号码有误"));
                fail(code);
            } catch (IllegalStateException expected) {
                // the caller's onSuccess is not reached
            }
        }
        // The main looper is idled so that any toast posted during the loop is shown before the
        // latest one is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("号码有误", ShadowToast.getTextOfLatestToast()); // 142 and 151 show the server's message

        // The login flag is set first, so the assertion below shows that code 401002 clears it.
        AppUtil.saveLogin(true);
        try {
            callback.convertSuccess(reply(false, "401002", "登录已过期"));
            fail();
        } catch (IllegalStateException expected) {
            // the session is over
        }
        assertFalse(AppUtil.getLogin());
        Intent main = shadowOf(host).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // With no main screen open, the restart intent carries no FLAG_ACTIVITY_CLEAR_TOP. In the
        // second test a main screen is running, and there the flag is set.
        assertEquals(0, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP); // no main screen open to go back to

        // Call and response are null because only the exception's type decides which toast is
        // shown.
        callback.onError(null, null, new SocketTimeoutException());
        assertEquals("网络连接超时", ShadowToast.getTextOfLatestToast());
        callback.onError(null, null, new UnknownHostException());
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        // Only the text before the HTTP status is shown: "服务器数据异常! HTTP 500" becomes "服务器数据异常!".
        callback.onError(null, null, new IllegalStateException("服务器数据异常! HTTP 500"));
        assertEquals("服务器数据异常!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggingInOnAnotherPhoneEndsTheSessionHere() throws Exception {
        Host.setUp();
        Host.logIn(Rider.PHONE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the other phone asks for a code and logs in; the server replaces this phone's token
        Map<String, String> params = new HashMap<>();
        params.put("phoneNo", Rider.PHONE);
        // A one-element array lets the anonymous callback record its result, because a captured
        // local variable must be effectively final.
        boolean[] done = {false};
        main.post(Url.BaseUrlLogin + "SendSMSForValidateCode", main, params, new JsonCallback<BaseModel<String>>(main) {
            @Override
            public void onSuccess(BaseModel<String> o, Call call, Response response) {
                // The SMS code can only be read from the test server after the send request has
                // succeeded, so the login request is nested inside the first callback.
                params.put("ValidateCode", TestServer.ensure().lastSmsCode(Rider.PHONE));
                main.post(Url.BaseUrlLogin + "ValidateLogin", main, params, new JsonCallback<BaseModel<UserInformation>>(main) {
                    @Override
                    public void onSuccess(BaseModel<UserInformation> o, Call call, Response response) {
                        done[0] = o.IsSuccess;
                    }
                });
            }
        });
        Waits.until(() -> done[0]);
        // Screens started during the login are dropped, so the started activity read below is the
        // one caused by the refresh.
        shadowOf(main).clearNextStartedActivities();

        // The refresh sends a request with this phone's token, which has now been replaced, and
        // the server refuses it.
        main.findViewById(R.id.refresh_data_btn).performClick();
        Waits.until(() -> "账号已在其他地方登录，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppUtil.getLogin());
        assertEquals("", AppUtil.getLoginToken());
        Intent back = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Here a main screen is running, so the restart carries FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
