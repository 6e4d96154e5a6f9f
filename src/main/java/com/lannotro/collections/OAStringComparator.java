/*
 * Orders keys by the String values they map to in base, ignoring case, and reduces any comparison
 * to -1, 0 or 1.
 */
package com.lannotro.collections;

import java.util.Comparator;
import java.util.Map;

public class OAStringComparator implements Comparator
{
    private Map base;
    public OAStringComparator(Map base)
    {
        this.base = base;
    }

    public int compare(Object a, Object b)
    {
        int out = ((String)base.get(a)).compareToIgnoreCase((String)base.get(b));
        return out > 0 ? 1 : out == 0 ? 0 : -1;
    }
}
