/*
 * Loading overlay with a transparent background whose message is set by setMessage; back presses,
 * outside touches and dialog touches do nothing, so only dismiss closes it.
 */
package com.dallania.sdkbridge.privacy;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dallania.sdkbridge.R;

public class LoadingDialog extends Dialog {

    private TextView tv_text;

    public LoadingDialog(Context context) {
        super(context);

        if(getWindow() != null){
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.dialog_loadding);
            tv_text = findViewById(R.id.tv_text);
            setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Returns this so a call can be chained after construction.
     */
    public LoadingDialog setMessage(String msg) {
        tv_text.setText(msg);
        return this;
    }

    // 加载中不允许返回键关闭
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
