/*
 * Handles a click in one of three ways chosen by kind: finish an ItemListActivity, dismiss an
 * AlertDialog, or, for any other kind, hand the click to RealNameVerifyDialog's static submit
 * handler. The target must match the kind's cast.
 */
package app.teldaren;

import android.app.AlertDialog;
import android.view.View;

import com.example.gamescollection.ItemListActivity;
import com.taptap.sdk.compliance.widget.dialog.RealNameVerifyDialog;

public final class ButtonClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ButtonClickListener(Object target, int kind) {
        this.kind=kind;
        this.target=target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                ItemListActivity activity=(ItemListActivity)target;
                activity.finish();
                break;
            case 1:
                AlertDialog dialog=(AlertDialog)target;
                dialog.dismiss();
                break;
            default:
                // The clicked view is passed on unchanged to the dialog's handler.
                RealNameVerifyDialog.onSubmitClick((RealNameVerifyDialog)target, v);
                break;
        }
    }
}
