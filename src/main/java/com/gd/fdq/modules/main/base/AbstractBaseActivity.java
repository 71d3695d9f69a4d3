/*
 * Empty AppCompatActivity subclass that the activities here extend; it adds no behaviour.
 */
package com.gd.fdq.modules.main.base;

import android.support.v7.app.AppCompatActivity;

public abstract class AbstractBaseActivity extends AppCompatActivity {
}
