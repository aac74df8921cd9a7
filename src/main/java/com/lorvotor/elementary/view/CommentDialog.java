/*
 * Builds its layout in code when builder is called: a vertical LinearLayout holding a title
 * TextView, a three-line EditText and a send button. The setters write into those views, so they
 * need builder to have run first; before that, titleView and contentEdit are null. The send button
 * checks the text and passes it unchanged to the listener.
 */
package com.lorvotor.elementary.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvotor.elementary.utils.DeviceUtils;

/**
 * Dialog for writing a reply: a title, a text box (with a hint or text to start from) and a send
 * button that hands the text to the listener. The caller dismisses it once the reply is sent.
 */
public class CommentDialog extends Dialog {

    public interface OnCommentSubmitListener {
        void onCommentSubmit(String content);
    }

    private TextView titleView;
    private EditText contentEdit;
    private OnCommentSubmitListener submitListener;

    public CommentDialog(Context context) {
        super(context);
    }

    /** Builds the dialog's views; call before the setters. */
    public CommentDialog builder() {
        // Padding in pixels from 12dp, applied to all four sides.
        int padding = DeviceUtils.dpToPx(12);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        titleView = new TextView(getContext());
        root.addView(titleView);
        contentEdit = new EditText(getContext());
        contentEdit.setMinLines(3);
        root.addView(contentEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Button sendButton = new Button(getContext());
        sendButton.setText("发送");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentEdit.getText().toString();
                // Blank or whitespace-only text shows a toast and is not sent; other text goes out
                // untrimmed, so "  hi " is passed exactly as typed.
                if (content.trim().length() == 0) {
                    Toast.makeText(getContext(), "输入的内容不能为空", Toast.LENGTH_SHORT).show();
                } else if (submitListener != null) {
                    submitListener.onCommentSubmit(content);
                }
            }
        });
        root.addView(sendButton);
        setContentView(root);
        return this;
    }

    /**
     * Overrides Dialog.setTitle without calling it, so the text goes into the dialog's own title
     * view rather than the window's title.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setHint(String hint) {
        contentEdit.setHint(hint);
    }

    public void setContent(String content) {
        contentEdit.setText(content);
        // Puts the cursor after the preset text, so typing continues it.
        contentEdit.setSelection(contentEdit.getText().length());
    }

    public void setOnCommentSubmitListener(OnCommentSubmitListener listener) {
        this.submitListener = listener;
    }
}
