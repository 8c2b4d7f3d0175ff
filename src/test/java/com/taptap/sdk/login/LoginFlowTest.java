/*
 * Drives TapTap login from LoginActivity's button through TapTapLoginActivity against a local
 * TapServer, and checks tokens, toasts, logout, failure outcomes, parcelling of LoginRequest and
 * the token refresh at SDK start. The login page never loads a site: tests build it from the
 * intent the button started and hand redirect URLs straight to its WebViewClient. await alternates
 * checking a condition, idling the main looper and sleeping, so that work on other threads and on
 * the main thread can both finish. Tests replace or stop server, so tearDown stops whatever is
 * left.
 */
package com.taptap.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.gamescollection.LoginActivity;
import com.example.gamescollection.MainActivity;
import com.example.gamescollection.R;
import com.taptap.sdk.initializer.api.TapTapSdk;
import com.taptap.sdk.initializer.api.model.RegionType;
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions;
import com.taptap.sdk.kit.internal.json.TapJson;
import com.taptap.sdk.login.api.LoginService;
import com.taptap.sdk.login.impl.data.model.LoginRequest;
import com.taptap.sdk.login.impl.storage.MigrationAccountStorage;
import com.taptap.sdk.login.impl.ui.activity.TapTapLoginActivity;
import com.taptap.sdk.servicemanager.ServiceManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import tapserver.TapServer;

