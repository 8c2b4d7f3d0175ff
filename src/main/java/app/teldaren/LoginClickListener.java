/*
 * Passes every click to LoginActivity's goToMainActivity and adds no logic of its own.
 */
package app.teldaren;

import android.view.View;

import com.example.gamescollection.LoginActivity;

public final class LoginClickListener implements View.OnClickListener {
    public final LoginActivity activity;

    public LoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.goToMainActivity();
    }
}
