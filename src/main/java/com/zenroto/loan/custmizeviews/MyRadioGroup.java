/*
 * Keeps a single choice among RadioButtons at any depth below this layout. Every child added
 * passes through addView, where watch finds its RadioButtons, records one already checked and
 * hooks each to a shared listener. That listener unchecks the previously checked button by id,
 * records the new id and calls the listener given to setOnCheckedChangeListener.
 */
package com.zenroto.loan.custmizeviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * Acts like a RadioGroup over RadioButtons nested at any depth inside it: checking one unchecks
 * the one checked before and tells the listener.
 */
public class MyRadioGroup extends LinearLayout {

    public interface CheckedChangeListener {
        void onCheckedChanged(MyRadioGroup group, int checkedId);
    }

    /**
     * Holds View.NO_ID until a button is checked. The old button is found again with findViewById,
     * so the buttons need distinct ids.
     */
    private int checkedId = View.NO_ID;
    private CheckedChangeListener checkedChangeListener;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // Unchecking the old button below fires this listener again with false; returning here
            // stops that call from changing checkedId or notifying.
            if (!isChecked) {
                return;
            }
            // There is nothing to uncheck before the first choice, or when the recorded id is this
            // button's own.
            if (checkedId != View.NO_ID && checkedId != button.getId()) {
                ((CompoundButton) findViewById(checkedId)).setChecked(false);
            }
            checkedId = button.getId();
            if (checkedChangeListener != null) {
                checkedChangeListener.onCheckedChanged(MyRadioGroup.this, checkedId);
            }
        }
    };

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Each of ViewGroup's addView forms ends in this three-argument one, so inflated children
        // pass through here as well.
        super.addView(child, index, params);
        watch(child);
    }

    /**
     * Follows every RadioButton in the view; a group's children are already inflated when the
     * group is added.
     */
    private void watch(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            // If several buttons start out checked, the last one visited is recorded and the
            // others stay checked.
            if (button.isChecked()) {
                checkedId = button.getId();
            }
            button.setOnCheckedChangeListener(childListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                watch(group.getChildAt(i));
            }
        }
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }
}
