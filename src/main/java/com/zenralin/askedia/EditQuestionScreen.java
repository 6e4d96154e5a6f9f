/*
 * Reuses the PostScreen form to edit an existing question that arrives in the intent. The original
 * stays in question, and changes are built up in a separate edited_question. setEditedQuestion
 * copies the id, locale, good answer, category, header directory and difficulty, and the spinner
 * and radio callbacks then update the copy. onButtonPost adds the text fields and checks that none
 * of the required ones is empty. If anything changed it runs AsyncEditContribution; onTaskComplete
 * then returns the edited question and its original list position to the caller.
 */
package com.zenralin.askedia;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.lannotro.collections.OAKeyValueContainer;
import com.lannotro.debug.OALog;
import com.zenralin.askedia.async.AsyncEditContribution;
import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.helper.QuestionHelper;
import com.zenralin.askedia.models.Categories;
import com.zenralin.askedia.models.Category;
import com.zenralin.askedia.models.Question;
import com.zenralin.askedia.resources.GlobalCaches;
import com.zenralin.askedia.utils.Locals;
import com.zenralin.askediafree.R;

import java.util.ArrayList;

public class EditQuestionScreen extends PostScreen
{

	/**
	 * Every callback below writes to this object, so setEditedQuestion must have run before any of
	 * them fires.
	 */
	private Question              edited_question;
	/**
	 * Position de la question chez le caller, renvoyee avec le resultat
	 */
	private int                   quest_pos_in_parent;
	
	
	/**
	 * SET CONTENT
	 */
	

	@Override
	protected void setQuestion()
	{
		// The caller's position is read with a default of -1 and passed back unchanged on success.
		question = (Question) getIntent().getSerializableExtra("my_question");
		quest_pos_in_parent = getIntent().getIntExtra("question_position", -1);
		
		// A custom header image is fetched only when the question has a non-empty header
		// directory; its URL is built from the question id.
		if (question.getHeaderDirectory().length() != 0)
		{
			String url = QuestionHelper.buildCustomHeaderUrl(question.getId());
			QuestionHelper.setImageViewFromUrl(url, iv_header);
		}
	}
	
	@Override
	protected void setQuestionFields()
	{
		et_title.setText(question.getTitle());
		et_question.setText(question.getQuestion());
		et_answer_1.setText(question.getAnswer1());
		et_answer_2.setText(question.getAnswer2());
		et_answer_3.setText(question.getAnswer3());
		et_info.setText(question.getInfo());
		et_sources.setText(question.getSources());

		// Puts each cursor after the prefilled text.
		et_title.setSelection(question.getTitle().length());
		et_question.setSelection(question.getQuestion().length());
		et_answer_1.setSelection(question.getAnswer1().length());
		et_answer_2.setSelection(question.getAnswer2().length());
		et_answer_3.setSelection(question.getAnswer3().length());
		et_sources.setSelection(question.getSources().length());
		et_info.setSelection(question.getInfo().length());		
	}
	
	@Override
	protected void setEditedQuestion()
	{
		// The title, question, answers, info and sources are left unset here; onButtonPost fills
		// them from the fields.
		edited_question = new Question();
		
		edited_question.setId(question.getId());
		edited_question.setLocale(question.getLocale());
		edited_question.setGoodAnswer(question.getGoodAnswer());
		edited_question.setCategory(question.getCategoryId());
		edited_question.setHeaderDirectory(question.getHeaderDirectory());
		edited_question.setDifficulty(question.getDifficulty());
	}
	
	@Override
	protected void setHeader()
	{
		header.setTitle(getString(R.string.my_quest_title));
		header.setRightButtonImage(R.drawable.icon_more);
		header.setRightButtonText(getString(R.string.help));
	}
		
	@Override
	protected void onRadioButtonClick(int good_ans)
	{
		// Stores the choice and redraws the radio buttons so only that answer appears selected.
		edited_question.setGoodAnswer(good_ans);
		setRadioButtonsFromGoodAnswer(good_ans);
	}
	
