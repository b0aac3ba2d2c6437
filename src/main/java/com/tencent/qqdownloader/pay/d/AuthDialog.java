/*
 * Builds its whole view tree in code: a vertical, centred column holding the title, a description
 * hidden until needed, and a row with cancel on the left and confirm on the right. The click
 * handlers read the listener field when clicked, so setListener may be called before or after
 * show. The setters change only the view texts and visibility.
 */
package com.tencent.qqdownloader.pay.d;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The auth prompt: a title, an optional description, the confirm button and a cancel button.
 * Either button closes it and then tells the listener.
 */
public class AuthDialog extends Dialog {

    public interface AuthDialogListener {
        void onConfirm();

        void onCancel();
    }

    private final TextView titleView;
    private final TextView descriptionView;
    private final Button confirmButton;
    private AuthDialogListener listener;

    public AuthDialog(Context context) {
        super(context);
        // Window features must be requested before setContentView, which is called further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only outside touches are blocked; the back key still cancels, and that path does not
        // pass through the cancel button, so the listener's onCancel is not called.
        setCanceledOnTouchOutside(false);
        // Padding of 16 dp in pixels: a density of 2.0 gives 32 px, and 1.5 gives 24 px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        layout.addView(titleView);
        descriptionView = new TextView(context);
        // GONE takes no space, so without a description the buttons sit right under the title.
        descriptionView.setVisibility(View.GONE);
        layout.addView(descriptionView);
        LinearLayout buttons = new LinearLayout(context);
        Button cancelButton = new Button(context);
        cancelButton.setText("取消");
        buttons.addView(cancelButton);
        confirmButton = new Button(context);
        // Default label; setButtonText replaces it, while the cancel label stays fixed.
        confirmButton.setText("确定");
        buttons.addView(confirmButton);
        layout.addView(buttons);
        setContentView(layout);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                // With no listener set, a click only closes the dialog.
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    public void setListener(AuthDialogListener listener) {
        this.listener = listener;
    }

    /**
     * This overloads Dialog.setTitle(CharSequence) rather than overriding it; only String
     * arguments reach the in-layout title, since the window's own title is turned off.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setButtonText(String text) {
        confirmButton.setText(text);
    }

    public void setDescription(String description) {
        descriptionView.setText(description);
        descriptionView.setVisibility(View.VISIBLE);
    }
}
