/*
 * Small shared helpers: they map the phone locale to a content language, format counts for
 * display, join ids, build the terms text and pass other calls through to the lannotro helpers.
 * getLocale relies on Locals.CODES and Locals.DEFAULT_CODE, so it always returns a code the locale
 * spinners know.
 */
package com.zenralin.askedia.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.lannotro.helper.OAStringHelper;
import com.lannotro.network.OANetworkUtil;
import com.lannotro.system.OASysUtil;
import com.zenralin.askediafree.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class Utils {
    /** Terms ("charte") strings chart_0 ~ chart_14, in reading order */
    private static final int[] CHART_STRINGS = {
        R.string.chart_0,  R.string.chart_1,  R.string.chart_2,  R.string.chart_3,  R.string.chart_4,
        R.string.chart_5,  R.string.chart_6,  R.string.chart_7,  R.string.chart_8,  R.string.chart_9,
        R.string.chart_10, R.string.chart_11, R.string.chart_12, R.string.chart_13, R.string.chart_14
    };

    /**
     * Content locale of the phone: its language code when it is one of the content languages
     * (Locals), "en" otherwise. Norwegian "no"/"nn" is taken as "nb".
     * @return one of the Locals keys
     */
    public static String getLocale() {
        String code = OASysUtil.getPhoneLocale();
        // Both Norwegian codes are turned into "nb" because that is the only Norwegian entry in
        // Locals.CODES.
        if (code.equals("no") || code.equals("nn"))
            code = "nb";
        // The match is exact, so a code such as "pt_BR" is not found and gives "en".
        for (String c: Locals.CODES)
            if (c.equals(code))
                return c;
        return Locals.DEFAULT_CODE;
    }

    /**
     * Display form of a score, reputation or contribution count.
     * Below 10000 the full number is shown ("9999"); above, it is shortened to thousands ("12k")
     * or millions ("3M"), with n decimals, cut and not rounded ("12.3k" for 12345 with n = 1).
     * @param value the number to show
     * @param n decimals of the shortened form
     */
    public static String formatScore(int value, int n) {
        int abs = Math.abs(value);
        // The test is on the absolute value, so -9999 is shown in full and -12345 is shortened.
        if (abs < 10000)
            return String.valueOf(value);
        // Thousands are used up to 9999999 and millions from 10000000: 3456789 with n = 0 gives
        // "3456k", and 12345678 with n = 1 gives "12.3M".
        int    shift  = (abs < 10000000) ? 3 : 6;
        String suffix = (shift == 3) ? "k" : "M";
        // RoundingMode.DOWN cuts toward zero, so 19999 with n = 0 gives "19k" and -12345 with n =
        // 1 gives "-12.3k". A negative n is treated as 0.
        return BigDecimal.valueOf(value).movePointLeft(shift)
                         .setScale(Math.max(n, 0), RoundingMode.DOWN)
                         .toPlainString() + suffix;
    }

    /**
     * Prepare a text for the image search query
     * @see OANetworkUtil#toAjax(String)
     */
    public static String toAjax(String str) {
        return OANetworkUtil.toAjax(str);
    }

    /**
     * Join ids with a separator: [1, 2, 3] with "," gives "1,2,3"
     */
    public static String Implode(ArrayList<Integer> items, String separator) {
        ArrayList<String> strings = new ArrayList<String>();
        // Each id is turned into text first, because the join helper works on strings.
        for (Integer i: items)
            strings.add(String.valueOf(i));
        return OAStringHelper.arrayListToString(strings, separator);
    }

    /**
     * File name of an uploaded user picture, like the question headers ("12" gives "12.jpg")
     */
    public static String toMyImageUri(String id) {
        return id + ".jpg";
    }

    /**
     * Text of the terms dialog: every chart string, separated by a blank line
     */
    public static String BuildChartText(Context context) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < CHART_STRINGS.length; i++) {
            // The separator goes before every string but the first, so three strings A, B and C
            // give "A\n\nB\n\nC" with no trailing blank line.
            if (i != 0)
                sb.append("\n\n");
            sb.append(context.getString(CHART_STRINGS[i]));
        }
        return sb.toString();
    }

    /**
     * @see OASysUtil#getRealPathFromURI(Activity, Uri)
     */
    public static String getRealPathFromURI(Activity activity, Uri uri) {
        return OASysUtil.getRealPathFromURI(activity, uri);
    }

    /**
     * @see OASysUtil#deleteFile(Uri)
     */
    public static void deleteFile(Uri uri) {
        OASysUtil.deleteFile(uri);
    }
}
