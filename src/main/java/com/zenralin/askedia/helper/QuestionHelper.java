/*
 * Collects constants and small helpers for question screens: difficulty points and labels, warn
 * levels, the difficulty explanation text and dialog, valid-question icons, the posted-by line and
 * header image urls. A header url is picked by whether the question has its own header directory.
 * setImageViewFromUrl shows a header from GlobalCaches.question_pic at once, or else fetches it
 * through a QuestionHeaderDownloader. The helpers keep no state of their own; the shared header
 * cache is the only state they touch.
 */
package com.zenralin.askedia.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lannotro.network.helper.OAHttpGet;
import com.lannotro.time.OADate;
import com.zenralin.askedia.models.Question;
import com.zenralin.askedia.resources.GlobalCaches;
import com.zenralin.askedia.resources.QuestionHeaderDownloader;
import com.zenralin.askediafree.R;
import com.zenralin.network.MyUserAuthHttpParams;

public class QuestionHelper {
    /** Number of questions per bundle */
    public static final int    BUNDLE_QUESTIONS_SIZE   = 20;
    
    /** Miscellaneous */
    public static final int    IS_VALID_CHECK_THRESHOLD = 1000,
                               BANNER_WIDTH    = 480,
                               BANNER_HEIGHT   = 52,
                               UNKNOWN_ANSWER_MALUS = 5; /** Malus point to remove when dont_know is clicked */
    
    /** Value of each difficulty */
    public static final int    POINTS_A = 50,
                               POINTS_B = 40,
                               POINTS_C = 30,
                               POINTS_D = 20,
                               POINTS_E = 10;
    
    /** Name of each difficulty */
    public static final String DIF_A = "A",
                               DIF_B = "B",
                               DIF_C = "C",
                               DIF_D = "D",
                               DIF_E = "E";
    
    /** Position of list item in the list, for dropdown value alignments etc.. */
    public static final String POSITION = "question_position";
    public static final String MY_QUESTION = "my_question";
    
    /** Warn constants
     *  NOTE: 
     *     - warn level is BETWEEN 1 ~ 4
     *     - warn strings are WARN1 ~ WARN4 */
    public static final int    
        WARN_LEVEL_1            = 1,
		WARN_LEVEL_2            = 2,
		WARN_LEVEL_3            = 3,
		WARN_LEVEL_4            = 4,
		
		WARN_THRESHOLD_LEVEL_4  = 1,
		WARN_THRESHOLD_LEVEL_3  = 2,
	    WARN_THRESHOLD_LEVEL_2  = 5,
	    WARN_THRESHOLD_LEVEL_1  = 10;
    /**
     * Each string's suffix matches a level number, so WARN_LEVEL_3 pairs with "warn_3".
     */
    public static final String
        WARN1 = "warn_1",
        WARN2 = "warn_2",
        WARN3 = "warn_3",
        WARN4 = "warn_4";
    
    /**
     * Get dialog difficulty text
     * @param context
     * @return
     */
    public static String getDialogDifficultyText(Context context) {
        // Lays out the heading, a blank line, then the five difficulty lines A to E separated by
        // single newlines. onDifficultyDialog builds the same text on its own, so a change to the
        // layout must be made in both places.
        return "" +
               context.getResources().getString(R.string.dialog_difficulty) +
               "\n\n" +
               context.getResources().getString(R.string.dialog_difficulty_a) +
               "\n" +
               context.getResources().getString(R.string.dialog_difficulty_b) +
               "\n" +
               context.getResources().getString(R.string.dialog_difficulty_c) +
               "\n" +
               context.getResources().getString(R.string.dialog_difficulty_d) +
               "\n" +
               context.getResources().getString(R.string.dialog_difficulty_e)
               ;
    }
    