	@Override
	protected void setLocalsSpinner()
	{
		final Locals locals = Locals.GetInstance(this);
		final ArrayList<OAKeyValueContainer> locals_map = Locals.GetInstance(this).GetMap();

		ArrayAdapter<OAKeyValueContainer> local_adapter = new ArrayAdapter<OAKeyValueContainer>(this, android.R.layout.simple_spinner_item, locals_map);
		local_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner_locals.setAdapter(local_adapter);
		spinner_locals.setPrompt(getString(R.string.post_sc_locals_prompt));
		// Preselects the original question's locale in the spinner.
		spinner_locals.setSelection(locals.GetLocalIndex(question.getLocale()), true);
		spinner_locals.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				// pos indexes locals_map, the same list given to the adapter, so the entry's key
				// becomes the new locale.
				edited_question.setLocale((locals_map.get(pos)).GetKey());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent){}

		});
	}
	
	@Override
	protected void setCategoriesSpinner()
	{
		
		OALog.i(TAG, "setCategoriesSpinner", "SETTING NEW CATEGORIES");
				
		final Categories categories = GlobalCaches.categories;
		
		ArrayAdapter<Category> adapter = new ArrayAdapter<Category>(this, android.R.layout.simple_spinner_item, categories.getList());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The original category is found by id, and its name is then used to find its spinner
		// position and prompt.
		String  name = categories.find(question.getCategoryId()).getName();
		
		spinner_categories.setAdapter(adapter);
		spinner_categories.setPrompt(name);
		spinner_categories.setSelection(categories.findPositionFromName(name), true);
		spinner_categories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				// pos indexes categories.getList(), the list behind the adapter, so the id stored
				// matches the row shown.
				edited_question.setCategory(categories.getList().get(pos).getId());
			}

			@Override
			public void onNothingSelected(AdapterView parent){}
		});
	}
	
	
	
	
	/**
	 * INTERFACES
	 */
	
	@Override
	protected void onButtonPost()
	{
		edited_question.setTitle(et_title.getText().toString());
		edited_question.setQuestion(et_question.getText().toString());
		edited_question.setAnswer1(et_answer_1.getText().toString());
		edited_question.setAnswer2(et_answer_2.getText().toString());
		edited_question.setAnswer3(et_answer_3.getText().toString());
		edited_question.setSources(et_sources.getText().toString());
		edited_question.setInfo(et_info.getText().toString());
		
		// Lengths are taken without trimming, so a field holding only spaces passes. The title is
		// checked first, then the question, then all three answers; only the first empty one gets
		// a toast.
		if (edited_question.getTitle().length() == 0)
			Toast.makeText(this, R.string.post_sc_title_empty, Toast.LENGTH_SHORT).show();

		else if (edited_question.getQuestion().length() == 0)
			Toast.makeText(this, R.string.post_sc_question_empty, Toast.LENGTH_SHORT).show();
		
		else if (edited_question.getAnswer1().length() == 0 || 
		   	     edited_question.getAnswer2().length() == 0 || 
			     edited_question.getAnswer3().length() == 0)
			Toast.makeText(this, R.string.post_sc_answers_empty, Toast.LENGTH_SHORT).show();
			
		else
		{
			// When the content is unchanged and no new header bitmap was picked, the screen closes
			// without a request and without setResult, so the caller gets the default cancelled
			// result.
			if (question.isEqual(edited_question) && 
				bmp_header == null)
				finish();
			else
				new AsyncEditContribution(this, this, edited_question, bmp_header).execute();
				
		}
	}

	
	/**
	 * EVENTS
	 */
	
	@Override
	public void onTaskComplete(Object r)
	{
		// r is expected to be an Enums.Connection; any other value would fail the cast.
		switch ((Enums.Connection) r)
		{
			case SUCCEED:
				Toast.makeText(this, R.string.post_sc_confirm, Toast.LENGTH_LONG).show();
			
				// The intent only carries the extras the caller reads back; its action is not used
				// here.
				Intent newIntent = new Intent(Intent.ACTION_SEND);
				newIntent.putExtra("my_question", edited_question);
				newIntent.putExtra("question_position", quest_pos_in_parent);
				setResult(RESULT_OK, newIntent);
				finish();
				break;
			// On network failure the screen stays open with its fields intact, so posting can be
			// tried again.
			case IO_FAIL:
				Toast.makeText(this, R.string.no_web_connexion, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
		}
	}
	
	
}
