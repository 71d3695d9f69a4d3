/*
 * Builds dialogs from the dialog_confirm layout and wires them up. show makes one with a visible
 * icon, a message and two buttons, then displays it. create, setText and onClick are package-level
 * steps that AlertDialogBuilder reuses. Every button handler is attached through onClick, so a
 * press always dismisses the dialog before the caller's listener runs.
 */
package com.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gd.niuniu.battery.R;

public class ConfirmDialog {

    public interface OnSureListener {
        void onClick();
    }

    public interface OnCancelListener {
        void onClick();
    }

    public static void show(Context context, int iconRes, String message,
                            OnSureListener sureListener, OnCancelListener cancelListener) {
        Dialog dialog = create(context);
        ImageView icon = dialog.findViewById(R.id.iv_dialog_icon);
        icon.setImageResource(iconRes);
        icon.setVisibility(View.VISIBLE);
        setText(dialog, R.id.tv_dialog_message, message);
        onClick(dialog, R.id.btn_dialog_positive, v -> sureListener.onClick());
        onClick(dialog, R.id.btn_dialog_negative, v -> cancelListener.onClick());
        dialog.show();
    }

    static Dialog create(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_confirm);
        return dialog;
    }

    /**
     * The id must name a TextView in the layout; any other view type makes this cast throw
     * ClassCastException.
     */
    static void setText(Dialog dialog, int id, CharSequence text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    static void onClick(Dialog dialog, int id, View.OnClickListener listener) {
        dialog.findViewById(id).setOnClickListener(v -> {
            dialog.dismiss();
            listener.onClick(v);
        });
    }
}
