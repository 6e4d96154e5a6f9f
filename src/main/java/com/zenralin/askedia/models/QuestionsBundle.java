/*
 * Wraps a growable list of Question objects, filled one at a time or from a JSON array of question
 * records.
 */
package com.zenralin.askedia.models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionsBundle implements Serializable
{
	private static final long serialVersionUID = 2L;
	private final 	String TAG 	= this.getClass().getName();
	public static final int 	SIZE 	= 20;
	private ArrayList<Question> list_questions;


	//----------------------------------------------------
	// CONSTRUCTORS
	//----------------------------------------------------

	public QuestionsBundle()
	{
		list_questions = new ArrayList<Question>();
	}
	
	public QuestionsBundle(JSONArray json_list_questions) throws JSONException
	{
		list_questions = new ArrayList<Question>();
		fromJSON(json_list_questions);
	}
	
	//----------------------------------------------------
	// OTHER METHODS
	//----------------------------------------------------

	public void fromJSON(JSONArray json_list_questions) throws JSONException
	{
		// Appends to the current list without clearing it, so a second call adds duplicates. Each
		// element must be a JSON object or the cast throws ClassCastException. A malformed record
		// stops the loop with a JSONException and leaves the questions parsed so far in the list.
		for(int i = 0; i < json_list_questions.length(); ++i)
		{
			this.list_questions.add(new Question((JSONObject) json_list_questions.get(i)));
		}
	}
	
	public ArrayList<Question> getBundle()
	{
		// Returns the internal list itself, so changes made through it change the bundle.
		return this.list_questions;
	}
	
	public Question GetQuestion(int i)
	{
		return this.list_questions.get(i);
	}
	
	public int GetSize()
	{
		return this.list_questions.size();
	}
	
	public boolean IsEmpty()
	{
		return this.list_questions.isEmpty();
	}
	
	public void AddQuestion(Question question)
	{
		this.list_questions.add(question);
	}
	
	public void clear()
	{
		list_questions.clear();
	}
	

}
