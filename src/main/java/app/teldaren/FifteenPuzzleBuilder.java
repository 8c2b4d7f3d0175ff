/*
 * Creates activity.size by activity.size cell buttons on the calling thread, records each in
 * activity.buttons and queues its addView on the UI thread. A last queued task then wires the
 * restart button, shuffles and starts the timer. When runOnUiThread is called from another thread
 * it queues tasks in order, so that setup runs after every cell is attached. The puzzle state
 * lives on the activity (buttons, running, seconds, handler, timer), and this builder only fills
 * it in.
 */
package app.teldaren;

import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;

import com.example.gamescollection.FifteenPuzzleActivity;
import com.example.gamescollection.R;

/**
 * Builds the 15-puzzle grid one Button per cell, adds them to the
 * GridLayout on the UI thread, then shuffles and starts the timer.
 */
public final class FifteenPuzzleBuilder implements Runnable {

    public final FifteenPuzzleActivity activity;

    public FifteenPuzzleBuilder(FifteenPuzzleActivity activity) { this.activity = activity; }

    @Override
    public void run() {
        for (int row = 0; row < activity.size; row++) {
            for (int col = 0; col < activity.size; col++) {
                Button button = new Button(activity);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                // Zero width and height with a weight of 1 on both specs let GridLayout split the
                // free space equally, so every cell gets the same size whatever the grid
                // dimension.
                params.width = 0;
                params.height = 0;
                params.rowSpec = GridLayout.spec(row, 1f);
                params.columnSpec = GridLayout.spec(col, 1f);
                button.setLayoutParams(params);
                button.setMinWidth(80);
                button.setMinHeight(80);
                button.setTextColor(activity.getResources().getColor(R.color.colorText));
                button.setBackground(activity.getResources().getDrawable(R.drawable.game_cell));
                // Adjust text size based on grid size
                float textSize = 24f;
                // Larger grids get smaller text: 4 gives 18, 5 gives 14, and any other size keeps
                // 24.
                if (activity.size == 4) textSize = 18f;
                else if (activity.size == 5) textSize = 14f;
                button.setTextSize(textSize);
                activity.buttons[row][col] = button;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.gridLayout.addView(button);
                    }
                });
            }
        }

        // Initialize game after buttons are created
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Setup restart button
                activity.restartButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Restart reshuffles with the stored difficulty, or easy when none is set.
                        // It then removes any pending timer callback before posting a fresh one,
                        // so only one timer chain ticks, starting from zero.
                        FifteenPuzzleActivity.shuffle(activity, activity.difficulty != null ? activity.difficulty : "easy");
                        if (activity.running) {
                            activity.running = false;
                            activity.handler.removeCallbacks(activity.timer);
                        }
                        activity.seconds = 0;
                        activity.updateTimer();
                        if (!activity.running) {
                            activity.running = true;
                            activity.handler.post(activity.timer);
                        }
                    }
                });
                FifteenPuzzleActivity.shuffle(activity, activity.difficulty != null ? activity.difficulty : "easy");
                if (!activity.running) {
                    activity.running = true;
                    activity.handler.post(activity.timer);
                }
            }
        });
    }
}
