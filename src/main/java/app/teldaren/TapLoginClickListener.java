/*
 * Starts TapTap login from LoginActivity on each click, requesting only the public_profile scope.
 */
package app.teldaren;

import android.util.Log;
import android.view.View;

import com.example.gamescollection.TokenStorage;
import com.example.gamescollection.LoginActivity;
import com.taptap.sdk.login.TapTapLogin;

public final class TapLoginClickListener implements View.OnClickListener {
    public final LoginActivity activity;
    public TapLoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        // The compliance callback is registered first, so it is in place before the login flow
        // begins. The result goes to a TapTapLoginCallback that wraps the activity's tokenStorage.
        activity.complianceManager.registerComplianceCallback();
        TokenStorage authManager = activity.tokenStorage;
        Log.i("AuthManager", "Starting TapTap login...");
        TapTapLogin.loginWithScopes(activity, new String[]{"public_profile"}, new TapTapLoginCallback(authManager));
    }
}
