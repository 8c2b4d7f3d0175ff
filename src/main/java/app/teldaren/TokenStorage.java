/*
 * Opens the preferences used for authentication data, preferring an encrypted store and falling
 * back to a plain one if the encrypted store cannot be created.
 */
package app.teldaren;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.IOException;
import java.security.GeneralSecurityException;

public final class TokenStorage {
    public final SharedPreferences prefs;

    public TokenStorage(Context context) {
        SharedPreferences initializedPrefs;
        try {
            // A MasterKey using the AES256_GCM scheme protects the secure_auth_prefs file, whose
            // keys are encrypted with AES256_SIV and whose values are encrypted with AES256_GCM.
            MasterKey.Builder builder = new MasterKey.Builder(context);
            builder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
            MasterKey masterKey = builder.build();
            initializedPrefs = EncryptedSharedPreferences.create(
                    context,
                    "secure_auth_prefs",
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (GeneralSecurityException | IOException e) {
            // Only GeneralSecurityException and IOException are caught. The fallback is a separate
            // file, auth_prefs, so values written to one store are not visible in the other.
            Log.e("TokenStorage",
                    "Failed to create encrypted prefs, falling back to regular prefs: " + e.getMessage());
            // 如果加密存储失败，回退到普通 SharedPreferences
            initializedPrefs = context.getSharedPreferences("auth_prefs", Context.MODE_PRIVATE);
        }
        this.prefs = initializedPrefs;
    }

}
