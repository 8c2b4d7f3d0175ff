/*
 * Reads login state from the preferences of app.teldaren.TokenStorage and handles logout. A
 * session counts as logged in only when the "is_logged_in" flag is set and "expires_at" holds a
 * future time. logout signs out of TapTap, wipes every stored preference, shows a toast, and then
 * notifies the listener.
 */
package com.example.gamescollection;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.taptap.sdk.login.TapTapLogin;

/**
 * TapTap 认证管理类
 */
public class TokenStorage {
    private static final String TAG = "TokenStorage";
    
    public final app.teldaren.TokenStorage storage;
    public final Context context;
    public AuthListener listener;

    /**
     * 认证监听器接口
     */
    public interface AuthListener {
        void onLoginSuccess();
        void onLoginFailed(String error);
        void onLoginCancelled();
        void onLogout();
    }

    public TokenStorage(Context context) {
        // Keeps the application context for the logout toast rather than an activity; the inner
        // storage is still given the original context.
        this.context = context.getApplicationContext();
        this.storage = new app.teldaren.TokenStorage(context);
    }

    /**
     * 检查是否已登录且 token 未过期
     */
    public boolean isLoggedIn() {
        boolean loggedIn = false;
        if (storage.prefs.getBoolean("is_logged_in", false)) {
            long expiresAt = storage.prefs.getLong("expires_at", 0L);
            // 未设置过期时间或已过期都视为未登录
            if (!(expiresAt == 0L || System.currentTimeMillis() > expiresAt)) {
                loggedIn = true;
            }
        }
        return loggedIn;
    }

    /**
     * 获取用户ID
     */
    public String getUserId() {
        return storage.prefs.getString("user_id", null);
    }

    /**
     * 退出登录
     */
    public void logout() {
        TapTapLogin.logout();

        SharedPreferences.Editor editor = storage.prefs.edit();
        // clear() removes every key in these prefs, so getUserId returns null afterwards as well.
        editor.clear();
        editor.apply();
        
        Log.i(TAG, "Token cleared");
        Toast.makeText(context, R.string.logout_success, Toast.LENGTH_SHORT).show();

        // Called last, after the prefs are cleared, so onLogout already sees the user as logged
        // out.
        if (listener != null) {
            listener.onLogout();
        }
    }
}
