package com.dallania.sdkbridge.privacy;

import android.app.Dialog;
import android.content.Context;

import com.dallania.sdkbridge.R;

/**
 * The consent and retry dialog. Neither Back nor an outside touch closes it, only its buttons.
 */
public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_privacy);
        setCancelable(false);
    }
}
