/*
 * Runs the anti-addiction check that LoginActivity starts for a logged-in user, against a local
 * TapServer whose clock and allowed play range the tests set through CompliancePart. start marks a
 * user as logged in, builds the login screen and replaces its callback with a proxy that records
 * each callback name and first argument in calls before passing the call on to the screen. The
 * helpers idle the main looper and sleep in turns until the awaited dialog or started activity
 * appears, and click finds buttons by their text. Results are judged by calls, toasts, the stored
 * logged-in flag and which screen starts or finishes.
 */
package com.taptap.sdk.compliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.example.gamescollection.AntiAddictionManager;
import com.example.gamescollection.LoginActivity;
import com.example.gamescollection.MainActivity;
import com.example.gamescollection.SudokuActivity;
import com.taptap.sdk.compliance.widget.dialog.HealthReminderDialog;
import com.taptap.sdk.login.impl.data.model.LoginRequest;
import com.taptap.sdk.login.impl.ui.activity.TapTapLoginActivity;
import com.taptap.sdk.compliance.widget.dialog.RealNameVerifyDialog;
import com.taptap.sdk.compliance.widget.dialog.TapAuthorizationDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tapserver.CompliancePart;
import tapserver.TapServer;

/** Anti-addiction from a logged-in start of the login screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ComplianceFlowTest {
    /**
     * ID numbers typed into the real-name dialog. The tests expect MINOR to be held to play limits
     * and CHILD to fall under the age limit.
     */
    static final String MINOR = "11010520120315002X", CHILD = "110105202006010030";
    TapServer server;
    /**
     * Method names and first arguments from the recording proxy, in call order; start clears the
     * list.
     */
    final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        server = TapServer.start();
        AntiAddictionManager.instance = null;
        // Fixes the server's clock at 20:30 before any check runs; tests that need another time
        // set it again before calling start.
        CompliancePart.setClock(LocalDateTime.of(2025, 6, 6, 20, 30));
        context().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putBoolean("privacy_policy_agreed", true).commit();
    }

    @After
    public void tearDown() {
        // The proxy holds a LoginActivity, so it is detached before the compliance module exits.
        AntiAddictionManager.getInstance().callback = null;
        TapTapCompliance.exit();
        // server is null when a test has already stopped it. The property is cleared because some
        // tests set it by hand.
        if (server != null) server.stop();
        System.clearProperty("tapsdk.server");
    }

    @Test
    @SuppressWarnings("deprecation")
    public void adultPassesToMainScreen() { // verified with the TapTap account (an adult on record)
        LoginActivity login = start("u1");
        click(await(TapAuthorizationDialog.class), "使用TapTap账号快速认证");
        Intent intent = shadowOf(login).getNextStartedActivity();
        ActivityController<TapTapLoginActivity> page = Robolectric.buildActivity(TapTapLoginActivity.class, intent).setup();
        LoginRequest request = intent.getParcelableExtra("com_taptap_sdk_login_request");
        WebView web = (WebView) find(page.get().getWindow().getDecorView(), null);
        // The page's WebViewClient takes a redirect that carries a code and the request's own
        // state, and returns true for it; the login screen then goes on to the main screen.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tapoauth://authorize?code=c-1&state=" + request.getState()));
        Intent next = awaitStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Passing the check finishes the login screen and keeps the user logged in.
        assertTrue(login.isFinishing());
        assertTrue(loggedIn());
    }

    @Test
    public void restrictionsLogOutWithTheirText() {
        // At 19:00 the verified minor's check ends in onPeriodRestricted.
        CompliancePart.setClock(LocalDateTime.of(2025, 6, 6, 19, 0));
        LoginActivity login = start("u1");
        verify(MINOR);
        exitReminder(login, "onPeriodRestricted", "当前时间无法进行游戏");

        // 20:00-22:00 allowed, an hour a day: played from 20:00, checked again at 21:05
        CompliancePart.rangeEnd = LocalTime.of(22, 0);
        CompliancePart.setClock(LocalDateTime.of(2025, 6, 6, 20, 0));
        // At 20:00, inside the new range, the check passes and the main screen starts;
        // awaitStarted consumes that start, so later waits see only new ones.
        awaitStarted(start("u1"));
        CompliancePart.setClock(LocalDateTime.of(2025, 6, 6, 21, 5));
        exitReminder(start("u1"), "onDurationLimited", "游戏时长已用完");
        // the main screen and a game screen check too, and a restriction closes them
        for (Class<? extends Activity> type : Arrays.asList(MainActivity.class, SudokuActivity.class)) {
            // Each exit logs the user out, so the user is logged in again before every screen.
            logIn("u1");
            Activity screen = Robolectric.buildActivity(type, new Intent().putExtra("difficulty", "easy")).setup().get();
            click(await(HealthReminderDialog.class), "退出游戏");
            // Unlike the login screen, these screens are finished by the exit button.
            assertTrue(screen.isFinishing());
        }

        login = start("u2");
        verify(CHILD);
        // CHILD's check ends with onAgeLimited and a reminder that contains the given text.
        exitReminder(login, "onAgeLimited", "8岁以上");
    }

    @Test
    public void closeSwitchAndServerDown() {
        start("u1");
        click(await(TapAuthorizationDialog.class), "手动输入实名信息");
        RealNameVerifyDialog realName = await(RealNameVerifyDialog.class);
        click(realName, "提交"); // empty fields: told, not sent
        assertEquals("请输入姓名和身份证号", ShadowToast.getTextOfLatestToast());
        fill(realName, MINOR.replace('X', '0')); // wrong check digit: refused, the dialog stays
        click(realName, "提交");
        // Verification reaches the server off the main thread, so the loop idles and sleeps up to
        // 500 times until the failure toast appears.
        for (int i = 0; i < 500 && !"实名认证失败，请核对姓名和身份证号".equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        assertEquals("实名认证失败，请核对姓名和身份证号", ShadowToast.getTextOfLatestToast());
        assertTrue(realName.isShowing());
        click(realName, "关闭");
        // onRealNameStopped is recorded together with its message, which is its first argument.
        assertEquals("[onRealNameStopped, 实名认证已取消]", calls.toString());
        assertFalse(loggedIn());

        // At 23:00 a verified minor is refused at once with a reminder; u3 is a new user and is
        // first asked to verify.
        CompliancePart.setClock(LocalDateTime.of(2025, 6, 6, 23, 0));
        start("u3");
        verify(MINOR);
        click(await(HealthReminderDialog.class), "切换账号");
        // onSwitchAccount has no arguments, so the proxy records only its name.
        assertEquals("[onSwitchAccount]", calls.toString());
        assertFalse(loggedIn());
        // After the switch an AlertDialog is left showing.
        assertTrue(await(AlertDialog.class).isShowing());

        String url = System.getProperty("tapsdk.server");
        server.stop();
        server = null;
        // Putting the address back after stop keeps the SDK calling the same address, where
        // nothing listens now; the check then lets the user through to the main screen.
        System.setProperty("tapsdk.server", url);
        LoginActivity login = start("u1");
        assertEquals(MainActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void timeoutRetriesThreeTimesThenDecides() {
        LoginActivity login = start("u1"); // unverified: the check waits at its dialog
        AntiAddictionManager manager = AntiAddictionManager.getInstance();
        // idleFor advances the main looper's clock: after 42 s three retries have run and no
        // result has been delivered yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(42));
        assertEquals(3, manager.retryCount);
        assertTrue(calls.isEmpty());
        // One more second brings the decision; without allowTimeoutSuccess it is onTimeout
        // followed by a logout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[onTimeout]", calls.toString());
        assertFalse(loggedIn());

        calls.clear();
        // Resetting the count makes the second run time out at the same point, where
        // allowTimeoutSuccess turns the result into onProceed.
        manager.resetRetryCount();
        manager.allowTimeoutSuccess = true; // as the main screen sets it
        manager.startCheck(login, "u1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(43));
        assertEquals("[onProceed]", calls.toString());
    }

    /** A logged-in user starts the login screen; results are recorded, then handled by the screen. */
    LoginActivity start(String userId) {
        calls.clear();
        logIn(userId);
        // The proxy is installed right after setup, so it records only the results delivered
        // later, when the tests idle the looper.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AntiAddictionManager.getInstance().callback = (AntiAddictionManager.AntiAddictionCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{AntiAddictionManager.AntiAddictionCallback.class}, (p, m, args) -> {
                    calls.add(m.getName());
                    // Java's Proxy passes null args for a method without parameters, so only calls
                    // with arguments add a second entry.
                    if (args != null) calls.add(String.valueOf(args[0]));
                    // Invoking the same method on login works only because LoginActivity
                    // implements AntiAddictionCallback; the screen still reacts as it would
                    // without the proxy.
                    return m.invoke(login, args);
                });
        return login;
    }

    static void logIn(String userId) {
        // commit writes synchronously, so the logged-in flag, the user and an expiry 3,600,000 ms
        // (one hour) ahead are all in place when the next screen reads TokenStorage.
        new app.teldaren.TokenStorage(context()).prefs.edit().putBoolean("is_logged_in", true).putString("user_id", userId)
                .putLong("expires_at", System.currentTimeMillis() + 3600_000).commit();
    }

    void verify(String idNumber) {
        click(await(TapAuthorizationDialog.class), "手动输入实名信息");
        RealNameVerifyDialog dialog = await(RealNameVerifyDialog.class);
        fill(dialog, idNumber);
        click(dialog, "提交");
    }

    /**
     * Finds both fields by their hint text.
     */
    static void fill(RealNameVerifyDialog dialog, String idNumber) {
        ((EditText) find(dialog.getWindow().getDecorView(), "请输入真实姓名")).setText("张三");
        ((EditText) find(dialog.getWindow().getDecorView(), "请输入身份证号")).setText(idNumber);
    }

    void exitReminder(LoginActivity login, String callback, String text) {
        HealthReminderDialog dialog = await(HealthReminderDialog.class);
        assertTrue(find(dialog.getWindow().getDecorView(), text) != null);
        click(dialog, "退出游戏");
        // The restriction's callback must be the first call recorded.
        assertEquals(callback, calls.get(0));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(text));
        assertFalse(loggedIn());
        // The login screen stays open after the exit; only the login state is cleared.
        assertFalse(login.isFinishing());
    }

    static boolean loggedIn() {
        return new app.teldaren.TokenStorage(context()).prefs.getBoolean("is_logged_in", false);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static <T extends Dialog> T await(Class<T> type) {
        // Each round runs pending main-thread work, then sleeps 10 ms so that background threads
        // can progress; 500 rounds wait at least 5 s.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a showing dialog of the requested type counts; any other latest dialog keeps
            // the loop waiting.
            if (type.isInstance(dialog) && dialog.isShowing()) return type.cast(dialog);
            sleep();
        }
        throw new AssertionError("no " + type.getSimpleName() + ", latest: " + ShadowDialog.getLatestDialog());
    }

    static Intent awaitStarted(LoginActivity login) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so each start is seen once.
            Intent next = shadowOf(login).getNextStartedActivity();
            if (next != null) return next;
            sleep();
        }
        throw new AssertionError("nothing started");
    }

    static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void click(Dialog dialog, String text) {
        // When no view has the text, find returns null and the click fails with a
        // NullPointerException. The idle runs whatever the click posted.
        find(dialog.getWindow().getDecorView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view whose text or hint contains [text]; with null, the WebView. */
    static View find(View view, String text) {
        // Checks the view itself before its children, depth-first, so the first match in child
        // order wins. Text matches by contains, and the hint also matches an empty EditText.
        if (text == null && view instanceof WebView) return view;
        if (text != null && view instanceof TextView) {
            TextView t = (TextView) view;
            if (t.getText().toString().contains(text) || (t.getHint() != null && t.getHint().toString().contains(text))) return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
