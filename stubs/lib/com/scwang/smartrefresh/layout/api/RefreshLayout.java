// Stand-in for the pull-to-refresh library's layout interface, as the app's lists use it.
package com.scwang.smartrefresh.layout.api;

import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    void setOnRefreshListener(OnRefreshListener listener);

    void setOnLoadmoreListener(OnLoadmoreListener listener);

    /** Ends the running refresh. */
    void finishRefresh();

    /** Ends the running load more. */
    void finishLoadmore();

    /** While finished, a pull up at the end loads nothing. */
    void setLoadmoreFinished(boolean finished);

    /** The layout view itself. */
    ViewGroup getLayout();
}
