/*
 * Checks MainActivity's header and navigation. A logged-in session seeded into TokenStorage's
 * preferences shows the user id, and the login/logout button either logs out or opens
 * LoginActivity. Each game button starts GameSelectActivity with its game type. The next helper
 * pops the next recorded intent, so each assertion reads the intent from the click just before it.
 */
package com.example.gamescollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import app.teldaren.ChannelHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Before
    @After
    public void reset() {
        ChannelHelper.channel = null;
        AntiAddictionManager.instance = null;
    }

    @Test
    public void headerLogoutAndButtonsOpenTheirScreens() {
        // A channel without the compliance check keeps this test on the app's own screens.
        ChannelHelper.channel = "default";
        Context context = RuntimeEnvironment.getApplication();
        new TokenStorage(context).storage.prefs.edit()
                .putBoolean("is_logged_in", true)
                .putLong("expires_at", System.currentTimeMillis() + 60_000)
                .putString("user_id", "u-42")
                .commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(activity.getString(R.string.logged_in_as, "u-42"), activity.loginStatusView.getText().toString());
        assertEquals(View.VISIBLE, activity.userInfoView.getVisibility());

        // While logged in, the button logs out; the same button then opens LoginActivity, because
        // the session is gone.
        activity.loginLogoutButton.performClick();
        assertEquals(activity.getString(R.string.logout_success), ShadowToast.getTextOfLatestToast());
        assertNull(activity.tokenStorage.getUserId());
        assertEquals(activity.getString(R.string.not_logged_in), activity.loginStatusView.getText().toString());

        activity.loginLogoutButton.performClick();
        assertEquals(LoginActivity.class.getName(), next(activity).getComponent().getClassName());

        // ids and types are parallel arrays: button i must send gameType types[i].
        int[] ids = {R.id.btn_minesweeper, R.id.btn_2048, R.id.btn_letter_2048, R.id.btn_sudoku,
                R.id.btn_fifteen_puzzle, R.id.btn_shulte_grid};
        String[] types = {"minesweeper", "game2048", "letter2048", "sudoku", "fifteenpuzzle", "shultegrid"};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            Intent intent = next(activity);
            assertEquals(GameSelectActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(types[i], intent.getStringExtra("gameType"));
        }
        activity.scoreboardButton.performClick();
        assertEquals(ScoreboardActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    /**
     * getNextStartedActivity removes the intent it returns, so repeated calls walk the started
     * activities in order.
     */
    private static Intent next(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
