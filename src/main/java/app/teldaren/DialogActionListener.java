/*
 * Reacts to a button inside an AlertDialog shown by a BaseActivity, dismissing the dialog first in
 * both branches. Kind 0 starts TapTap login from LoginActivity. Every other kind advances a
 * ShulteGridActivity to its next level and restarts it.
 */
package app.teldaren;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;

import base.BaseActivity;

import com.example.gamescollection.TokenStorage;
import com.example.gamescollection.LoginActivity;
import com.example.gamescollection.R;
import com.example.gamescollection.ShulteGridActivity;
import com.taptap.sdk.login.TapTapLogin;

public final class DialogActionListener implements View.OnClickListener {
    public final BaseActivity host;
    public final AlertDialog dialog;
    public final int kind;

    public DialogActionListener(BaseActivity host,AlertDialog dialog,int kind) {
        this.kind=kind;
        this.host=host;
        this.dialog=dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                LoginActivity activity = (LoginActivity) host;
                dialog.dismiss();
                // The compliance callback is registered before login starts, the same order
                // TapLoginClickListener uses. The login result reaches a TapTapLoginCallback that
                // holds the activity's tokenStorage.
                activity.complianceManager.registerComplianceCallback();
                TokenStorage authManager = activity.tokenStorage;
                Log.i("AuthManager", "Starting TapTap login...");
                TapTapLogin.loginWithScopes(activity, new String[]{"public_profile"}, new TapTapLoginCallback(authManager));
                break;
            default:
                ShulteGridActivity shulteGridActivity=(ShulteGridActivity)host;
                dialog.dismiss();
                // The level is incremented before the label is set, so level 3 becomes 4 and the
                // text is formatted with 4. The timer is stopped before startGame begins the next
                // round.
                shulteGridActivity.level++;
                shulteGridActivity.levelView.setText(shulteGridActivity.getString(R.string.level_text, shulteGridActivity.level));
                shulteGridActivity.stopTimer();
                shulteGridActivity.startGame();
                break;
        }
    }
}
