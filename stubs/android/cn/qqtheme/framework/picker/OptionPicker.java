// Stand-in for the picker widget library's option picker, which cannot be had here: a dialog
// with Android's NumberPicker over the items; OK hands the chosen index and item to the listener.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.util.TypedValue;
import android.widget.NumberPicker;

import java.util.List;

public class OptionPicker {

    public interface OnOptionPickListener {
        void onOptionPicked(int index, String item);
    }

    private final Activity activity;
    private final List<String> items;
    private int selectedIndex;
    private int textSize;          // sp
    private boolean cycleDisable;
    private OnOptionPickListener listener;

    public OptionPicker(Activity activity, List<String> items) {
        this.activity = activity;
        this.items = items;
    }

    // Rows shown above and below the choice; no effect here.
    public void setOffset(int offset) {
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setCycleDisable(boolean cycleDisable) {
        this.cycleDisable = cycleDisable;
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the picker.
     */
    public void show() {
        final NumberPicker picker = new NumberPicker(activity);
        picker.setMinValue(0);
        picker.setMaxValue(items.size() - 1);
        picker.setDisplayedValues(items.toArray(new String[items.size()]));
        picker.setValue(selectedIndex);
        picker.setWrapSelectorWheel(!cycleDisable);
        // In this stub the text size takes effect only on API 29 and above, because
        // NumberPicker.setTextSize exists only from then. The library draws its own wheel and
        // applies the size on every version.
        if (Build.VERSION.SDK_INT >= 29) {
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                    activity.getResources().getDisplayMetrics()));
        }
        new AlertDialog.Builder(activity)
                .setView(picker)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        selectedIndex = picker.getValue();
                        listener.onOptionPicked(selectedIndex, items.get(selectedIndex));
                    }
                })
                .show();
    }
}
