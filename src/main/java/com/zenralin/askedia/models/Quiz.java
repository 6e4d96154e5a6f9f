/*
 * Adds a running score, a total time and a count of correct answers to a bundle of questions built
 * from a JSON array. The score moves by the QuestionHelper points for a difficulty letter, and the
 * counters feed the percent and average-time results.
 */
package com.zenralin.askedia.models;

import com.zenralin.askedia.helper.QuestionHelper;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

public class Quiz extends QuestionsBundle implements Serializable 
{
	private int score;
	private int time;
    private int nof_pos;
    
	public static final String KEY_CATEGORY = "category";
	public static final String KEY_DIFFICULTY = "difficulty";
	public static final String KEY_SIZE = "size";

	private static final long serialVersionUID = 3L;
  
    public Quiz(JSONArray question_array) throws JSONException
    {
	    super(question_array);
		score = 0;
		time = 0;
        nof_pos = 0;
    }
    
    
    //---------------------------------------------------------------
	// GETTERS AND SETTERS
	//---------------------------------------------------------------
    
    public int GetScore()
    {
    	return score;
    }
    
    public int GetTime()
    {
    	return time;
    }
    
    public int GetGoodAnswerPercent()
    {
    	// Truncated percentage of correct answers over the bundle size, so 7 correct out of 20
    	// gives 35. With an empty bundle the float division gives NaN, which the int cast turns
    	// into 0.
    	return (int)(((float)this.nof_pos / (float)this.GetSize()) * 100) ;
    }
    
    public int GetAverageTimePerQuestion(int nof_quest)
    {
    	// Integer division rounds down, so 95 over 4 gives 23; a nof_quest of 0 throws
    	// ArithmeticException.
    	return time/nof_quest;
    }
    
    public void AddToScore(int s)
    {
    	score += s;
    }
    
    public void SubstractToScore(int s)
    {
    	score -= s;
    }
    
    public void AddToTime(int t)
    {
    	time += t;
    }
    
    public void AddPositiveAnswer()
    {
    	nof_pos++;
    }
    
    public void IncreaseQuizScore(String dif)
	{
    	// Matches the lower-case letters "a" to "e" exactly. Any other string, upper case
    	// included, leaves the score unchanged, and null throws NullPointerException.
    	if (dif.equals("a"))
    	{
    		this.AddToScore(QuestionHelper.POINTS_A);
    	}
    	else if (dif.equals("b"))
    	{
    		this.AddToScore(QuestionHelper.POINTS_B);
    	}
    	else if (dif.equals("c"))
    	{
    		this.AddToScore(QuestionHelper.POINTS_C);
    	}
    	else if (dif.equals("d"))
    	{
    		this.AddToScore(QuestionHelper.POINTS_D);
    	}
    	else if (dif.equals("e"))
    	{
    		this.AddToScore(QuestionHelper.POINTS_E);
    	}
	}
    
    public void DecreaseQuizScore(String dif)
	{
    	// Subtracts the same points that IncreaseQuizScore adds, so the score can go below zero.
    	if (dif.equals("a"))
    	{
    		this.SubstractToScore(QuestionHelper.POINTS_A);
    	}
    	else if (dif.equals("b"))
    	{
    		this.SubstractToScore(QuestionHelper.POINTS_B);
    	}
    	else if (dif.equals("c"))
    	{
    		this.SubstractToScore(QuestionHelper.POINTS_C);
    	}
    	else if (dif.equals("d"))
    	{
    		this.SubstractToScore(QuestionHelper.POINTS_D);
    	}
    	else if (dif.equals("e"))
    	{
    		this.SubstractToScore(QuestionHelper.POINTS_E);
    	}
	}
}
