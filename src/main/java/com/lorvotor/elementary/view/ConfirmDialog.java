/*
 * Lays out a title, a message and two buttons in code, hides the title and both buttons, and shows
 * the dialog from within the constructor. Each setter fills one view in place, and all but
 * setMessage also set its visibility, so only the parts a caller fills in appear. Setters can run
 * after the dialog is already on screen.
 */
package com.lorvotor.elementary.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvotor.elementary.utils.DeviceUtils;

/**
 * Question with two buttons. It shows itself as soon as it is made; the setters fill it in and
 * each button runs its listener (which dismisses it).
 */
public class ConfirmDialog extends Dialog {

    private final TextView titleView;
    private final TextView messageView;
    private final Button negativeButton;
    private final Button positiveButton;

    public ConfirmDialog(Context context) {
        super(context);
        int padding = DeviceUtils.dpToPx(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        // Stays hidden until setTitle gets non-empty text.
        titleView.setVisibility(View.GONE);
        root.addView(titleView);
        messageView = new TextView(context);
        root.addView(messageView);
        LinearLayout buttons = new LinearLayout(context);
        negativeButton = new Button(context);
        // Each button stays hidden until its setter runs, so a dialog with only setPositiveButton
        // shows a single button.
        negativeButton.setVisibility(View.GONE);
        buttons.addView(negativeButton);
        positiveButton = new Button(context);
        positiveButton.setVisibility(View.GONE);
        buttons.addView(positiveButton);
        root.addView(buttons);
        setContentView(root);
        // The dialog is on screen before any setter runs, so its context must be one that can show
        // a dialog.
        show();
    }

    public void setTitle(String title) {
        titleView.setText(title);
        // A null or empty title hides the view again, so it takes no space.
        titleView.setVisibility(title != null && title.length() > 0 ? View.VISIBLE : View.GONE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
        // Calling the setter again replaces the text and the listener; the button stays visible.
        negativeButton.setVisibility(View.VISIBLE);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
        positiveButton.setVisibility(View.VISIBLE);
    }
}
