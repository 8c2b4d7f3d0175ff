/*
 * Checks that a user id written through app.teldaren.TokenStorage's prefs lands in the plain
 * auth_prefs file. It also checks that com.example.gamescollection.TokenStorage reads the same id
 * back, so both classes share that storage.
 */
package app.teldaren;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TokenStorageTest {
    @Test
    public void fallsBackToPlainAuthPrefsWithoutAKeyStore() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the reads below already see the value.
        new TokenStorage(context).prefs.edit().putString("user_id", "u-7").commit();
        assertEquals("u-7", context.getSharedPreferences("auth_prefs", Context.MODE_PRIVATE).getString("user_id", null));
        assertEquals("u-7", new com.example.gamescollection.TokenStorage(context).getUserId());
    }
}
