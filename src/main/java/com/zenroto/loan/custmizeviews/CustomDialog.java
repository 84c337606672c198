/*
 * Builds a plain Dialog in code. The builder collects the title, the message and the button texts
 * with their listeners. create lays these out in a vertical LinearLayout: a bold centred title,
 * the message, then a row of buttons. The fields are read only in create, so setters called
 * afterwards do not change a dialog already made.
 */
package com.zenroto.loan.custmizeviews;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a title, a message and up to two buttons, built by CustomDialogBuilder. The views
 * carry the framework ids android.R.id.title, message, button1 (positive) and button2 (negative).
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class CustomDialogBuilder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public CustomDialogBuilder(Context context) {
            this.context = context;
        }

        public CustomDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public CustomDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The positive button takes only a string resource id, and its text is resolved at once
         * through the context.
         */
        public CustomDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            this.positiveText = context.getString(textId);
            this.positiveListener = listener;
            return this;
        }

        public CustomDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(textId), listener);
        }

        /**
         * A negative button whose text stays null is left out of the dialog.
         */
        public CustomDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // The no-title feature has to be requested before setContentView; the title is drawn
            // by the TextView below instead.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // 16dp converted to pixels and truncated: at density 1.5 this is 24 px, at 2.0 it is
            // 32 px.
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(padding, padding, padding, padding);

            TextView titleView = new TextView(context);
            titleView.setId(android.R.id.title);
            titleView.setText(title);
            // The one-argument setTextSize takes sp, so the title is 18sp and the message 16sp.
            titleView.setTextSize(18);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setGravity(Gravity.CENTER);
            root.addView(titleView);

            TextView messageView = new TextView(context);
            messageView.setId(android.R.id.message);
            messageView.setText(message);
            messageView.setTextSize(16);
            messageView.setPadding(0, padding, 0, padding);
            root.addView(messageView);

            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            // The negative button is added first, so it sits on the left and the positive button
            // on the right; a button whose text was never set is omitted.
            if (negativeText != null) {
                buttons.addView(button(dialog, android.R.id.button2, negativeText, negativeListener,
                        DialogInterface.BUTTON_NEGATIVE));
            }
            if (positiveText != null) {
                buttons.addView(button(dialog, android.R.id.button1, positiveText, positiveListener,
                        DialogInterface.BUTTON_POSITIVE));
            }
            root.addView(buttons);

            dialog.setContentView(root);
            return dialog;
        }

        private Button button(final CustomDialog dialog, int id, String text,
                              final DialogInterface.OnClickListener listener, final int which) {
            Button button = new Button(context);
            button.setId(id);
            button.setText(text);
            // Width 0 with weight 1 makes the buttons share the row equally, each taking half when
            // both are present.
            button.setLayoutParams(new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            // A click passes the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE to the listener.
            // The dialog is not dismissed here, so the listener has to dismiss it.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(dialog, which);
                }
            });
            return button;
        }
    }
}
