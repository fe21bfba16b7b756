/*
 * Turns the gap between baseCalendar and the current time into the label stored in text, computing
 * a signed day count plus whole years, months and leftover days. The constructor tags the element
 * as subtype 13, and adjust must run before text is read.
 */
package com.tencent.qqpicshow.model;

import com.google.gson.JsonObject;
import com.tencent.snslib.util.Checker;

import java.util.Calendar;

/**
 * 展示出生以来的天数，超过100天的用月来展示，满1岁后用岁和月来展示；出生日期未到时展示剩余天数
 */
public class BabyTextElement extends EventTextElement {

    private int month = 0;
    private int year = 0;
    private int day = 0;

    public BabyTextElement(JsonObject dataObject) {
        super(dataObject);
        subtype = 13;
    }

    @Override
    public void adjust() {

        // A prefix already set is kept; otherwise the first textlist entry is used, or a default
        // when the list is empty.
        if (pretext == null) {
            if (Checker.isEmpty(textlist)) {
                pretext = "出生";
            } else {
                pretext = textlist[0];
            }
        }
        if (baseCalendar == null) {
            baseCalendar = Calendar.getInstance();
        }
        // 将基准时间的时、分清零
        baseCalendar.set(Calendar.HOUR_OF_DAY, 0);
        baseCalendar.set(Calendar.MINUTE, 0);
        Calendar c = Calendar.getInstance();
        // Seconds and milliseconds of the base are left as they are. The day count rounds away
        // from zero: 1.2 days gives 2 and -1.2 gives -2, so a birth earlier today yields 1 and the
        // "出生了" label.
        double myDistance = (c.getTimeInMillis() - baseCalendar.getTimeInMillis()) / 1000.0f / 86400;
        if (myDistance >= 0) {
            distance = (int) Math.ceil(myDistance);
        } else {
            distance = -(int) Math.ceil(-myDistance);
        }
        int ny = c.get(Calendar.YEAR);
        int nm = c.get(Calendar.MONTH);
        int nd = c.get(Calendar.DAY_OF_MONTH);
        int by = baseCalendar.get(Calendar.YEAR);
        int bm = baseCalendar.get(Calendar.MONTH);
        int bd = baseCalendar.get(Calendar.DAY_OF_MONTH);
        if (distance >= 0) {
            year = 0;
            if (ny > by) {
                year = ny - by;
                // The year count drops by one while this year's birthday has not yet arrived.
                if (nm > bm || nm == bm && nd >= bd) {

                } else {
                    year--;
                }
            }
            // Worked example: base month index 3, day 20; now month 5, day 10, in the same year.
            // That gives month = 5 - 3 = 2, then 1 because 10 < 20, and day = (10 - 20 + 30) % 30
            // = 20. Every month is treated as 30 days.
            month = year * 12 + nm - bm;
            if (nd < bd) {
                month--;
            }

            while (month < 0) {
                month += 12;
            }
            month %= 12;
            day = (nd - bd + 30) % 30;
            // Up to 100 days the label shows days, except on day 1 and at exactly one month with
            // zero leftover days.
            if (distance <= 100) {
                if (distance == 1) {
                    text = pretext + "出生了";
                } else if (month == 0) {
                    text = pretext + distance + "天";
                } else if (month == 1 && day == 0) {
                    text = pretext + "满月";
                } else {
                    text = pretext + distance + "天";
                }
            } else {
                // Past 100 days it shows months only in the first year, "1周岁" on the exact first
                // birthday, and otherwise years plus any nonzero months.
                if (year == 0) {
                    text = pretext + month + "个月";
                } else if (year == 1 && month == 0 && day == 0) {
                    text = pretext + "1周岁";
                } else {
                    text = pretext + year + "岁";
                    if (month != 0) {
                        text += month + "个月";
                    }
                }
            }
        } else {
            // A future date shows the days remaining as a positive number.
            text = "距离" + pretext + "还有" + (-distance) + "天";
        }
    }

    @Override
    public boolean hasAction() {

        return true;
    }

}
