/*
 * Shows a short toast using BaseApplication's application Context.
 */
package com.common;

import android.widget.Toast;

public class Toaster {

    public static void show(String text) {
        Toast.makeText(BaseApplication.context, text, Toast.LENGTH_SHORT).show();
    }
}
