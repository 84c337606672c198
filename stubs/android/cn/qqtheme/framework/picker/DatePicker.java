// Stand-in for the picker widget library's date picker, which cannot be had here: a dialog with
// Android's DatePicker limited to the year range; OK hands year, month and day (two digits each
// for month and day) to the listener.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.Calendar;

public class DatePicker {

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    private final Activity activity;
    private int fromYear;
    private int toYear;
    private OnYearMonthDayPickListener listener;

    public DatePicker(Activity activity) {
        this.activity = activity;
    }

    // Rows shown above and below the choice; no effect here.
    public void setOffset(int offset) {
    }

    public void setRange(int fromYear, int toYear) {
        this.fromYear = fromYear;
        this.toYear = toYear;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the picker.
     */
    public void show() {
        final android.widget.DatePicker picker = new android.widget.DatePicker(activity);
        Calendar from = Calendar.getInstance();
        from.set(fromYear, Calendar.JANUARY, 1, 0, 0, 0);
        Calendar to = Calendar.getInstance();
        to.set(toYear, Calendar.DECEMBER, 31, 23, 59, 59);
        picker.setMinDate(from.getTimeInMillis());
        picker.setMaxDate(to.getTimeInMillis());
        new AlertDialog.Builder(activity)
                .setView(picker)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onDatePicked(String.valueOf(picker.getYear()),
                                String.format("%02d", picker.getMonth() + 1),
                                String.format("%02d", picker.getDayOfMonth()));
                    }
                })
                .show();
    }
}
