/*
 * Dispatches a click by kind. Kind 0 tries to launch the installed TapTap app, while kinds 1, 2
 * and any other value pass the click to static handlers on SDK dialog and fragment classes. Unlike
 * the other listeners here, the constructor takes kind before target.
 */
package app.teldaren;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.example.gamescollection.LoginActivity;
import com.taptap.sdk.compliance.widget.dialog.RealNameVerifyDialog;
import com.taptap.sdk.compliance.widget.dialog.TapAuthorizationDialog;
import com.taptap.sdk.login.impl.ui.fragment.WebLoginFragment;

public final class LoginOptionClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;
    public LoginOptionClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                LoginActivity activity=(LoginActivity)target;
                Intent intent = activity.getPackageManager()
                        .getLaunchIntentForPackage("com.taptap");
                // getLaunchIntentForPackage returns null when no launchable package of that name
                // is installed, so a short toast is shown instead of starting anything.
                if (intent != null) {
                    activity.startActivity(intent);
                } else {
                    Toast.makeText(activity, "未安装TapTap APP", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                RealNameVerifyDialog.onCancelClick((RealNameVerifyDialog)target, v);
                break;
            case 2:
                TapAuthorizationDialog.onTapTapVerifyClick((TapAuthorizationDialog)target, v);
                break;
            default:
                WebLoginFragment.onCloseClick((WebLoginFragment)target, v);
                break;
        }
    }
}
