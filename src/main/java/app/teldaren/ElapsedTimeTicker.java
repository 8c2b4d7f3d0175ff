package app.teldaren;

import com.example.gamescollection.MinesweeperActivity;
import com.example.gamescollection.R;

public final class ElapsedTimeTicker implements Runnable {
    public final MinesweeperActivity activity;

    public ElapsedTimeTicker(MinesweeperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // While timeFreezeActive is set the count holds but the tick keeps rescheduling, so counting
        // resumes once it clears.
        if (!activity.timeFreezeActive) {
            activity.elapsedSeconds++;
            activity.tvTime.setText(activity.getString(R.string.time_elapsed, activity.elapsedSeconds));
        }
        // Re-posts itself every second until its callbacks are removed from the handler.
        activity.handler.postDelayed(this, 1000L);
    }
}
