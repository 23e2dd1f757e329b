// Stand-in for the video player library's manager: closes an open full-window player.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class GSYVideoManager {

    /**
     * Closes the full-window player open in the activity's content; false when none is open.
     */
    public static boolean backFromWindowFull(Context context) {
        ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (content.getChildAt(i) instanceof GSYVideoPlayer && ((GSYVideoPlayer) content.getChildAt(i)).quitWindowFullscreen()) {
                return true;
            }
        }
        return false;
    }
}
