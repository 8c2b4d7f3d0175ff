/*
 * Toggles the signed-in state from MainActivity: if tokenStorage reports a login, the click logs
 * out; otherwise it opens the login activity.
 */
package app.teldaren;

import android.view.View;

import com.example.gamescollection.MainActivity;

public final class DrawerClickListener  implements View.OnClickListener  {
    public final MainActivity activity;
    public DrawerClickListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        if (activity.tokenStorage.isLoggedIn()) {
            activity.tokenStorage.logout();
        } else {
            activity.openLoginActivity();
        }
    }
}
