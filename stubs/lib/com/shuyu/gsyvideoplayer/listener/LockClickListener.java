// Stand-in for the video player library's lock button callback.
package com.shuyu.gsyvideoplayer.listener;

import android.view.View;

public interface LockClickListener {

    /** lock: whether the controls are now locked. */
    void onClick(View view, boolean lock);
}
