/*
 * Builds a baby-age caption from the date in baseCalendar, measured against the current time.
 * adjust() fills a default prefix if needed and sets the base time to the start of its day. It
 * then computes a signed whole-day distance and a year/month/day breakdown, and picks one caption
 * form. Callers must set baseCalendar and pretext before calling adjust(), because they are only
 * defaulted when null.
 */
package com.tencent.qqpicshow.model.element;

import com.google.gson.JsonObject;
import com.tencent.snslib.util.Checker;

import java.util.Calendar;

/**
 * 内置的宝宝成长变
 *
 */
public class BabyTextElement extends EventTextElement {

    // 月份
    private int month = 0;

    // 周岁
    private int year = 0;

    // 天数
    private int day = 0;

    /**
     * Marks the element with the baby subtype after the parent has read the JSON.
     */
    public BabyTextElement(JsonObject dataObject) {
        super(dataObject);
        subtype = ELEMENT_SUBTYPE_BABY;
    }

    @Override
    public void adjust() {

        // pretext is only defaulted when null. An empty textlist falls back to a fixed built-in
        // prefix, and otherwise its first entry is used.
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
        // Only the hour and minute are cleared. The base's seconds and milliseconds keep their
        // values.
        baseCalendar.set(Calendar.HOUR_OF_DAY, 0);
        baseCalendar.set(Calendar.MINUTE, 0);

        Calendar c = Calendar.getInstance();
        long ms_interval = c.getTimeInMillis() - baseCalendar.getTimeInMillis();
        double days_interval = (float) ms_interval / 1000.0f / 86400.0f;
        // Rounds away from zero in both directions. For example, 0.4 days gives 1 and -2.3 days
        // gives -3, so any partial day counts as a whole one.
        if (days_interval >= 0) {
            distance = (int) Math.ceil(days_interval);
        } else {
            distance = -(int) Math.ceil(-days_interval);
        }

        int ny, nm, nd, by, bm, bd;
        ny = c.get(Calendar.YEAR);
        nm = c.get(Calendar.MONTH);
        nd = c.get(Calendar.DAY_OF_MONTH);
        by = baseCalendar.get(Calendar.YEAR);
        bm = baseCalendar.get(Calendar.MONTH);
        bd = baseCalendar.get(Calendar.DAY_OF_MONTH);

        if (distance >= 0) {
            year = 0;
            if (ny > by) {
                year = (ny - by);
                // Takes one year off when this year's anniversary (month, then day) has not yet
                // been reached.
                if (nm > bm || (nm == bm && nd >= bd)) {

                } else {
                    year--;
                }
            }
            // For example, base month 2 day 15 and now month 4 day 10 of the next year: year=1,
            // month=12+2=14, then 13 because 10<15. The modulo below reduces it to 1.
            month = year * 12 + (nm - bm);
            if (nd < bd) {
                month--;
            }

            // Keeps month non-negative before the modulo, because Java's % keeps the sign of a
            // negative operand.
            while (month < 0) {
                month += 12;
            }

            month %= 12;

            // Treats every month as 30 days. For example, nd=5 and bd=20 gives (5-20+30)%30 = 15.
            day = (nd - bd + 30) % 30;

            if (distance <= 100) {
                // distance 1 covers the whole first day because of the ceil above. distance 0
                // falls through to the day-count form.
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
                // Past 100 days the caption switches from days to months, and then to years plus
                // months.
                if (year == 0) {
                    text = pretext + month + "个月";
                } else {
                    if (year == 1 && month == 0 && day == 0) {
                        text = pretext + "1周岁";
                    } else {
                        text = pretext + year + "岁";
                        if (month != 0) {
                            text += month + "个月";
                        }
                    }
                }
            }
        } else {
            // A base date in the future gives a countdown in days.
            text = "距离" + pretext + "还有" + (-distance) + "天";
        }

    }

    @Override
    public boolean hasAction() {
        return true;
    }
}
