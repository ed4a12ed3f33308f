package com.cyroza.microshop.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/**
 * A dialog with a title over the content given to it; theme is an AlertDialog theme (e.g. AlertDialog.THEME_HOLO_DARK).
 */
public class PopWindow extends AlertDialog {

    public PopWindow(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Routed to setView so the view sits inside the AlertDialog layout, under its title.
     */
    @Override
    public void setContentView(View view) {
        setView(view);
    }
}
