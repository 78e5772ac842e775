/*
 * Wraps the dialog_privacy layout in a window with no title bar; the feature is requested before
 * setContentView because Android refuses window features once content has been added.
 */
package com.dallania.sdkbridge.privacy;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.dallania.sdkbridge.R;

/**
 * The consent and retry dialog. Neither Back nor an outside touch closes it, only its buttons.
 */
public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy);
        setCancelable(false);
    }
}