/** TapTap login from the app's login button, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    TapServer server;

    @Before
    public void setUp() {
        // TapServer.start leaves the server address in the tapsdk.server property, which the SDK
        // and exchange read.
        server = TapServer.start();
        context().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putBoolean("privacy_policy_agreed", true).commit();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
        System.clearProperty("tapsdk.server");
    }

    @Test
    public void loginButtonToStoredTokenThenLogoutFromMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ActivityController<TapTapLoginActivity> page = clickLogin(login);
        // A redirect with a code and the request's own state is accepted; name is a query
        // parameter that the success toast shows later.
        redirect(page, "tapoauth://authorize?code=c-1&state=" + request(page).getState() + "&name=Alice");
        assertTrue(page.get().isFinishing());
        page.destroy(); // gone while the code is exchanged: no cancel
        // The code is exchanged on another thread, so await polls until TokenStorage reports a
        // login.
        await(() -> login.tokenStorage.isLoggedIn());

        TapTapAccount account = TapTapLogin.getCurrentTapAccount();
        // The app stores the account's union id as its user id, and the server maps the access
        // token's kid back to the same open id.
        assertEquals(account.getUnionId(), login.tokenStorage.getUserId());
        assertEquals(account.getOpenId(), server.openIdForToken(account.getAccessToken().getKid()));
        assertTrue(ShadowToast.showedToast("当前登录账号：Alice"));
        assertNotNull(login.progressDialog); // onLoginSuccess started the compliance check

        // compliance verifies the real name through the TapTap account (login's auth path); an adult goes on
        awaitView("使用TapTap账号快速认证").performClick();
        // The quick-auth button starts a second login page, this time as an auth request.
        ActivityController<TapTapLoginActivity> auth = openPage(login);
        assertTrue(request(auth).isAuth());
        redirect(auth, "tapoauth://authorize?code=c-1&state=" + request(auth).getState());
        auth.destroy();
        Intent[] next = new Intent[1];
        // The one-element array carries the intent out of the lambda. getNextStartedActivity
        // consumes each intent, so it is kept once found.
        await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());

        List<Integer> statuses = new ArrayList<>();
        // Records every status passed to the login callback while it is registered.
        TapTapLoginCallback listener = statuses::add;
        ServiceManager.getService(LoginService.class).registerTapLoginCallback(listener);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.loginLogoutButton.performClick();
        // Idling runs the logout work posted to the main looper before the state is read.
        shadowOf(Looper.getMainLooper()).idle();
        ServiceManager.getService(LoginService.class).unregisterTapLoginCallback(listener);
        assertNull(TapTapLogin.getCurrentTapAccount());
        assertFalse(main.tokenStorage.isLoggedIn());
        // 200004 must be among the statuses reported during the logout.
        assertTrue(statuses.contains(200004));
    }

    @Test
    public void cancelFailureAndSecondLoginOutcomes() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String cancelled = context().getString(R.string.login_cancelled);
        String failed = context().getString(R.string.login_failed) + ": ";

        ActivityController<TapTapLoginActivity> page = clickLogin(login);
        // Clearing toasts first lets awaitToast wait for the toast of this click instead of
        // returning an earlier one.
        ShadowToast.reset();
        login.loginButton.performClick(); // a second login while one is running
        // The second click is refused with a failure toast and starts no second page.
        assertEquals(failed + "Another login request is in progress", awaitToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // The page's first ImageView in depth-first order acts as its close control and cancels
        // the login.
        assertEquals(cancelled, outcome(page, () -> find(page.get().getWindow().getDecorView(), ImageView.class).performClick()));
        ActivityController<TapTapLoginActivity> back = clickLogin(login);
        WebView web = find(back.get().getWindow().getDecorView(), WebView.class);
        // Two history entries let the WebView go back once, so the first back press stays in the
        // page and only the second one cancels.
        shadowOf(web).pushEntryToHistory(web.getUrl());
        shadowOf(web).pushEntryToHistory("https://accounts.prod-cn.example/next"); // the page went on
        back.get().onBackPressed(); // back in the page
        assertFalse(back.get().isFinishing());
        assertEquals(cancelled, outcome(back, back.get()::onBackPressed)); // back on the first page

        // The request's state is formatted into each query. access_denied counts as a cancel,
        // server_error as a failure, an x before the state as a mismatch, and an empty code as
        // another failure.
        String[] redirects = {"error=access_denied&state=%s", "error=server_error&state=%s", "code=c-2&state=x%s", "code=&state=%s"};
        List<String> results = new ArrayList<>();
        for (String query : redirects) {
            // outcome destroys each page before the next click, so every round starts with a fresh
            // request.
            ActivityController<TapTapLoginActivity> p = clickLogin(login);
            String url = "tapoauth://authorize?" + String.format(query, request(p).getState());
            results.add(outcome(p, () -> redirect(p, url)));
        }
        assertEquals(Arrays.asList(cancelled, failed + "Fail to login", failed + "State mismatch", failed + "Failed to login"), results);
        assertFalse(login.tokenStorage.isLoggedIn());
        assertNull(TapTapLogin.getCurrentTapAccount());
    }

    @Test
    public void requestSurvivesParcel() {
        // Sets every constructor field, one of them to null, so equality after the round trip
        // covers all of them.
        LoginRequest request = new LoginRequest("st", "cid", Arrays.asList("public_profile", "compliance"), "7", "{}", "ti",
                RegionType.GLOBAL, true, null, "phone", "2", "code", "tapoauth://authorize", "verifier", "S256", true,
                "embedded_web", "session", 1);
        Parcel parcel = Parcel.obtain();
        request.writeToParcel(parcel, 0);
        // Rewinds to the start, since reading from the end position would find no data.
        parcel.setDataPosition(0);
        assertEquals(request, LoginRequest.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }

    @Test
    public void refreshAtStart() throws Exception {
        TapTapSdkOptions options = new TapTapSdkOptions("cid", "ctoken", RegionType.CN);
        TapTapSdk.init(context(), options);
        MigrationAccountStorage storage = MigrationAccountStorage.getInstance();
        // An account the server issued for code c-9, saved both as the public account and as the
        // private SDK account.
        PrivateTapSdkAccount issued = exchange("c-9");
        storage.saveAccount(issued.convertAsTapTapAccount());
        storage.savePrivateTapSdkAccount(issued);

        TapTapSdk.init(context(), options); // a token the server issued: a fresh one for the account
        // A changed kid on the stored SDK token shows that the refresh started by init has
        // finished.
        await(() -> !storage.getPrivateTapSdkAccount().getSdkToken().getKid().equals(issued.getSdkToken().getKid()));
        // The new access token still belongs to the same open id on the server.
        assertEquals(issued.getOpenId(), server.openIdForToken(storage.getAccount().getAccessToken().getKid()));
        assertNotEquals(issued.getAccessToken(), storage.getAccount().getAccessToken());

        String url = System.getProperty("tapsdk.server");
        server.stop();
        // Putting the address back after stop sends the refresh to a port where no server listens.
        System.setProperty("tapsdk.server", url);
        TapTapSdk.init(context(), options); // server down: the account stays
        // A failed refresh changes nothing, so there is no condition to wait on; a fixed 500 ms
        // gives it time to fail.
        Thread.sleep(500);
        assertNotNull(storage.getAccount());

        server = TapServer.start(); // knows none of those tokens: invalid_grant clears the account
        TapTapSdk.init(context(), options);
        // Both the public and the private stored accounts must be gone.
        await(() -> storage.getAccount() == null && storage.getPrivateTapSdkAccount() == null);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Clicks the login button and opens the login activity it started. */
    static ActivityController<TapTapLoginActivity> clickLogin(LoginActivity login) {
        login.loginButton.performClick();
        return openPage(login);
    }

    static ActivityController<TapTapLoginActivity> openPage(Activity from) {
        // Takes the intent the last click started and removes it; the page is built with that
        // intent so its LoginRequest extra is present.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(TapTapLoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TapTapLoginActivity.class, intent).setup();
    }

    @SuppressWarnings("deprecation")
    static LoginRequest request(ActivityController<TapTapLoginActivity> page) {
        // Reads the request the SDK put into the page's intent, whose state a redirect must echo.
        return page.getIntent().getParcelableExtra("com_taptap_sdk_login_request");
    }

    /** The login page's part: its redirect, handed to the WebLoginFragment's client. */
    static void redirect(ActivityController<TapTapLoginActivity> page, String url) {
        WebView web = find(page.get().getWindow().getDecorView(), WebView.class);
        // True means the page's client handled the redirect instead of loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
    }

    /** Does something on the login page and returns the toast the app shows for the result. */
    static String outcome(ActivityController<TapTapLoginActivity> page, Runnable action) {
        // Toasts are cleared first so that the returned toast belongs to action; the page must
        // have finished, and it is then destroyed.
        ShadowToast.reset();
        action.run();
        String toast = awaitToast();
        assertTrue(page.get().isFinishing());
        page.destroy();
        return toast;
    }

    static String awaitToast() {
        // Waits for any toast shown since the last ShadowToast.reset.
        await(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static void await(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            // The condition is checked before idling, so one that is already true returns without
            // running main-thread work; 500 rounds of 10 ms give the 5 s named in the message.
            if (condition.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("waited 5 s in vain");
    }

    /** A view of the latest dialog with this text, once shown. */
    static View awaitView(String text) {
        View[] found = new View[1];
        await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Until a dialog is showing, the condition stays false and await keeps waiting.
            if (dialog == null || !dialog.isShowing()) return false;
            for (TextView view : findAll(dialog.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
                // The text must equal the label exactly, and the last matching view wins.
                if (view.getText().toString().equals(text)) found[0] = view;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static <T extends View> List<T> findAll(View view, Class<T> type, List<T> into) {
        // Pre-order: the view itself is added before its descendants.
        if (type.isInstance(view)) into.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) findAll(((ViewGroup) view).getChildAt(i), type, into);
        }
        return into;
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Returns the first view of the type in pre-order; with none, get(0) throws
        // IndexOutOfBoundsException.
        return findAll(view, type, new ArrayList<>()).get(0);
    }

    /** A code exchanged at the server, as the SDK does after a login. */
    PrivateTapSdkAccount exchange(String code) throws Exception {
        // The property must end with a slash, because the path is appended to it directly.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("tapsdk.server") + "login/v1/code").openConnection();
        // setDoOutput(true) makes HttpURLConnection send a POST carrying the JSON body with the
        // code.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new JSONObject().put("code", code).toString().getBytes(StandardCharsets.UTF_8));
        }
        String body = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Only the response's data object is decoded, with the SDK's own Json instance and the
        // account's serializer.
        String data = new JSONObject(body).getJSONObject("data").toString();
        return TapJson.INSTANCE.getJson().decodeFromString(PrivateTapSdkAccount.Companion.serializer(), data);
    }
}
