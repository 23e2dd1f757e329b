// Stand-in for the video player library's playback callback: hooks the app overrides, empty here.
package com.shuyu.gsyvideoplayer.listener;

public class GSYSampleCallBack {

    /** Playback of url has started. */
    public void onPrepared(String url, Object... objects) {
    }

    /** The full-window player of url has closed. */
    public void onQuitFullscreen(String url, Object... objects) {
    }
}
