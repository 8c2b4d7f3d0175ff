/*
 * Plays the numbered-grid game by tapping buttons found by their label. Numbers must be tapped
 * from 1 upward. A full run wins, saves a score and raises the stored level. A wrong tap ends the
 * round with a dialog: its restart keeps the level, and its back button leaves without saving.
 */
package com.example.gamescollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import app.teldaren.LevelStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShulteGridTest {
    @Before
    @After
    public void reset() {
        AntiAddictionManager.instance = null;
    }

    static Button number(ShulteGridActivity activity, int n) {
        // Grid positions are not relied on; the button is found by its text, and a missing number
        // fails the test with that number.
        for (int i = 0; i < activity.gridLayout.getChildCount(); i++) {
            Button button = (Button) activity.gridLayout.getChildAt(i);
            if (button.getText().toString().equals(String.valueOf(n))) return button;
        }
        throw new AssertionError(n);
    }

    @Test
    public void tappingInOrderWinsSavesScoreAndNextLevel() {
        ShulteGridActivity activity = Screens.game(ShulteGridActivity.class, "easy", "shultegrid");
        // Easy is a 3x3 grid, so tapping 1 to 9 in order completes it.
        assertEquals(9, activity.gridLayout.getChildCount());
        for (int n = 1; n <= 9; n++) number(activity, n).performClick();

        AlertDialog win = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(win.isShowing());
        java.util.List<ScoreRecorder.ScoreEntry> scores =
                ScoreRecorder.parseScores(activity.scoreStore.prefs.getString("shultegrid_easy", ""));
        assertEquals(1, scores.size());
        assertTrue(((TextView) win.findViewById(R.id.tv_message)).getText().toString()
                .endsWith(activity.getString(R.string.score, scores.get(0).score)));
        assertEquals(2, new LevelStore(activity).getLevel("shultegrid", "easy"));

        win.findViewById(R.id.btn_next).performClick();
        assertFalse(win.isShowing());
        assertEquals(2, activity.level);
        assertEquals(activity.getString(R.string.level_text, 2), activity.levelView.getText().toString());
        // The next level starts the count again at 1, with button 1 enabled.
        assertEquals(1, activity.nextNumber);
        assertTrue(number(activity, 1).isEnabled());
    }

    @Test
    public void wrongTapEndsTheRound() {
        ShulteGridActivity activity = Screens.game(ShulteGridActivity.class, "medium", "shultegrid");
        assertEquals(25, activity.gridLayout.getChildCount());
        number(activity, 1).performClick();
        // A correct tap disables that button and moves the expected number on to 2; tapping 3 then
        // skips 2 and ends the round.
        assertFalse(number(activity, 1).isEnabled());
        assertEquals(2, activity.nextNumber);
        number(activity, 3).performClick();

        AlertDialog over = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(over.isShowing());
        over.findViewById(R.id.btn_restart).performClick();
        // Restart begins again from 1 and leaves the level at 1.
        assertEquals(1, activity.nextNumber);
        assertEquals(1, activity.level);
        assertTrue(number(activity, 1).isEnabled());

        // 2 is wrong as the first tap, so this round ends too.
        number(activity, 2).performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        again.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
        // A lost round stores no score for medium.
        assertEquals("", activity.scoreStore.prefs.getString("shultegrid_medium", ""));
    }
}
