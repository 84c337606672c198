/*
 * A pull-to-refresh header whose image loops its frame animation from construction and plays a
 * fly-away animation when the layout resets. Its pull, refresh and drawable hooks are left empty.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.R;

public class RocketLoadingLayout extends LoadingLayout {
    private Animation flyAnimation;
    /**
     * Field initializers run after the superclass constructor returns, so mHeaderImage must
     * already hold an AnimationDrawable by then, or this cast throws.
     */
    private AnimationDrawable animationDrawable = (AnimationDrawable) mHeaderImage.getDrawable();


    public RocketLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);

        // The frames are started once here, so they play without waiting for any pull or refresh
        // callback.
        animationDrawable.start();

        flyAnimation = AnimationUtils.loadAnimation(getContext(),R.anim.rocket_slide_out_to_top);
    }

    @Override
    protected int getDefaultDrawableResId() {
        return R.drawable.refresh_mascot_animate_0;
    }

    @Override
    protected void onLoadingDrawableSet(Drawable imageDrawable) {

    }

    @Override
    protected void onPullImpl(float scaleOfLayout) {

    }

    @Override
    protected void pullToRefreshImpl() {

    }

    @Override
    protected void refreshingImpl() {

    }

    @Override
    protected void resetImpl() {
        // Both the loaded animation and the header image are checked before starting, so a reset
        // never touches a missing one.
        if (flyAnimation != null && mHeaderImage != null) {
            mHeaderImage.startAnimation(flyAnimation);
        }
    }

    @Override
    protected void releaseToRefreshImpl() {

    }
}
