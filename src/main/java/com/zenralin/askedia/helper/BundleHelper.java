/*
 * Tracks paging offsets for lists loaded in bundles of a fixed size: the offset is the bundle
 * number times the bundle size, so with size 20 successive sizeAndNext calls return 0, 20, 40.
 */
package com.zenralin.askedia.helper;

public class BundleHelper {
    /** Default number of items per bundle */
    public static final int    BASE_BUNDLE_SIZE        = 20;
    
    /** Bundles */
    private int   current_bundle      = 0,
                  nof_item_in_bundle  = 0;
    
    public BundleHelper(int nof_item_in_bundle) {
        this.nof_item_in_bundle = nof_item_in_bundle;
    }
    
    /** Return current item offset, and move to the next bundle */
    public int sizeAndNext() {
        // Post-increment: the returned offset uses the old bundle number.
        return current_bundle++ * nof_item_in_bundle;
    }
    
    /** the current item offset (bundle number times bundle size) */
    public int size() {
        return current_bundle * nof_item_in_bundle;
    }
    
    /** Reset the bundle counter */
    public void clear() {
        current_bundle = 0;
    }
}
