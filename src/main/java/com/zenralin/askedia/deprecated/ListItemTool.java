/*
 * Bundles a list position, a url string and an Animation with a Lock of its own; every field is
 * public, and all but the final lock can be reassigned.
 */
package com.zenralin.askedia.deprecated;

import android.view.animation.Animation;

import com.zenralin.askedia.utils.Lock;

public class ListItemTool {

    public final Lock lock = new Lock();
    public int position;
    public String url;
    public Animation animation;
    
    public ListItemTool(int pos, String url, Animation animation) {
        this.position = pos;
        this.url = url;
        this.animation = animation;
    }
}
