/*
 * Routes a click by kind. Kind 0 dismisses an AlertDialog, kind 1 opens the privacy policy page
 * from LoginActivity, and kind 2 and every other kind pass the click to static handlers on two
 * TapTap compliance dialogs. The target must be of the type the kind casts it to.
 */
package app.teldaren;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.example.gamescollection.LoginActivity;
import com.example.gamescollection.WebViewActivity;
import com.taptap.sdk.compliance.widget.dialog.HealthReminderDialog;
import com.taptap.sdk.compliance.widget.dialog.TapAuthorizationDialog;

public final class LinkClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public LinkClickListener(Object target, int kind) {
        this.kind=kind;
        this.target=target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                AlertDialog dialog=(AlertDialog)target;
                dialog.dismiss();
                break;
            case 1:
                LoginActivity activity=(LoginActivity)target;
                // WebViewActivity receives the page address under "url" and its heading under
                // "title". The login activity stays open underneath.
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", "https://privacy.example/policy");
                intent.putExtra("title", "隐私政策");
                activity.startActivity(intent);
                break;
            case 2:
                HealthReminderDialog.onSwitchAccountClick((HealthReminderDialog)target, v);
                break;
            default:
                TapAuthorizationDialog.onManualVerifyClick((TapAuthorizationDialog)target, v);
                break;
        }
    }
}
