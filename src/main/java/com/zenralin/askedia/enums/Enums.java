/*
 * Groups the app's shared enumerations as nested static types, so other classes name them as
 * Enums.Connection, Enums.VotedState and so on; the outer class holds no state or behavior.
 * Connection values are what asynchronous loaders hand back to their listeners: BadgeHelper passes
 * SUCCEED, IO_FAIL or ON_IDENTIFICATION_FAIL to its callback. The other enums record which tab,
 * ordering or phase a screen is in, and Components tags the UI event behind a callback. Adding or
 * moving a constant changes the ordinal() and values() order of the constants after it, which
 * matters to any code that stores or compares ordinals.
 */
package com.zenralin.askedia.enums;

public class Enums {
    /** Possibles outcomes from a query (socket, file reading etc..) */
    public static enum Connection {
        /**
         * Failure kinds sit beside outcomes that are not failures, such as DEVICE_ONLINE,
         * DEVICE_OFFLINE and ASYNC_IMAGE_DOWNLAOD_SUCCEED, so a listener must not treat every
         * value other than SUCCEED as an error.
         */
        SUCCEED, CLIENT_PROTOCOL_FAIL, IO_FAIL, ON_IDENTIFICATION_FAIL, URI_SYNTAX_FAIL, NO_ENTRY_FOUND, USERNAME_EXCEPTION, EMAIL_EXCEPTION, ASYNC_IMAGE_DOWNLAOD_SUCCEED, DEVICE_ONLINE, DEVICE_OFFLINE, TWEET_FAILED
    }
    
    /** State of the Asked question */
    public static enum VotedState {
        /**
         * HAS_NOT_VOTED is the neutral state; VotedStateRef wraps one of these values so that
         * several holders share the same current vote.
         */
        HAS_NOT_VOTED, HAS_VOTED_UP, HAS_VOTED_DOWN
    }
    
    /** State of the Profile screen */
    public static enum ProfileState {
        /**
         * Selects which profile tab is showing, with one constant for each of the bio, questions
         * and badges tabs.
         */
        ON_BIO, ON_QUESTIONS, ON_BADGES
    }
    
    /** Ordering of the Leaderboard screen */
    public static enum LeaderboardState {
        /**
         * Names the sort key of the leaderboard list, one constant for each of the three rankings.
         */
        ORDERED_BY_SCORE, ORDERED_BY_REPUTATION, ORDERED_BY_CONTRIBUTION
    }
    
    /** State of the Search screen */
    public static enum SearchState {
        /**
         * Tells whether the search screen is looking up users or questions.
         */
        ON_USER_SEARCH, ON_QUESTION_SEARCH
    }
    
    /** State of the Question screen */
    public static enum QuestionState {
        /** Before Quest lifecycle */
        ON_ASK,
        /** After load tasks */
        ON_FINISH_ANSWERS, ON_FINISH_INFOS, ON_FINISH_COMMENTS,
    }
    
