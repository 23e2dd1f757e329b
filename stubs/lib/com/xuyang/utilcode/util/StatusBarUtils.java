// Stand-in for the utility library's status bar helper: sets the window's translucent status flag.
package com.xuyang.utilcode.util;

import android.app.Activity;
import android.view.WindowManager;

public class StatusBarUtils {

    public static void setTranslucentStatus(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
