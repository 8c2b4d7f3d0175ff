package app.teldaren;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.security.GeneralSecurityException;

import crypto.EncryptedPrefs;
import crypto.PrefsKey;
import util.StringUtil;

/**
 * Holds the auth preferences: encrypted when the key and the encrypted file can be built,
 * otherwise a plain private file.
 */
public final class TokenStorage {
    public final SharedPreferences prefs;

    public TokenStorage(Context context) {
        SharedPreferences initializedPrefs;
        try {
            PrefsKey.Builder builder = new PrefsKey.Builder(context);
            builder.applyDefaults();
            PrefsKey masterKeyAlias;
            // Below API 23 the key is built from the alias alone, with a null second argument.
            if (Build.VERSION.SDK_INT >= 23) {
                masterKeyAlias = PrefsKey.Builder.Api23.build(builder);
            } else {
                masterKeyAlias = new PrefsKey(builder.alias, null);
            }
            initializedPrefs = EncryptedPrefs.create(
                    context,
                    masterKeyAlias
            );
        } catch (GeneralSecurityException | IOException e) {
            // Failures are logged and not thrown, so the constructor always leaves prefs set.
            Log.e("TokenStorage",
                    StringUtil.builder("Failed to create encrypted prefs, falling back to regular prefs: ").append(e.getMessage()).toString());
            // 如果加密存储失败，回退到普通 SharedPreferences
            initializedPrefs = context.getSharedPreferences("auth_prefs", Context.MODE_PRIVATE);
        }
        this.prefs = initializedPrefs;
    }

}
