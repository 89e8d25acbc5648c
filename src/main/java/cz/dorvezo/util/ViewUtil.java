/*
 * Sets the application's regular font on every TextView in a dialog or snackbar view, walking the
 * view tree recursively.
 */
package cz.dorvezo.util;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.app.Application;

/**
 * Applies the app's regular font to dialogs and snackbars.
 */
public class ViewUtil {
    public static void setDialogShowListener(Dialog dialog) {
        // Applied on show, when the dialog's decor view holds its content.
        dialog.setOnShowListener(shown -> applyFont(dialog.getWindow().getDecorView()));
    }

    public static void applyFontToSnackbar(Snackbar snackbar) {
        applyFont(snackbar.getView());
    }

    private static void applyFont(View view) {
        // TextViews, buttons included, get the font; groups are descended into, and other views
        // are left alone.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(((Application) AndroidUtil.getApplicationContext()).getFont(Application.FontFace.REGULAR));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFont(group.getChildAt(i));
            }
        }
    }
}
