/*
 * Click handler that closes the dialog it was built with and then ends the Schulte grid activity
 * that owns that dialog.
 */
package app.teldaren;

import android.app.AlertDialog;
import android.view.View;

import com.example.gamescollection.ShulteGridActivity;

/**
 * Dismisses the dialog and finishes the Schulte grid activity.
 */
public final class ExitDialogClickListener implements View.OnClickListener {

    public final ShulteGridActivity activity;
    public final AlertDialog dialog;

    public ExitDialogClickListener(ShulteGridActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Dismissing before finish keeps the dialog window from outliving the activity it belongs
        // to.
        dialog.dismiss();
        activity.finish();
    }
}
