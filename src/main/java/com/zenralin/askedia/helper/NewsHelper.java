/*
 * Builds the display text of a news item: the source username and a space, then localized text
 * chosen by the message code; for commentary, the destination username sits between two localized
 * pieces.
 */
package com.zenralin.askedia.helper;

import android.content.Context;

import com.zenralin.askedia.models.News;
import com.zenralin.askediafree.R;

public class NewsHelper {
    public static final int CODE_CONTRIBUTION = 0;
    public static final int CODE_COMMENTARY   = 1;
    public static final int CODE_INSCRIPTION  = 2;
    
    /**
     * Format news by fetching code id data
     * @param context
     * @param news the news reference
     * @return the formated String
     */
    public static String makeMessage(Context context, News news) {
        String message = news.getSourceUsername() + " ";

        // Codes other than 0, 1 and 2 match no case and return just the username with a trailing
        // space.
        switch (news.getMessageCode()) {
            case CODE_CONTRIBUTION:
                message += context.getString(R.string.news_code_0);
                break;
            case CODE_COMMENTARY:
                message += context.getString(R.string.news_code_1a) + " " + news.getDestUsername() + context.getString(R.string.news_code_1b);
                break;
            case CODE_INSCRIPTION:
                message += context.getString(R.string.news_code_2);
                break;
        }
        return message;
    }
}
