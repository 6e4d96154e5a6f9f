/*
 * Pairs a hidden key with the text shown for it, so that a list widget displays the text while the
 * code reads back the key.
 */
package com.lannotro.collections;

//-------------------------------------------------------------------------
/**
 * A key with the text shown for it. toString gives the shown text, so an ArrayAdapter of these
 * shows the values and the key is read back with GetKey.
 */
public class OAKeyValueContainer
{
    /**
     * The code never reads this; callers get the key back through GetKey.
     */
    private final String key;
    private final String value;

    public OAKeyValueContainer(String key, String value)
    {
        this.key = key;
        this.value = value;
    }

    public String GetKey()
    {
        return key;
    }

    @Override
    public String toString()
    {
        return value;
    }
}
//-------------------------------------------------------------------------
