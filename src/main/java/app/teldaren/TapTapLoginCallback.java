/*
 * On success, it writes the account's key id, a derived user id and a 30-day expiry straight into
 * the preferences of authManager.storage. It then logs authManager's login state and user id
 * before the listener hears of it. Cancel and failure only show a toast and forward the outcome.
 */
package app.teldaren;

import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.example.gamescollection.TokenStorage;
import com.example.gamescollection.R;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.AccessToken;
import com.taptap.sdk.login.TapTapAccount;

/**
 * Receives the TapTap login result and reports it to the TokenStorage's listener. Every outcome
 * shows a toast first.
 */
public final class TapTapLoginCallback implements TapTapCallback<TapTapAccount> {
    public final TokenStorage authManager;

    public TapTapLoginCallback(TokenStorage authManager) {
        this.authManager = authManager;
    }

    @Override
    public void onCancel() {
        Log.i("AuthManager", "TapTap login cancelled by user");
        Toast.makeText(authManager.context, R.string.login_cancelled, Toast.LENGTH_SHORT).show();
        if (authManager.listener != null) {
            authManager.listener.onLoginCancelled();
        }
    }

    @Override
    public void onFail(TapTapException e) {
        Log.e("AuthManager", "TapTap login failed: " + e.getMessage());
        String message = e.getMessage();
        // getMessage may be null. In that case the toast reads the login_failed text followed by
        // ": null", and the listener receives null.
        String errorMsg = authManager.context.getString(R.string.login_failed) + ": " + message;
        Toast.makeText(authManager.context, errorMsg, Toast.LENGTH_SHORT).show();
        if (authManager.listener != null) {
            authManager.listener.onLoginFailed(message);
        }
    }

    @Override
    public void onSuccess(TapTapAccount account) {
        Log.i("AuthManager", "handleLoginSuccess called");
        
        AccessToken accessToken = account.getAccessToken();
        String openId = account.getOpenId();
        String unionId = account.getUnionId();

        Log.i("AuthManager", "AccessToken: " + (accessToken != null ? "present" : "null"));
        Log.i("AuthManager", "OpenId: " + openId);
        Log.i("AuthManager", "UnionId: " + unionId);

        // 30 days in milliseconds is 2,592,000,000, above the int limit of 2,147,483,647, so the
        // 30L literal keeps the product in long arithmetic.
        long expiresAt = System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000;
        // unionId is preferred over openId. If both are null, user_id is stored as null.
        String userId = unionId != null ? unionId : openId;
        Log.i("AuthManager", "Saving token with userId: " + userId);

        app.teldaren.TokenStorage storage = authManager.storage;
        String token = accessToken != null ? accessToken.getKid() : null;
        SharedPreferences.Editor editor = storage.prefs.edit();
        editor.putString("access_token", token);
        // Putting null for refresh_token removes that key from the preferences, so no earlier
        // refresh token survives a new login.
        editor.putString("refresh_token", null);
        editor.putLong("expires_at", expiresAt);
        editor.putString("user_id", userId);
        editor.putBoolean("is_logged_in", true);
        // apply updates the in-memory values at once and writes to disk in the background, without
        // reporting write failures.
        editor.apply();
        Log.i("TokenStorage", "Token saved successfully");
        Log.i("AuthManager", "Token saved, isLoggedIn: " + authManager.isLoggedIn() + ", getUserId: " + authManager.getUserId());

        Toast.makeText(authManager.context, R.string.login_success, Toast.LENGTH_SHORT).show();

        if (authManager.listener != null) {
            Log.i("AuthManager", "Calling authCallback.onLoginSuccess()");
            authManager.listener.onLoginSuccess();
        }
    }
}