    /**
     * Identifies which button, dialog action, list item or load event raised a UI callback, so one
     * listener can switch on the constant instead of owning many listeners. The banner comments
     * group constants by screen area, and the prefixes (USER_SC_, QUEST_SC_, ON_) are naming only:
     * all are ordinary constants of this one type. ON_IDENTIFICATION_FAIL also exists in
     * Connection, but the two are values of different types and never compare equal.
     */
    public static enum Components {
        /********************************************
         * GENERAL BUTTONS
         ********************************************/
        ON_RETRY_CONNEXION, ON_TOKEN_EXPIRES,
        /********************************************
         * HEADER BUTTONS
         ********************************************/
        ON_HEADER_BUTTON_LEFT, ON_HEADER_BUTTON_RIGHT,
        /********************************************
         * CARTOUCHE BUTTONS
         ********************************************/
        CARTOUCHE_PICTURE_BUTTON,
        /********************************************
         * PROFILE BUTTONS
         ********************************************/
        USER_SC_TABBAR_BUTTON_BIO, USER_SC_TABBAR_BUTTON_QUESTIONS, USER_SC_TABBAR_BUTTON_BADGES, USER_SC_BIO_BUTTON_EDIT,
        /********************************************
         * PROFILE LISTS
         ********************************************/
        USER_SC_QUESTIONS_LIST_ITEM,
        /********************************************
         * PROFILE OPEN SPACE
         ********************************************/
        ON_SUBSCRIBE_CLICK, OPENSPACE_QUESTIONS, OPENSPACE_BADGES, OPENSPACE_SUBSCRIPTIONS, OPENSPACE_SUBSCRIBERS,
        /********************************************
         * QUESTION TOPBAR BUTTONS
         ********************************************/
        ON_BUTTON_FAVORITE,
        /********************************************
         * QUESTION TITLE BAR BUTTONS
         ********************************************/
        QUEST_SC_TITLE_BUTTON_CATEGORY, QUEST_SC_TITLE_BUTTON_TITLE,
        /********************************************
         * QUESTION INFO BUTTONS
         ********************************************/
        ON_BUTTON_RATE_UP, ON_BUTTON_RATE_DOWN, ON_BUTTON_DIFFICULTY, ON_BUTTON_CATEGORY, ON_BUTTON_FACEBOOK, ON_BUTTON_TWITTER,
        /********************************************
         * QUESTION INFO BUTTONS
         ********************************************/
        ON_BUTTON_POSTED_BY,
        /********************************************
         * QUESTION BODY BUTTONS
         ********************************************/
        QUEST_SC_QUESTION_BUTTON_QUESTION, ON_BUTTON_ANSWERS, ON_BUTTON_INFO, ON_BUTTON_COMMENTS, ON_BUTTON_ANSWER_1, ON_BUTTON_ANSWER_2, ON_BUTTON_ANSWER_3,
        /********************************************
         * QUESTION INFOS
         ********************************************/
        QUEST_SC_INFOS_BUTTON_EDIT,
        /********************************************
         * QUESTION BOTTOMBAR BUTTONS
         ********************************************/
        ON_BUTTON_DONT_KNOW, QUEST_SC_BOTTOMBAR_BUTTON_SWITCHER, ON_BUTTON_WARNING, ON_BUTTON_NEXT,
        /********************************************
         * RESUME COMMENT DIALOG BUTTONS
         ********************************************/
        QUEST_SC_DIAL_ADD_COMMENT_VALIDATION,
        /********************************************
         * COMMENT DIALOG BUTTONS
         ********************************************/
        QUEST_SC_DIAL_COMMENT_ON_BUTTON_POSTED_BY,
        /********************************************
         * EXIT DIALOG BUTTONS
         ********************************************/
        ON_DIAL_COMMENT_BACK, ON_END_DIALOG_QUIT,
        /********************************************
         * ON TIMER BUTTONS
         ********************************************/
        QUEST_SC_ON_CLOCK_COUNTDOWN_FINISH,
        /********************************************
         * ON LOAD BUTTONS
         ********************************************/
        ON_COMMENTS_LOAD,
        
        /********************************************
         * BADGES ACTIONS
         ********************************************/
        BADGES_SCORE_RANK,
        /********************************************
         * ON DIALOG confirmation
         ********************************************/
        ON_DIAL_WARN_QUESTION_CONFIRM,
        
        
        /**
         * These three constants have no group banner of their own; where they sit affects only
         * their ordinal values.
         */
        ON_CATEG_LOADING, ON_IDENTIFICATION_FAIL, ON_SCREEN_NEWS_BUTTON,

        ON_MORE_BUTTON_CLICK,
        
        /********************************************
         * FACEBOOK LOGIN
         ********************************************/
        ON_FACEBOOK_AUTHORIZATION_SUCCESS, ON_FACEBOOK_AUTHORIZATION_FAILED, 
        /********************************************
         * FACEBOOK INSERT USER
         ********************************************/
        ON_FACEBOOK_INSERT_USER_SUCCESS, ON_FACEBOOK_INSERT_USER_FAIL,
        /********************************************
         * RATE AGREEMENT
         ********************************************/
        ON_RATE_MY_APP_CLICK
    }
    
}
