/*
 * Makes a RelativeLayout row checkable for a ListView in a choice mode. setChecked records the
 * state and pushes it to the Checkable views inside the row. isChecked answers from the stored
 * flag only, not from the children.
 */
package com.zenroto.loan.custmizeviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * A list row that a choice-mode ListView can check: the check passes to the Checkable views
 * inside it (the row's CheckBox).
 */
public class CheckableLayout extends RelativeLayout implements Checkable {
    private boolean checked = false;

    public CheckableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        setChildrenChecked(this, checked);
    }

    /**
     * Descends depth-first through nested groups but stops at the first Checkable on each branch,
     * so a Checkable nested inside another Checkable is not set.
     */
    private void setChildrenChecked(ViewGroup group, boolean checked) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(checked);
            } else if (child instanceof ViewGroup) {
                setChildrenChecked((ViewGroup) child, checked);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        // Goes through setChecked so the children follow the new state too.
        setChecked(!checked);
    }
}
