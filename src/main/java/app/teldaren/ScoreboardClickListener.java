/*
 * Opens ScoreboardActivity from MainActivity with no extras, and MainActivity stays on the back
 * stack. Unlike the game launchers, it goes straight to its screen rather than through
 * GameSelectActivity.
 */
package app.teldaren;

import android.content.Intent;
import android.view.View;

import com.example.gamescollection.MainActivity;
import com.example.gamescollection.ScoreboardActivity;

public final class ScoreboardClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public ScoreboardClickListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ScoreboardActivity.class);
        activity.startActivity(intent);
    }
}
