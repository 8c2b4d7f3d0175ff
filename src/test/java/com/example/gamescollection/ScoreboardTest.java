/*
 * Saves scores through ScoreRecorder, then drives ScoreboardActivity's two spinners and checks the
 * list it shows. The game and difficulty spinners pick one stored list. Its rows come sorted high
 * to low with a rank and a save date, and a pair with no scores swaps the list for an empty-state
 * view.
 */
package com.example.gamescollection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScoreboardTest {
    static String rowText(ScoreboardActivity activity, int position, int id) {
        // The list must be laid out first, or the view-holder lookup returns null.
        return ((TextView) activity.scoresList.findViewHolderForAdapterPosition(position).itemView.findViewById(id))
                .getText().toString();
    }

    @Test
    public void spinnersShowThatPairsScoresHighToLow() {
        ScoreRecorder recorder = new ScoreRecorder(RuntimeEnvironment.getApplication());
        // Three medium sudoku scores are saved out of order, along with one hard score that must
        // not appear and one minesweeper easy score for the default selection.
        recorder.saveScore(300, "sudoku", "medium");
        recorder.saveScore(900, "sudoku", "medium");
        recorder.saveScore(500, "sudoku", "medium");
        recorder.saveScore(700, "sudoku", "hard");
        recorder.saveScore(100, "minesweeper", "easy");

        ScoreboardActivity activity = Robolectric.buildActivity(ScoreboardActivity.class).setup().get();
        assertEquals(1, activity.scoreAdapter.getItemCount()); // Minesweeper, Easy

        activity.gameSpinner.setSelection(3); // Sudoku
        activity.difficultySpinner.setSelection(1); // Medium
        // Spinner selection callbacks are delivered through the main looper, so idle before
        // reading the list.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.layout(activity.scoresList);
        assertEquals(View.VISIBLE, activity.scoresList.getVisibility());
        assertEquals(3, activity.scoreAdapter.getItemCount());
        assertEquals("1", rowText(activity, 0, R.id.tv_rank));
        assertEquals("900", rowText(activity, 0, R.id.tv_score));
        assertEquals("500", rowText(activity, 1, R.id.tv_score));
        assertEquals("3", rowText(activity, 2, R.id.tv_rank));
        assertEquals("300", rowText(activity, 2, R.id.tv_score));
        // The scores were saved during this run, so the first ten characters of the date column
        // must equal today's date.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                rowText(activity, 0, R.id.tv_date).substring(0, 10));

        activity.gameSpinner.setSelection(5); // Shulte Grid has none
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.noScoresView.getVisibility());
        // The empty state and the list are mutually exclusive.
        assertEquals(View.GONE, activity.scoresList.getVisibility());
    }
}
