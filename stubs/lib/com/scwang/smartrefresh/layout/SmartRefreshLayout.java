// Stand-in for the pull-to-refresh library's layout: around one list child, a pull down at the top refreshes
// and a pull up at the end loads more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean loadmoreFinished;
    /** 1 while refreshing, -1 while loading more, 0 when idle. */
    private int state;
    private float downY;
    /** The drag distance in px that starts a refresh or a load. */
    private final float threshold;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = 60 * getResources().getDisplayMetrics().density;
    }

    /**
     * Watches every touch: the child moves along while it is pulled past its top or end, and a release
     * beyond the threshold starts the refresh or load.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == 0) {
                    offset(direction(dy) == 0 ? 0 : dy / 2);
                }
                break;
            case MotionEvent.ACTION_UP:
                int direction = direction(dy);
                if (direction != 0 && Math.abs(dy) >= threshold) {
                    start(direction);
                } else if (state == 0) {
                    offset(0);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (state == 0) {
                    offset(0);
                }
                break;
        }
        super.dispatchTouchEvent(event);
        return true;
    }

    /**
     * 1 for a pull down the child cannot scroll with, -1 for such a pull up while more can load, else 0.
     */
    private int direction(float dy) {
        View child = getChildAt(0);
        if (state != 0 || child == null || dy == 0) {
            return 0;
        }
        if (dy > 0) {
            return refreshListener == null || child.canScrollVertically(-1) ? 0 : 1;
        }
        return loadmoreListener == null || loadmoreFinished || child.canScrollVertically(1) ? 0 : -1;
    }

    private void start(int direction) {
        state = direction;
        offset(direction * threshold / 2);
        if (direction > 0) {
            refreshListener.onRefresh(this);
        } else {
            loadmoreListener.onLoadmore(this);
        }
    }

    private void offset(float y) {
        if (getChildCount() > 0) {
            getChildAt(0).setTranslationY(y);
        }
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
    }

    @Override
    public void finishRefresh() {
        if (state == 1) {
            state = 0;
            offset(0);
        }
    }

    @Override
    public void finishLoadmore() {
        if (state == -1) {
            state = 0;
            offset(0);
        }
    }

    @Override
    public void setLoadmoreFinished(boolean finished) {
        loadmoreFinished = finished;
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }
}
