/*
 * Formats the current time and date into two TextViews each time updateClock is called; it holds
 * no timer, so the caller decides how often to refresh.
 */
package com.draronor.lock.godzipperscreenlock.lockscreen;

import android.widget.TextView;

import java.util.Calendar;

class ClockUpdater {
    private final TextView timeText;
    private final TextView dateText;
    /**
     * Indexed by Calendar.MONTH, which is zero-based, so January is 0.
     */
    private final String[] monthNames = {
            "January",
            "February",
            "March",
            "April",
            "May",
            "June",
            "July",
            "August",
            "September",
            "October",
            "November",
            "December"

    };
    ClockUpdater(TextView timeTxt, TextView dateTxt) {
        timeText = timeTxt;
        dateText = dateTxt;
    }

    void updateClock() {
        // If either view is null, nothing is updated.
        if (timeText != null && dateText != null) {
            Calendar calendar = Calendar.getInstance();
            // HOUR is on a 12-hour scale from 0 to 11, so 0 is shown as 12: 00:05 becomes "12 : 05
            // AM" and 13:07 becomes "1 : 07 PM".
            int hour = calendar.get(Calendar.HOUR);
            int min = calendar.get(Calendar.MINUTE);
            int year = calendar.get(Calendar.YEAR);

            int month = calendar.get(Calendar.MONTH);
            int date = calendar.get(Calendar.DATE);
            String monthName = monthNames[month];

            timeText.setText((hour == 0 ? 12 : hour) + " : " + (min < 10 ? "0" : "") + min
                    + (calendar.get(Calendar.AM_PM) == Calendar.AM ? " AM" : " PM"));
            // The day of the month comes first, then a comma, the month name and the year.
            dateText.setText(date+", "+monthName + " " + year);
        }
    }

}
