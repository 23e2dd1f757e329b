/*
 * Both constructors run init, which inflates the extra layout into the player itself and keeps its
 * rl view in a public field.
 */
package com.prinerio.smartlamppost.vendor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.prinerio.smartlamppost.R;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * 监控播放器，横屏时显示方向和缩放按钮
 */
public class LandLayoutVideo extends StandardGSYVideoPlayer {

    /**
     * 方向和缩放按钮
     */
    public RelativeLayout rl;

    public LandLayoutVideo(Context context) {
        super(context);
        init(context);
    }

    public LandLayoutVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflating into this adds the layout on top of the views the superclass built, so rl is
        // found among the player's own children.
        inflate(context, R.layout.layout_land_video, this);
        rl = findViewById(R.id.rl);
    }
}
