/*
 * Empty support Fragment with one static, process-wide doneFlag field.
 */
package com.gd.fdq.modules.main.fragment;

import android.support.v4.app.Fragment;

public class NewMainFragment extends Fragment {

    public static boolean doneFlag;
}
