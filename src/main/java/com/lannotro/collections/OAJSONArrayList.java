package com.lannotro.collections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//-------------------------------------------------------------------------
/**
 * The OAJSONArrayList does exactly what it looks like it does.  It takes
 * a JSONArray, converts it to a list and performs some basic functions on
 * said list.  It's meant to be extended by deriving classes.
 */
public abstract class OAJSONArrayList<T extends Comparable<? super T>>
{
    protected abstract T getObject(JSONObject json) throws JSONException;
    protected abstract boolean findCondition(T mine, Object jobj);

    protected final ArrayList<T> list = new ArrayList<T>();

    /**
     * Appends every element to the current contents without clearing first, so calling this twice
     * keeps both batches. Each element must be a JSONObject or the cast throws ClassCastException.
     * Returns this so calls can be chained.
     */
    protected OAJSONArrayList<T> fromJSONArray(JSONArray json_array) throws JSONException
    {
        for(int i = 0; i < json_array.length(); i++)
            list.add(getObject((JSONObject) json_array.get(i)));

        return this;
    }

    public void sort()
    {
        Collections.sort(list);
    }

    public void add(T new_t)
    {
        list.add(new_t);
    }

    /**
     * Returns the first element, in list order, that findCondition accepts. Returns null if none
     * matches or the list is empty.
     */
    public T find(Object jobj)
    {
        Iterator<T> it = list.iterator();
        while(it.hasNext())
        {
            T mine = it.next();
            if(findCondition(mine, jobj))
                return mine;
        }

        return null;
    }

    /**
     * This is the backing list itself, so changes made through it change this object.
     */
    public ArrayList<T> getList()
    {
        return list;
    }

    public boolean isEmpty()
    {
        return list.isEmpty();
    }

    public void clear()
    {
        list.clear();
    }
}
//-------------------------------------------------------------------------
