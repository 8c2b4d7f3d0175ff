/*
 * Opens GameSelectActivity from MainActivity with the gameType extra set to "fifteenpuzzle".
 * MainActivity is not finished, so pressing back returns to it.
 */
package app.teldaren;

import android.content.Intent;
import android.view.View;

import com.example.gamescollection.GameSelectActivity;
import com.example.gamescollection.MainActivity;

public final class FifteenPuzzleLaunchListener  implements View.OnClickListener  {
    public final MainActivity activity;
    public FifteenPuzzleLaunchListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, GameSelectActivity.class);
        intent.putExtra("gameType", "fifteenpuzzle");
        activity.startActivity(intent);
    }
}