    /**
     * Open a dialog to explain the difficulty
     * @param activity the caller
     */
    public static void onDifficultyDialog(Activity activity) {
        // AlertDialog needs a live activity, so this must run on the UI thread while the activity
        // is still showing.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Same layout as getDialogDifficultyText, read through Activity.getString.
        String str_mess = "" +
                          activity.getString(R.string.dialog_difficulty) +
                          "\n\n" +
                          activity.getString(R.string.dialog_difficulty_a) +
                          "\n" +
                          activity.getString(R.string.dialog_difficulty_b) +
                          "\n" +
                          activity.getString(R.string.dialog_difficulty_c) +
                          "\n" +
                          activity.getString(R.string.dialog_difficulty_d) +
                          "\n" +
                          activity.getString(R.string.dialog_difficulty_e)
                          ;
        
        builder.setMessage(str_mess);
        builder.setPositiveButton("Retour", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // cancel() closes the dialog; no cancel listener is set on it.
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();

        alert.show();
    }
    
    /**
     * Return the icon id if the question is valid or not
     * @param str_is_valid
     * @return
     */
    public static String setItemIsValid(String str_is_valid) {
        // Only the exact string "1" counts as valid, so "true", " 1" or "01" give the invalid icon
        // and a null argument throws. The drawable id is returned as its decimal string.
        return String.valueOf(str_is_valid.equals("1") ? R.drawable.icon32_valid_question : R.drawable.icon32_invalid_question);
    }
    
    /**
     * Return the icon id if the question is valid or not
     * @param is_valid
     * @return
     */
    public static String setItemIsValid(boolean is_valid) {
        return String.valueOf(is_valid ? R.drawable.icon32_valid_question : R.drawable.icon32_invalid_question);
    }
    
    /**
     * Get the "posted by" text with the formated date, or without the date if it cannot be formated
     * @param context
     * @param posted_by who posted
     * @param date the date to format
     * @return formated text
     */
    public static String setFormatedDate(Context context, String posted_by, String date) {
        String formated = "";
        // The whole right-hand side is evaluated before +=, so when date formatting throws,
        // formated is still empty and the catch builds the shorter text: "<posted by> X," instead
        // of "<posted by> X <the> <date>,".
        try {
            formated += context.getString(R.string.posted_by) + " " + posted_by + " " +
                        context.getString(R.string.the) + " " +
                        OADate.returnFormatedDate(date) +
                       ",";
        }
        catch (Exception e) {
            formated += context.getString(R.string.posted_by) + " " + posted_by + ",";
        }
        return formated;
    }
    
    /**
     * Build header url depending on question status
     * @param question
     * @return
     */
    public static String buildHeaderUrl(Question question) {
        // An empty header directory means the question has no custom header, so the category's
        // default header is used; a null directory would throw on length().
        if (question.getHeaderDirectory().length() == 0)
            return buildDefaultHeaderUrl(question.getCategoryId());
        return buildCustomHeaderUrl(question.getId());
    }
    
    public static String buildDefaultHeaderUrl(int category_id) {
        String page       = "https://quizserver.example/android_app_server/script_v126/get_category_header.php";
        // Uses OAHttpGet.build, whereas the two builders below append the buildGet() output after
        // "?" themselves.
        return OAHttpGet.build(page, new MyUserAuthHttpParams().add("categ_id", category_id));
    }
    
    public static String buildCustomHeaderUrl(int question_id) {
        String root       = "https://quizserver.example/android_app_server/script_v126/get_custom_header.php";
        String parameters = new MyUserAuthHttpParams().add("question_id", question_id)
                .buildGet();
        // The query string comes from buildGet() on the authenticated params and is joined to the
        // script path with "?".
        return root + "?" + parameters;
    }
    
    public static String buildThumbnailUrl(int category_id) {
        String page       = "https://quizserver.example/android_app_server/script_v126/get_category_thumbnail.php";
        String parameters = new MyUserAuthHttpParams().add("categ_id", category_id)
                                                      .buildGet();
        // Same form as buildCustomHeaderUrl, keyed by category id instead of question id.
        return page + "?" + parameters;
    }
    
    public static void setImageViewFromUrl(String url, ImageView iv) {
        /** Check if the picture is in the cache */
        Object pic = GlobalCaches.question_pic.getCachedObjectRaw(url);
        // A cache hit makes the view visible and sets the bitmap synchronously; on a miss the
        // visibility is left as it was and the downloader takes over.
        if (pic != null) {
            iv.setVisibility(View.VISIBLE);
            iv.setImageBitmap((Bitmap)pic);
        }
        else {
            /** Otherwise, set the header downloader */
            new QuestionHeaderDownloader(iv) {
                final String TAG = "com.askedia.helper.QuestionHeaderDownloader";

                protected Bitmap doWork() throws InterruptedException {
                    Bitmap bmp = null;
                    Log.i(TAG, "Loading bitmap: " + url);
                    
                    // Unlike the raw lookup above, this calls getCachedObject. A null result is
                    // logged and returned as it is, and QuestionHeaderDownloader decides what to
                    // do with it.
                    bmp = (Bitmap)GlobalCaches.question_pic.getCachedObject(url);
                    if (bmp == null)
                        Log.e(TAG, "Bitmap NULL: " + url);
                    return bmp;
                };
            }.execute(url);
        }
    }
}
