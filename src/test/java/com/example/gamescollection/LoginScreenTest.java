/*
 * Exercises the login screen's first-run privacy consent and its channel-dependent login controls.
 * State lives in ChannelHelper.channel, the AntiAddictionManager singleton and the SDK's static
 * options, plus the consent flag in "app_prefs"; reset clears the statics around every test. Tests
 * either leave consent unset to get the dialog, or store it first so LoginActivity goes straight
 * to its channel logic.
 */
package com.example.gamescollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.teldaren.ChannelHelper;
import com.taptap.sdk.initializer.api.TapTapSdk;
import com.taptap.sdk.initializer.api.check.TapSdkChecker;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    @Before
    @After
    public void reset() throws Exception {
        ChannelHelper.channel = null;
        AntiAddictionManager.instance = null;
        // The SDK object outlives a test; start each one uninitialized.
        Field options = TapTapSdk.class.getDeclaredField("options");
        options.setAccessible(true);
        options.set(null, null);
    }

    private static void agreeToPrivacyPolicy() {
        // commit writes the flag before returning, so it is in place when the next activity is
        // built.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("privacy_policy_agreed", true).commit();
    }

    @Test
    public void firstStartAcceptStoresConsentStartsSdkAndShowsLogin() {
        // No consent is stored, so creating the screen shows the privacy dialog, and the SDK stays
        // uninitialized until accept.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(TapSdkChecker.checkInitialize());

        // Accepting must do the three things checked below: store the flag, dismiss the dialog and
        // initialize the SDK with GameApplication.CLIENT_ID.
        dialog.findViewById(R.id.btn_accept).performClick();

        assertTrue(activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                .getBoolean("privacy_policy_agreed", false));
        assertFalse(dialog.isShowing());
        assertTrue(TapSdkChecker.checkInitialize());
        assertEquals(GameApplication.CLIENT_ID, TapTapSdk.getOptions().getClientId());
        // Manifest channel "taptap": the TapTap button without the skip link.
        assertEquals(View.VISIBLE, activity.loginButton.getVisibility());
        assertEquals(View.GONE, activity.skipLoginView.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void privacyDialogRejectClosesAndLinkOpensPolicy() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        dialog.findViewById(R.id.tv_privacy_policy_link).performClick();
        // Robolectric records the started intent instead of launching it, so the page is built
        // from that intent to check its title and the URL it loads.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals("隐私政策", page.titleView.getText().toString());
        assertEquals("https://privacy.example/policy", shadowOf(page.webView).getLastLoadedUrl());

        // Rejecting closes both the dialog and the screen, and leaves the consent flag unset.
        dialog.findViewById(R.id.btn_reject).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertFalse(activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                .getBoolean("privacy_policy_agreed", false));
    }

    @Test
    public void channelsDecideTheLoginControls() {
        agreeToPrivacyPolicy();

        ChannelHelper.channel = "taptap-skip";
        // With consent already stored, this channel shows both the login button and the skip link;
        // skipping opens MainActivity and finishes.
        LoginActivity skip = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, skip.loginButton.getVisibility());
        TextView skipLink = skip.findViewById(R.id.tv_skip_login);
        assertEquals(View.VISIBLE, skipLink.getVisibility());
        skipLink.performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(skip).getNextStartedActivity().getComponent().getClassName());
        assertTrue(skip.isFinishing());

        ChannelHelper.channel = "huawei";
        // Any other channel skips login entirely: the screen forwards to MainActivity, finishes,
        // and never sets up loginButton.
        LoginActivity other = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        assertTrue(other.isFinishing());
        assertEquals(null, other.loginButton);
    }
}
