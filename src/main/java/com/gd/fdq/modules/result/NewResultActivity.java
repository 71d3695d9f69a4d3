/*
 * Shows the result screen and fills its size field with a string extra read from the launching
 * intent.
 */
package com.gd.fdq.modules.result;

import android.os.Bundle;
import android.widget.TextView;

import com.common.StringDecoder;
import com.gd.fdq.modules.main.base.AbstractBaseActivity;
import com.gd.niuniu.battery.R;

public class NewResultActivity extends AbstractBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before findViewById below, because the lookup searches this
        // content view.
        setContentView(R.layout.activity_result);
        //键是隐藏文字, 按发送方写入的方式读取
        ((TextView) findViewById(R.id.tv_result_size)).setText(getIntent().getStringExtra(StringDecoder.decode("")));
    }
}
