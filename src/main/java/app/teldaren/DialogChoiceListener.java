/*
 * Handles the confirming choice of an AlertDialog for three hosts selected by kind. Kind 0 records
 * privacy-policy agreement and continues LoginActivity's startup. Kind 1 moves MinesweeperActivity
 * to the next level with a fresh board. Any other kind restarts the current ShulteGridActivity
 * round without changing its level. Each branch casts host to its activity type, so a mismatched
 * kind throws ClassCastException.
 */
package app.teldaren;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import base.BaseActivity;

import com.example.gamescollection.LoginActivity;
import com.example.gamescollection.MinesweeperActivity;
import com.example.gamescollection.ShulteGridActivity;

public final class DialogChoiceListener implements View.OnClickListener {
    public final BaseActivity host;
    public final AlertDialog dialog;
    public final int kind;

    public DialogChoiceListener(BaseActivity host, AlertDialog dialog, int kind) {
        this.kind=kind;
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                LoginActivity activity = (LoginActivity) host;
                // Agreement is stored as privacy_policy_agreed in app_prefs. apply() updates
                // memory at once and writes to disk in the background, so later reads in this
                // process already see true.
                activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("privacy_policy_agreed", true)
                        .apply();

                // The SDK is initialised before checkLoginState runs, so that check happens with
                // TapTap already set up.
                activity.initTapTapSdk();
                dialog.dismiss();
                activity.checkLoginState();
                break;
            case 1:
                MinesweeperActivity minesweeperActivity=(MinesweeperActivity)host;
                dialog.dismiss();
                // The level rises before updateLevelLabel, so the label shows the new level.
                minesweeperActivity.level++;
                minesweeperActivity.updateLevelLabel();
                // Each difficulty clears flagMode and refreshes the flag button before startGame.
                // A null or unrecognised difficulty gets the same arguments as "easy" (9, 9, 10).
                if (minesweeperActivity.difficulty != null) {
                    switch (minesweeperActivity.difficulty) {
                        case "easy":
                            minesweeperActivity.flagMode = false;
                            minesweeperActivity.updateFlagButton();
                            minesweeperActivity.startGame(9, 9, 10);
                            break;
                        case "medium":
                            minesweeperActivity.flagMode = false;
                            minesweeperActivity.updateFlagButton();
                            minesweeperActivity.startGame(16, 16, 40);
                            break;
                        case "hard":
                            minesweeperActivity.flagMode = false;
                            minesweeperActivity.updateFlagButton();
                            minesweeperActivity.startGame(16, 30, 99);
                            break;
                        default:
                            minesweeperActivity.flagMode = false;
                            minesweeperActivity.updateFlagButton();
                            minesweeperActivity.startGame(9, 9, 10);
                            break;
                    }
                } else {
                    minesweeperActivity.flagMode = false;
                    minesweeperActivity.updateFlagButton();
                    minesweeperActivity.startGame(9, 9, 10);
                }
                break;
            default:
                ShulteGridActivity shulteGridActivity=(ShulteGridActivity)host;
                dialog.dismiss();
                shulteGridActivity.stopTimer();
                shulteGridActivity.startGame();
                break;
        }
    }
}
