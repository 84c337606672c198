/*
 * Replaces the library's header for pulling from the start of the list with a RocketLoadingLayout.
 * Any other mode, such as pulling from the end, keeps the superclass's default layout.
 */
package com.zenroto.loan.custmizeviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.handmark.pulltorefresh.library.internal.RocketLoadingLayout;

/**
 * The app's pull-to-refresh list: its pull-down header is the RocketLoadingLayout.
 */
public class RefreshListView extends PullToRefreshListView {

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
        if (mode != Mode.PULL_FROM_START) {
            return super.createLoadingLayout(context, mode, attrs);
        }
        LoadingLayout layout = new RocketLoadingLayout(context, mode, getPullToRefreshScrollDirection(), attrs);
        // The rocket header is created INVISIBLE, so it is not drawn until it is made visible.
        layout.setVisibility(View.INVISIBLE);
        return layout;
    }
}
