/*
 * Opens GameSelectActivity from MainActivity with the gameType extra set to "letter2048".
 * MainActivity is not finished, so pressing back returns to it.
 */
package app.teldaren;

import android.content.Intent;
import android.view.View;

import com.example.gamescollection.GameSelectActivity;
import com.example.gamescollection.MainActivity;

public final class Letter2048LaunchListener   implements View.OnClickListener {
    public final MainActivity activity;
    public Letter2048LaunchListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, GameSelectActivity.class);
        intent.putExtra("gameType", "letter2048");
        activity.startActivity(intent);
    }
}
