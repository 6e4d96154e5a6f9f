/*
 * Wraps android.util.Log so that every logging call is skipped unless the static LOG flag is true,
 * and the flag starts false. Three overload groups cover the five Log levels. The first takes a
 * tag and a message. The second takes a tag built as class_name.loc plus a message. The third
 * takes the same tag plus an exception whose message is logged. A null message, null exception or
 * null exception message is replaced by fixed placeholder text, so Log is never passed null text.
 * The delimit helpers frame text between dashed rules and ignore LOG.
 */
package com.lannotro.debug;

import android.util.Log;

//-------------------------------------------------------------------------
public class OALog
{
    /**
     * The flag is public, static and mutable, so a single assignment turns output on or off for
     * every caller in the process.
     */
    public static boolean LOG = false;
    private static final String LINE_BR = "---------------------------------------------------------------------------\n";
    /**
     * The leading newline puts the closing rule on its own line after the framed text.
     */
    private static final String  BR_LINE = "\n---------------------------------------------------------------------------";

    //PURE MESSAGE METHODS
    //---------------------------------------------------------------------------------------------
    public static void d(String activity, String msg)
    {
        if (LOG)
            Log.d(activity, msg != null ? msg : "MESSAGE IS NULL");
    }

    public static void e(String activity, String msg)
    {
        if (LOG)
            Log.e(activity, msg != null ? msg : "MESSAGE IS NULL");
    }

    public static void i(String activity, String msg)
    {
        if (LOG)
            Log.i(activity, msg != null ? msg : "MESSAGE IS NULL");
    }

    public static void v(String activity, String msg)
    {
        if (LOG)
           Log.v(activity, msg != null ? msg : "MESSAGE IS NULL");
    }

    public static void w(String activity, String msg)
    {
        if (LOG)
            Log.w(activity, msg != null ? msg : "MESSAGE IS NULL");
    }
    //---------------------------------------------------------------------------------------------

    //EXCEPTION MESSAGE METHODS
    //---------------------------------------------------------------------------------------------
    public static void d(String class_name, String loc, String msg)
    {
        // The tag joins the class and location with a dot, e.g. d("Net", "connect", msg) logs
        // under the tag "Net.connect".
        if (LOG)
            Log.d(class_name + "." + loc, msg != null ? msg : "EXCEPTION MESSAGE IS NULL");
    }

    public static void e(String class_name, String loc, String msg)
    {
        if (LOG)
            Log.e(class_name + "." + loc, msg != null ? msg : "EXCEPTION MESSAGE IS NULL");
    }

    public static void i(String class_name, String loc, String msg)
    {
        if (LOG)
            Log.i(class_name + "." + loc, msg != null ? msg : "EXCEPTION MESSAGE IS NULL");
    }

    public static void v(String class_name, String loc, String msg)
    {
        if (LOG)
            Log.v(class_name + "." + loc, msg != null ? msg : "EXCEPTION MESSAGE IS NULL");
    }

    public static void w(String class_name, String loc, String msg)
    {
        if (LOG)
            Log.w(class_name + "." + loc, msg != null ? msg : "EXCEPTION MESSAGE IS NULL");
    }
    //---------------------------------------------------------------------------------------------

    //EXCEPTION OBJECT METHODS
    //---------------------------------------------------------------------------------------------
    public static void d(String class_name, String loc, Exception e)
    {
        if (LOG)
            Log.d(class_name + "." + loc, getMessage(e));
    }

    public static void e(String class_name, String loc, Exception e)
    {
        if (LOG)
            Log.e(class_name + "." + loc, getMessage(e));
    }

    public static void i(String class_name, String loc, Exception e)
    {
        if (LOG)
            Log.i(class_name + "." + loc, getMessage(e));
    }

    public static void v(String class_name, String loc, Exception e)
    {
        if (LOG)
            Log.v(class_name + "." + loc, getMessage(e));
    }

    public static void w(String class_name, String loc, Exception e)
    {
        if (LOG)
            Log.w(class_name + "." + loc, getMessage(e));
    }

    private static String getMessage(Exception e)
    {
        // Only the exception's message text is logged, never its stack trace. The placeholder
        // covers both a null exception and an exception with no message.
        String msg = "EXCEPTION MESSAGE IS NULL";
        if (e != null)
            if (e.getMessage() != null)
                msg= e.getMessage();

        return msg;
    }

    public static String delimit(String log_msg)
    {
        // No extra newlines are needed here because LINE_BR already ends with one and BR_LINE
        // starts with one.
        return LINE_BR + log_msg + BR_LINE;
    }
    public static String delimit(String url, String log_msg)
    {
        // For example, delimit("a.php", "ok") gives four lines: a dashed rule, "PHP: a.php", "ok",
        // and a closing dashed rule.
        return LINE_BR + "PHP: " + url + "\n" + log_msg + BR_LINE;
    }
}
//-------------------------------------------------------------------------
