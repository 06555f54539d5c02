/*
 * Adds whole hours to a Date through a default-zone Calendar and returns a new Date; negative
 * values subtract.
 */
package pl.sysazo.Common;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    public static Date addHoursToJavaUtilDate(Date date, int hours) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        return calendar.getTime();
    }
}
