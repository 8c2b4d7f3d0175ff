/*
 * Boots the login screen under Robolectric while a local TapServer answers the SDK's requests,
 * then prints the visible text of the screen and of any dialog it opened. The server starts before
 * the activity so that setup can already reach it, and the finally block stops it even when setup
 * throws. print walks a view tree depth-first and writes one flat line per non-empty text, with
 * the same indent at every level.
 */
package com.example.gamescollection;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tapserver.TapServer;

/**
 * Starts the app as a phone would: GameApplication and the launcher LoginActivity under Robolectric,
 * with the stand-in TapTap server from stubs/ on loopback, and prints what the screen shows.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TapServer server = TapServer.start();
        try {
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            System.out.println("== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
            print(activity.getWindow().getDecorView(), "  ");
            // Robolectric remembers the last dialog created; it is printed only while it is still
            // showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView(), "  ");
            }
        } finally {
            server.stop();
        }
    }

    private static void print(View view, String indent) {
        // A hidden or gone view ends the walk for its whole subtree, so visible children of a
        // hidden group are not printed either.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
    }
}
