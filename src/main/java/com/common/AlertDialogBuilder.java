/*
 * Wraps one dialog built from the dialog_confirm layout, made by ConfirmDialog.create, and lets
 * callers set its title, message, button texts and button listeners one at a time before taking it
 * with create. Each setter writes straight into the same Dialog, so the calls can come in any
 * order. Button listeners are wired through ConfirmDialog.onClick, which dismisses the dialog
 * before calling them.
 */
package com.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.gd.niuniu.battery.R;

public class AlertDialogBuilder {

    public interface PositiveListener {
        void onClick(View view);
    }

    public interface NegativeListener {
        void onClick(View view);
    }

    public static class Builder {

        /**
         * Made once in the constructor; create hands back this same instance, so calling create
         * twice gives one dialog.
         */
        private final Dialog dialog;

        public Builder(Context context) {
            dialog = ConfirmDialog.create(context);
        }

        public void setTitle(String title) {
            ConfirmDialog.setText(dialog, R.id.tv_dialog_title, title);
        }

        public void setPositiveText(String text) {
            ConfirmDialog.setText(dialog, R.id.btn_dialog_positive, text);
        }

        public void setNegativeText(String text) {
            ConfirmDialog.setText(dialog, R.id.btn_dialog_negative, text);
        }

        public void setMessage(CharSequence message) {
            ConfirmDialog.setText(dialog, R.id.tv_dialog_message, message);
        }

        public void setPositiveListener(PositiveListener listener) {
            ConfirmDialog.onClick(dialog, R.id.btn_dialog_positive, listener::onClick);
        }

        public void setNegativeListener(NegativeListener listener) {
            ConfirmDialog.onClick(dialog, R.id.btn_dialog_negative, listener::onClick);
        }

        public Dialog create() {
            return dialog;
        }
    }
}
