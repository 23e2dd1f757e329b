// Stand-in for the video player library's player view: a FrameLayout building its surface, cover, title, back,
// lock and full-screen views in code, playing its URL with android.media.MediaPlayer.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

public class GSYVideoPlayer extends FrameLayout implements SurfaceHolder.Callback {

    private final SurfaceView surface;
    private final FrameLayout thumbContainer;
    private final TextView titleView;
    private final ImageView backButton;
    private final ImageView fullscreenButton;
    private final ImageView lockButton;
    private String url;
    private String title;
    private GSYSampleCallBack callBack;
    private boolean needLockFull;
    private boolean locked;
    private LockClickListener lockClickListener;
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean paused;
    /** The full-window copy this player opened, or null. */
    private GSYVideoPlayer fullWindowPlayer;
    /** On a full-window copy: the player that opened it and still owns the MediaPlayer. */
    private GSYVideoPlayer owner;
    private boolean hidStatusBar;
    private boolean hidActionBar;

    public GSYVideoPlayer(Context context) {
        this(context, null);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        surface = new SurfaceView(context);
        // The picture goes on a SurfaceView in this stub, while the library renders on a
        // TextureView by default.
        surface.getHolder().addCallback(this);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        thumbContainer = new FrameLayout(context);
        addView(thumbContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        backButton = icon(android.R.drawable.ic_menu_revert, Gravity.TOP | Gravity.START, size);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, size, Gravity.TOP | Gravity.START);
        titleParams.leftMargin = size;
        addView(titleView, titleParams);
        fullscreenButton = icon(android.R.drawable.ic_menu_zoom, Gravity.BOTTOM | Gravity.END, size);
        lockButton = icon(android.R.drawable.ic_lock_idle_lock, Gravity.TOP | Gravity.END, size);
        lockButton.setVisibility(GONE);
        lockButton.setOnClickListener(v -> {
            locked = !locked;
            lockButton.setImageResource(locked ? android.R.drawable.ic_lock_lock : android.R.drawable.ic_lock_idle_lock);
            for (View control : new View[]{backButton, titleView, fullscreenButton}) {
                control.setVisibility(locked ? GONE : VISIBLE);
            }
            if (lockClickListener != null) {
                lockClickListener.onClick(v, locked);
            }
        });
    }

    private ImageView icon(int drawable, int gravity, int size) {
        ImageView view = new ImageView(getContext());
        view.setImageResource(drawable);
        addView(view, new LayoutParams(size, size, gravity));
        return view;
    }

    /**
     * What to play and how: thumb covers the picture until playback starts; needLockFull gives the full-window
     * player a lock button.
     */
    public void setUp(String url, String title, View thumb, boolean needLockFull, GSYSampleCallBack callBack) {
        this.url = url;
        this.title = title;
        this.needLockFull = needLockFull;
        this.callBack = callBack;
        titleView.setText(title);
        thumbContainer.removeAllViews();
        if (thumb != null) {
            if (thumb.getParent() != null) {
                ((ViewGroup) thumb.getParent()).removeView(thumb);
            }
            thumbContainer.addView(thumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /** Plays the URL from the start: MediaPlayer prepares it and starts once ready, unless paused by then. */
    public void startPlayLogic() {
        // Each stub player owns its own MediaPlayer, so starting one leaves any other player
        // playing; in the library all players share one manager, and starting a video releases the
        // one that was playing.
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(player -> {
            prepared = true;
            thumbContainer.setVisibility(GONE);
            if (!paused) {
                player.start();
            }
            if (callBack != null) {
                callBack.onPrepared(url);
            }
        });
        try {
            mediaPlayer.setDataSource(url);
            attachDisplay(null);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            release();
        }
    }

    public void onVideoPause() {
        if (owner != null) {
            owner.onVideoPause();
            return;
        }
        paused = true;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void onVideoResume() {
        if (owner != null) {
            owner.onVideoResume();
            return;
        }
        if (paused && prepared) {
            mediaPlayer.start();
        }
        paused = false;
    }

    /** Stops playback and frees the MediaPlayer. */
    public void release() {
        if (owner != null) {
            owner.release();
            return;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        thumbContainer.setVisibility(VISIBLE);
    }

    /** Shows the video on the full-window copy's surface while it is open, else on this one's; never on dying. */
    private void attachDisplay(SurfaceHolder dying) {
        if (mediaPlayer == null) {
            return;
        }
        SurfaceHolder holder = (fullWindowPlayer != null ? fullWindowPlayer : this).surface.getHolder();
        boolean usable = holder != dying && holder.getSurface() != null && holder.getSurface().isValid();
        mediaPlayer.setDisplay(usable ? holder : null);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        (owner != null ? owner : this).attachDisplay(null);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        (owner != null ? owner : this).attachDisplay(holder);
    }

    /**
     * Opens a copy of this player over the whole activity content, showing the same playback; actionBar and
     * statusBar hide those bars while it is open.
     */
    public GSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        if (fullWindowPlayer != null) {
            return fullWindowPlayer;
        }
        Activity activity = activity(context);
        GSYVideoPlayer full;
        try {
            full = getClass().getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            full = new GSYVideoPlayer(context);
        }
        full.owner = this;
        full.setUp(url, title, null, needLockFull, callBack);
        full.thumbContainer.setVisibility(GONE);
        full.lockClickListener = lockClickListener;
        full.lockButton.setVisibility(needLockFull ? VISIBLE : GONE);
        final GSYVideoPlayer copy = full;
        copy.backButton.setOnClickListener(v -> copy.quitWindowFullscreen());
        copy.fullscreenButton.setOnClickListener(v -> copy.quitWindowFullscreen());
        hidStatusBar = statusBar && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
        if (hidStatusBar) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Only the framework action bar is hidden here; the library hides the support-library
        // action bar of a compat activity instead.
        hidActionBar = actionBar && activity.getActionBar() != null && activity.getActionBar().isShowing();
        if (hidActionBar) {
            activity.getActionBar().hide();
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(copy, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fullWindowPlayer = copy;
        attachDisplay(null);
        return copy;
    }

    /**
     * On a full-window copy: closes it, gives the picture and the bars back and reports onQuitFullscreen;
     * false on any other player.
     */
    public boolean quitWindowFullscreen() {
        GSYVideoPlayer source = owner;
        if (source == null) {
            return false;
        }
        owner = null;
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        source.fullWindowPlayer = null;
        Activity activity = activity(getContext());
        if (source.hidStatusBar) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (source.hidActionBar && activity.getActionBar() != null) {
            activity.getActionBar().show();
        }
        source.attachDisplay(null);
        if (source.callBack != null) {
            source.callBack.onQuitFullscreen(source.url);
        }
        return true;
    }

    /**
     * Landscape opens the full-window player and portrait closes it (the activity is already turned, so
     * orientationUtils has nothing left to do).
     */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean actionBar, boolean statusBar) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            startWindowFullscreen(activity, actionBar, statusBar);
        } else if (fullWindowPlayer != null) {
            fullWindowPlayer.quitWindowFullscreen();
        }
    }

    private static Activity activity(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    /** The open full-window copy, or null. */
    public GSYVideoPlayer getFullWindowPlayer() {
        return fullWindowPlayer;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    public TextView getTitleTextView() {
        return titleView;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    /** Told when the full-window player's lock button is pressed. */
    public void setLockClickListener(LockClickListener listener) {
        lockClickListener = listener;
    }
}
