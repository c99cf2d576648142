/*
 * Checks that the agreement screen loads a page at the mintbike.server address, takes its title
 * from the kind of agreement, and drops its loading dialog once the page finishes or fails. There
 * is no @Before, so each test calls Host.setUp first. The user agreement is opened from the login
 * screen's link, while the others come from open with a typeName extra.
 */
package com.prinonia.mintbike.model.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.prinonia.mintbike.R;
import com.prinonia.mintbike.model.home.activity.LoginActivity;
import com.prinonia.mintbike.testing.Host;
import com.prinonia.mintbike.testing.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

/** The agreements: the server names each page, the web view shows it. */
@RunWith(RobolectricTestRunner.class)
public class DepositProtocolActivityTest {

    @Test
    public void userAgreementOpensFromLogin() throws Exception {
        Host.setUp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_user_agreement).performClick();
        // The screen started by the link is taken from Host.
        DepositProtocolActivity page = (DepositProtocolActivity) Host.next();
        WebView web = page.findViewById(R.id.id_deposit_activity_webview);
        Waits.until(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The loaded address is the server property with the page path joined on directly.
        assertEquals(System.getProperty("mintbike.server") + "pages/rent.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(page.getString(R.string.user_agreement), ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
        assertTrue(page.loadingDialog.isShowing());
        // The page-finished callback is run by hand. The loading dialog field must then be null,
        // not just hidden.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl()); // the page is shown
        assertNull(page.loadingDialog);
    }

    @Test
    public void rechargeAndDepositAgreementsEvenWhenThePageFails() throws Exception {
        Host.setUp();
        DepositProtocolActivity recharge = open("2");
        WebView web = recharge.findViewById(R.id.id_deposit_activity_webview);
        Waits.until(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(System.getProperty("mintbike.server") + "pages/recharge.html", shadowOf(web).getLastLoadedUrl());
        // A proxy stands in for the request: every method returning boolean answers false and
        // every other method returns null, so isForMainFrame() is false.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
        assertTrue(recharge.loadingDialog.isShowing());
        // Even a page that fails, passed here with no error object, must clear the loading dialog.
        shadowOf(web).getWebViewClient().onReceivedError(web, request, null); // the page cannot be loaded
        assertNull(recharge.loadingDialog);

        DepositProtocolActivity deposit = open("3");
        WebView depositWeb = deposit.findViewById(R.id.id_deposit_activity_webview);
        Waits.until(() -> shadowOf(depositWeb).getLastLoadedUrl() != null);
        assertEquals(System.getProperty("mintbike.server") + "pages/deposit.html", shadowOf(depositWeb).getLastLoadedUrl());
        assertEquals(deposit.getString(R.string.deposit_agreement), ((TextView) deposit.findViewById(R.id.title_tv)).getText().toString());
    }

    /** Opens the agreement as the recharge ("2") and deposit ("3") links do. */
    private static DepositProtocolActivity open(String typeName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DepositProtocolActivity.class).putExtra("typeName", typeName);
        // setup takes the activity through create, start and resume, so its page load has already
        // begun when it is returned.
        return Robolectric.buildActivity(DepositProtocolActivity.class, intent).setup().get();
    }
}
