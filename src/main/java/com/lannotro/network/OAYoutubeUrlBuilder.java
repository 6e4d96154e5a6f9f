/*
 * Builds request URLs for the YouTube GData feeds by appending to one StringBuilder through
 * chained calls. A caller first picks one base path with getPlaylists, getUsers, getVideos or
 * getVideo, each ending in "?" so query pairs can follow. It then adds any number of key=value
 * pairs, each ending in "&", and finally calls build. Nothing resets the buffer, so every call
 * adds to the same text, and a second base call is appended after the first; one instance yields
 * one URL.
 */
package com.lannotro.network;

import com.lannotro.debug.OALog;

import java.net.URLEncoder;

public class OAYoutubeUrlBuilder
{

    /**
     * Selects which sub-feed getUsers appends after the user id.
     */
    public enum Section
    {
        PLAYLISTS, UPLOADS
    }//End Section

    public static final String FEEDS_API_PLAYLISTS = "https://gdata.youtube.com/feeds/api/playlists/";
    public static final String FEEDS_API_USERS = "https://gdata.youtube.com/feeds/api/users/";
    public static final String FEEDS_API_VIDEO = "https://gdata.youtube.com/feeds/api/videos/";
    /**
     * Unlike the other bases, this one already ends in "?" and takes no id.
     */
    public static final String FEEDS_API_VIDEOS = "https://gdata.youtube.com/feeds/api/videos?";
    private final String TAG = getClass().getName();

    /**
     * The only state of the builder; a StringBuilder is not synchronized, so an instance belongs
     * to one thread.
     */
    private final StringBuilder builder = new StringBuilder();

    public OAYoutubeUrlBuilder()
    {

    }//End Constructor


    public OAYoutubeUrlBuilder getPlaylists(final String playlist_id)
    {
        builder.append(FEEDS_API_PLAYLISTS).append(playlist_id).append("?");
        return this;
    }//End getPlaylists method

    /**
     * Example: getUsers("abc", Section.UPLOADS) appends the users base, then "abc/uploads?". A
     * null action throws NullPointerException at the switch, after the user part has already been
     * appended.
     */
    public OAYoutubeUrlBuilder getUsers(final String user_id, final Section action)
    {
        builder.append(FEEDS_API_USERS).append(user_id).append("/");

        switch (action)
        {
            case PLAYLISTS:
                builder.append("playlists").append("?");
                break;

            case UPLOADS:
                builder.append("uploads").append("?");
                break;
        }//End switch

        return this;
    }//End getUsers method

    public OAYoutubeUrlBuilder getVideos()
    {
        builder.append(FEEDS_API_VIDEOS);

        return this;
    }//End getVideos method

    public OAYoutubeUrlBuilder getVideo(final String id)
    {
        builder.append(FEEDS_API_VIDEO).append(id).append("?");

        return this;
    }//End getVideo method

    public OAYoutubeUrlBuilder param(final String key, final String value)
    {
        // The value is form-encoded, spaces as "+". A null value throws after key and "=" are
        // appended.
        builder.append(key).append("=").append(URLEncoder.encode(value)).append("&");

        return this;
    }//End param method

    public OAYoutubeUrlBuilder param(final String key, final int value)
    {
        builder.append(key).append("=").append(value).append("&");

        return this;
    }//End param method

    /**
     * The value is appended as given, without URL encoding, unlike param(String, String) and
     * search; author below works the same way.
     */
    public OAYoutubeUrlBuilder alt(final String alt)
    {
        builder.append("alt").append("=").append(alt).append("&");

        return this;
    }//End alt method

    public OAYoutubeUrlBuilder author(final String author)
    {
        builder.append("author").append("=").append(author).append("&");

        return this;
    }//End author method

    public OAYoutubeUrlBuilder maxResults(final int max_results)
    {
        builder.append("max-results").append("=").append(max_results).append("&");

        return this;
    }//End maxResults method

    public OAYoutubeUrlBuilder search(final String search)
    {
        // Encoded the same way as param(String, String), so "cat videos" becomes q=cat+videos&.
        builder.append("q").append("=").append(URLEncoder.encode(search)).append("&");

        return this;
    }//End search method

    public OAYoutubeUrlBuilder startIndex(final int start_index)
    {
        builder.append("start-index").append("=").append(start_index).append("&");

        return this;
    }//End startIndex method

    public OAYoutubeUrlBuilder version(final int version)
    {
        builder.append("v").append("=").append(version).append("&");

        return this;
    }//End version method

    /**
     * Returns the text as accumulated, so it ends with "&" after any parameter, or with "?" if
     * none was added. For example, getVideos().maxResults(5).build() gives the videos base
     * followed by max-results=5&. Calling build again returns the same text plus anything appended
     * since.
     */
    public String build()
    {
        OALog.i(TAG, "build", "BUILDING URL: " + builder.toString());

        return builder.toString();
    }//End build method


}//End OAYoutubeUrlBuilder class
