// Stand-in for the picker widget library's date picker, which cannot be had here: a dialog with
// Android's DatePicker limited to the year range; OK hands year, month and day (two digits each
// for month and day) to the listener.
package cn.qqtheme.framework.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;

import java.util.Calendar;

public class a_2 {

    public interface c_2 {
        void a(String year, String month, String day);
    }

    private final Activity activity;
    private int fromYear;
    private int toYear;
    private c_2 listener;

    public a_2(Activity activity) {
        this.activity = activity;
    }

    // Rows shown above and below the choice; no effect here.
    public void c(int offset) {
    }

    public void a(int fromYear, int toYear) {
        this.fromYear = fromYear;
        this.toYear = toYear;
    }

    public void a(c_2 listener) {
        this.listener = listener;
    }

    /**
     * Shows the picker.
     */
    public void j() {
        final DatePicker picker = new DatePicker(activity);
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
                        listener.a(String.valueOf(picker.getYear()),
                                String.format("%02d", picker.getMonth() + 1),
                                String.format("%02d", picker.getDayOfMonth()));
                    }
                })
                .show();
    }
}
