package com.prinerio.smartlamppost.vendor.privacyview;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.prinerio.smartlamppost.R;

/**
 * 隐私政策弹窗: tips text with the exit and enter buttons; neither back nor a tap outside closes it.
 */
public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy);
        setCancelable(false);
    }
}
