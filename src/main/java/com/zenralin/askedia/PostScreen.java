/*
 * Screen where a user writes a question with three answers, marks the good one, picks a locale and
 * a category, and may attach a cropped banner image before posting it. onCreate finds the views,
 * builds a default Question, then fills the locale and category spinners; from then on widget
 * listeners write into that one shared Question object. A focus change on the title field starts a
 * paged image search whose results fill the grid, a URL delivered under key 10000001 is
 * downloaded, stored and sent to a crop screen, and the crop result becomes the banner bitmap.
 * Posting validates the trimmed text and hands the Question and banner to an async upload whose
 * outcome comes back through onTaskComplete.
 */
package com.zenralin.askedia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lannotro.collections.OAKeyValueContainer;
import com.lannotro.composite.OAExpandableGridView;
import com.lannotro.debug.OALog;
import com.lannotro.exception.IdentificationException;
import com.lannotro.rendering.OABitmapHelper;
import com.zenralin.askedia.adapters.GridViewImageAdapter;
import com.zenralin.askedia.async.AsyncPostContribution;
import com.zenralin.askedia.async.MyAsyncTask;
import com.zenralin.askedia.components.BaseHeader;
import com.zenralin.askedia.components.BaseNotch;
import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.helper.QuestionHelper;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askedia.models.Categories;
import com.zenralin.askedia.models.Category;
import com.zenralin.askedia.models.Question;
import com.zenralin.askedia.resources.GlobalCaches;
import com.zenralin.askedia.resources.GoogleImageBeanDownloader;
import com.zenralin.askedia.resources.ImageStoreHandler;
import com.zenralin.askedia.starter.CropActivityStarter;
import com.zenralin.askedia.utils.Locals;
import com.zenralin.askedia.utils.Utils;
import com.zenralin.askediafree.R;
import com.zenralin.network.async.AsyncProcess;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * The activity class for the post pan.
 */
public class PostScreen 
	extends MyActivity 
	implements Listeners.AsyncTaskListener, Listeners.ComponentsListener, 
	View.OnClickListener, View.OnFocusChangeListener, Listeners.KeyValueListener, Listeners.KeyValObjListener {

	/* COMPONENTS IDENTIFIERS */
	protected EditText et_title;
	protected EditText et_question;
	protected EditText et_answer_1;
	protected EditText et_answer_2;
	protected EditText et_answer_3;
	protected EditText et_info;
	protected EditText et_sources;
	protected RadioButton rb_answer_1;
	protected RadioButton rb_answer_2;
	protected RadioButton rb_answer_3;
	protected Spinner spinner_categories;
	protected Spinner spinner_locals;
	protected BaseHeader header;
	protected Button btn_post;
	protected Button btn_prev_search_page;
	protected Button btn_next_search_page;
	protected GridViewImageAdapter grid_adapter;
	protected OAExpandableGridView grid_view;
	protected ImageView iv_header;
	protected RelativeLayout rela_grid;
	protected TextView tv_grid;
	protected BaseNotch cell_notch;

	/* VARIABLES */
	protected ImageStoreHandler image_store_handler;
	/**
	 * Cropped banner set in onActivityResult; it stays null unless a crop returns a bitmap, and is
	 * passed as it is to the upload, so a post without a banner sends null.
	 */
	protected Bitmap bmp_header;
	/**
	 * Zero-based search page, kept between 0 and 4 by the grid buttons and multiplied by 8 to give
	 * the result offset sent to the downloader.
	 */
	protected int current_page;
	/**
	 * Single model shared by every listener; spinners and radio buttons write into it as they
	 * change, and onButtonPost copies the text fields in just before upload.
	 */
	protected Question question;

	/*************************************************************************************************************/
	/* LIFE CYCLE METHODS																			                                                                    */
	/*************************************************************************************************************/
	
	@Override
	public void onCreate(Bundle saved_instance_bundle) {
		super.onCreate(saved_instance_bundle);
		
		/* The activity method */
		checkDeviceConnection();
		
		/* Starts the algorithm */
		findViews();
		// setVariables dereferences the views found just above and creates the Question that both
		// spinner listeners write to, so this order must hold.
		setVariables();	
		setLocalsSpinner();
		setCategoriesSpinner();
	}
	
	/**
	 * Each cast assumes the layout from setActivityLayoutResource holds a view of that type under
	 * that id; a missing id leaves the field null and fails on first use.
	 */
	private void findViews() {
		/* Components cast */
		this.header = (BaseHeader)findViewById(R.id.cell_header);
		this.cell_notch = (BaseNotch)findViewById(R.id.cell_notch);
		this.rela_grid = (RelativeLayout)findViewById(R.id.rela_grid);
		this.iv_header = (ImageView)findViewById(R.id.iv_icon);
		this.tv_grid = (TextView)findViewById(R.id.tv_grid);
		this.grid_view = (OAExpandableGridView)findViewById(R.id.grid_images);
		this.spinner_categories = (Spinner)findViewById(R.id.spinner_postscreen_categories);
		this.spinner_locals = (Spinner)findViewById(R.id.spinner_locale);
		this.rb_answer_1 = (RadioButton)findViewById(R.id.rb_answer_1);
		this.rb_answer_2 = (RadioButton)findViewById(R.id.rb_answer_2);
		this.rb_answer_3 = (RadioButton)findViewById(R.id.rb_answer_3);
		this.btn_post = (Button)findViewById(R.id.btn_post);
		this.btn_prev_search_page = (Button)findViewById(R.id.btn_grid_prev);
		this.btn_next_search_page = (Button)findViewById(R.id.btn_grid_next);
		this.et_title = (EditText)findViewById(R.id.et_postscreen_entitled);
		this.et_question = (EditText)findViewById(R.id.et_postscreen_question);
		this.et_answer_1 = (EditText)findViewById(R.id.et_postscreen_answer1);
		this.et_answer_2 = (EditText)findViewById(R.id.et_postscreen_answer2);
		this.et_answer_3 = (EditText)findViewById(R.id.et_postscreen_answer3);
		this.et_info = (EditText)findViewById(R.id.et_postscreen_info);
		this.et_sources = (EditText)findViewById(R.id.et_source);
	}
	
	@Override
	public int setActivityLayoutResource() {
		return R.layout.xml_post_screen;
	}
	
	/** Setup the variables and adapters after the views are built. */
	private void setVariables() {
		// Kept for the whole screen because the downloaded image it stores is cleaned up later, in
		// onActivityResult.
		this.image_store_handler = new ImageStoreHandler(this);
		this.current_page = 0;
		// The default Question is built before the two subclass hooks so they can overwrite its
		// values, and the radio state set at the end of this method reads its good answer.
		this.setQuestion();
		this.setHeader();
		this.setQuestionFields();
		this.setEditedQuestion();
		this.grid_adapter = new GridViewImageAdapter(this);
		this.grid_view.setAdapter(this.grid_adapter);
		// The image search area stays hidden until the title field's focus changes.
		this.cell_notch.setVisibility(View.GONE);
		this.rela_grid.setVisibility(View.GONE);
		this.tv_grid.setVisibility(View.GONE);
		this.grid_view.setExpanded(true);
		
		/* Listeners setting */
		this.rb_answer_1.setOnClickListener(this);
		this.rb_answer_2.setOnClickListener(this);
		this.rb_answer_3.setOnClickListener(this);
		this.btn_post.setOnClickListener(this);
		this.btn_prev_search_page.setOnClickListener(this);
		this.btn_next_search_page.setOnClickListener(this);
		this.et_title.setOnFocusChangeListener(this);
		
		// Set the good answer
		this.setRadioButtonsFromGoodAnswer(this.question.getGoodAnswer());
	}
	
	/**
	 * Defaults to the device locale and to answer 1 as the good answer, which the radio buttons
	 * then reflect.
	 */
	protected void setQuestion() {
		this.question = new Question();
		this.question.setLocale(Utils.getLocale());
		this.question.setGoodAnswer(1);
	}
	
	protected void setHeader() {
		this.header.setTitle(getString(R.string.post_sc_title));
		this.header.setRightButtonImage(R.drawable.icon_more);
		this.header.setRightButtonText(getString(R.string.help));
	}
	
	//Hook for subclasses to initialize their own fields
	protected void setQuestionFields() {};
	//Hook for subclasses to initialize their own fields
	protected void setEditedQuestion() {};
	
	/**
	 * Preselects the entry matching the device locale through GetLocalIndex; after that the
	 * listener copies the key at the chosen position into the question.
	 */
	protected void setLocalsSpinner() {
		Locals locals = Locals.GetInstance(this);
		final ArrayList<OAKeyValueContainer> locals_map = Locals.GetInstance(this).GetMap();
		ArrayAdapter<OAKeyValueContainer> local_adapter = 
				new ArrayAdapter<OAKeyValueContainer>(this, android.R.layout.simple_spinner_item, locals_map);
		local_adapter.setDropDownViewResource ( android.R.layout.simple_spinner_dropdown_item ) ;
		
		String local_code = Utils.getLocale();
		
		this.spinner_locals.setAdapter(local_adapter);
		this.spinner_locals.setPrompt(this.getString(R.string.post_sc_locals_prompt));
		this.spinner_locals.setSelection(locals.GetLocalIndex(local_code), true);
		this.spinner_locals.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// pos indexes locals_map, the same list the adapter shows, so each position maps
				// straight to its locale key.
				String locale = locals_map.get(pos).GetKey();
				OALog.i(TAG, "setLocalsSpinner.onItemSelected", "LOCALE: "+locale);
				question.setLocale(locale);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * Uses the shared GlobalCaches list; when it is empty a background load starts, yet the
	 * adapter is built at once from the list as it stands. The load callbacks do nothing, so the
	 * spinner is refreshed only when this method runs again, as onKeyValObjListener does on
	 * ON_CATEG_LOADING with SUCCEED.
	 */
	protected void setCategoriesSpinner() {
		final Categories categories = GlobalCaches.categories;
		if(categories.isEmpty()) {
			/* downloads the categories list from server only if not loaded */
			new AsyncProcess() {
				
		    	@Override
		    	public void doWork() throws IOException, URISyntaxException, JSONException, IdentificationException {
		    		GlobalCaches.categories.load();
		    	}

				@Override
				public void onSucceed() {
				}

				@Override
				public void onIOFail() {
				}

				@Override
				public void onIdentificationFail() {
				}
		    }.execute();
			
		}
	    ArrayAdapter<Category> adapter = 
	    		new ArrayAdapter<Category>(this, android.R.layout.simple_spinner_item, categories.getList());
		adapter.setDropDownViewResource ( android.R.layout.simple_spinner_dropdown_item ) ;
		
		this.spinner_categories.setAdapter(adapter);
		this.spinner_categories.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// The category id is found by position in categories.getList(), the same list
				// given to the adapter.
				question.setCategory(categories.getList().get(pos).getId());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		// The connection is checked again each time the user comes back to this screen.
		this.checkDeviceConnection();
	}
	
	@Override
	public void onComponentsListener(Enums.Components component) {
		// Every component event vibrates first, token expiry included.
		this.vibrate();
		switch(component) {
			case ON_TOKEN_EXPIRES: {
				this.onTokenExpires();
			} break;
			case ON_HEADER_BUTTON_LEFT: {
				this.finish();
			} break;
			case ON_HEADER_BUTTON_RIGHT: {
				this.startActivity(new Intent(this, TutoContributionScreen.class));
			} break;
			default: {}
		}
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.btn_post: {
				this.onButtonPost();
			} break;
			case R.id.btn_grid_next: {
				this.onButtonGridNext();
			} break;
			case R.id.btn_grid_prev: {
				this.onButtonGridPrev();
			} break;
			case R.id.rb_answer_1: {
				this.onRadioButtonClick(1);
			} break;
			case R.id.rb_answer_2: {
				this.onRadioButtonClick(2);
			} break;
			case R.id.rb_answer_3: {
				this.onRadioButtonClick(3);
			} break;
			default: {}
		}
	}
	
	private void onButtonGridNext() {
		// The increment happens before the multiply: from page 0 the offset sent is "8" and the
		// notch shows 1; at page 4 the button does nothing, so the highest offset is 32.
		if(this.current_page < 4) {
			// The trimmed title, passed through Utils.toAjax, is the search query.
			new GoogleImageBeanDownloader(this).execute(Utils.toAjax(this.et_title.getText().toString().trim()), String.valueOf(++this.current_page * 8));
			this.cell_notch.onUpdate(this.current_page);
		}
	}
	
	private void onButtonGridPrev() {
		if(this.current_page > 0) {
			// From page 1 this sends offset "0"; at page 0 the button does nothing.
			new GoogleImageBeanDownloader(this).execute(Utils.toAjax(this.et_title.getText().toString().trim()), String.valueOf(--this.current_page * 8));
			this.cell_notch.onUpdate(this.current_page);
		}
	}
	
	/**
	 * Fields are copied into the question even when validation fails, so it always holds the
	 * latest text; difficulty is fixed to "e", and info and sources may stay empty.
	 */
	protected void onButtonPost() {
		//trim all strings
		this.question.setTitle(this.et_title.getText().toString().trim());
		this.question.setQuestion(this.et_question.getText().toString().trim());
		this.question.setAnswer1(this.et_answer_1.getText().toString().trim());
		this.question.setAnswer2(this.et_answer_2.getText().toString().trim());
		this.question.setAnswer3(this.et_answer_3.getText().toString().trim());
		this.question.setDifficulty("e");
		this.question.setInfo(this.et_info.getText().toString().trim());
		this.question.setSources(this.et_sources.getText().toString().trim());
		
		// Checks run in order title, question, answers, and only the first failing one shows its
		// toast.
		if(this.question.getTitle().length()==0) {
			Toast.makeText(this, R.string.post_sc_title_empty, Toast.LENGTH_SHORT).show();
		} else if(this.question.getQuestion().length()==0) {
			Toast.makeText(this, R.string.post_sc_question_empty, Toast.LENGTH_SHORT).show();
		} else if(this.question.getAnswer1().length()==0 
				|| this.question.getAnswer2().length()==0
				|| this.question.getAnswer3().length()==0) {
			Toast.makeText(this, R.string.post_sc_answers_empty, Toast.LENGTH_SHORT).show();
		} else {
			// This activity is passed both as context and as listener, so the upload result
			// arrives in onTaskComplete.
			new AsyncPostContribution(this, this, R.string.wait, this.question, this.bmp_header).execute();
		}
	}
	
	protected void onRadioButtonClick(int which) {
		this.question.setGoodAnswer(which);
		this.setRadioButtonsFromGoodAnswer(which);
	}
	
	/**
	 * Values outside 1 to 3 leave the radio buttons as they are.
	 */
	protected void setRadioButtonsFromGoodAnswer(int which) {
		switch(which) {
			case 1: {
				this.setRadioButtonsCheckedState(true, false, false);
			} break;
			case 2: {
				this.setRadioButtonsCheckedState(false, true, false);
			} break;
			case 3: {
				this.setRadioButtonsCheckedState(false, false, true);
			} break;
			default: {}
		}
	}
	
	/**
	 * All three states are set on each call, so for a valid answer exactly one button stays
	 * checked.
	 */
	private void setRadioButtonsCheckedState(boolean rb_1, boolean rb_2, boolean rb_3) {
		this.rb_answer_1.setChecked(rb_1);
		this.rb_answer_2.setChecked(rb_2);
		this.rb_answer_3.setChecked(rb_3);
	}
	
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Only the title field has this listener; hasFocus is not read, so both gaining and losing
		// focus show the grid and fetch the page at offset current_page times 8.
		if(view.getId() == R.id.et_postscreen_entitled) {
			this.cell_notch.setVisibility(View.VISIBLE);
			this.rela_grid.setVisibility(View.VISIBLE);
			this.tv_grid.setVisibility(View.VISIBLE);
			new GoogleImageBeanDownloader(this).execute(Utils.toAjax(this.et_title.getText().toString().trim()), String.valueOf(this.current_page * 8));
		}
	}

	@Override
	public void onKeyValueListener(int key, Object obj) {
		// Key 10000001 carries an image URL string and key 10000003 a list for the grid adapter;
		// the casts throw ClassCastException if another type arrives.
		switch(key) {
			case 10000001: {
				this.downloadBitmapFromUrl((String)obj);
			} break;
			case 10000003: {
				this.grid_adapter.update((ArrayList) obj);
			} break;
			default: {}
		}
	}

	protected void downloadBitmapFromUrl(final String url) {
		new MyAsyncTask<Bitmap>(this, R.string.dial_pic_download) {

			@Override
			protected Bitmap doWork() {
				// Returns null when the download throws IOException or when isValid rejects the
				// bitmap, and onFinish receives that null as it is.
				Bitmap bmp;
				try {
					bmp = OABitmapHelper.getBitmapFromUrl ( url );
					bmp = OABitmapHelper.isValid ( bmp )?  bmp : null;
				} catch (IOException exception) {
					OALog.e(TAG, "downloadBitmapFromUrl", exception);
					bmp = null;
				}
				return bmp;
			}

			@Override
			protected void onFinish(Bitmap bmp) {
				
				// The stored bitmap's Uri goes to the crop screen at banner size; request code 26
				// ties its result to the matching case in onActivityResult.
				Uri media_store_uri = image_store_handler.processBitmap(bmp);
		  	if(media_store_uri != null) {
			  	new CropActivityStarter(PostScreen.this)
			  		.setImageUri(media_store_uri)
			  		.setSize(QuestionHelper.BANNER_WIDTH, QuestionHelper.BANNER_HEIGHT)
			  		.start(26);
		  	} else {
		  		// Shown whenever processBitmap returns no Uri.
		  		Toast.makeText(PostScreen.this, R.string.corrupted_image, Toast.LENGTH_SHORT).show();
		  	}
			}
		}.execute();
	}
	
	@Override
	public void onKeyValObjListener(Object key, Object val) {
		// The casts assume the key is an Enums.Components and the value an Enums.Connection; a
		// failed category load closes the screen, a successful one rebuilds the spinner.
		switch((Enums.Components)key) {
			case ON_CATEG_LOADING: {
				switch((Enums.Connection)val) {
					case IO_FAIL: {
						this.finish();
					} break;
					case SUCCEED: {
						this.setCategoriesSpinner(); //updates the categories
					} break;
					default: {} 
				} 
			} break;
			default: {}
		}
	}

	@Override
	protected void onActivityResult(int request_code, int result_code, Intent data) {
		super.onActivityResult(request_code, result_code, data);
		switch(request_code) {
			// The stored image and file are deleted on every path: when the bitmap is null they
			// are deleted inside the try and break leaves the switch, which skips the second
			// deletion; otherwise deletion runs after the try, also when the result is not OK or
			// an exception, such as null data, is caught.
			case 26: {
				if(result_code == Activity.RESULT_OK) {
					try {
						Bundle extras = data.getExtras();
						bmp_header = (Bitmap) extras.getParcelable("data");
						if(bmp_header==null) {
			      	/* finish the whole stuff */
			      	image_store_handler.deleteImageFromMediaStore();
							image_store_handler.deleteFile();
							break;
			      }
						this.iv_header.setImageBitmap(bmp_header);					
						this.iv_header.setVisibility(View.VISIBLE);
					} catch(Exception exception) {
						OALog.e(TAG, "onActivityResult", exception);
					}
				}
				/* finish the whole stuff */
	      image_store_handler.deleteImageFromMediaStore();
				image_store_handler.deleteFile();
			} break;
			default: {}
		}
	}

	@Override
	public void onTaskComplete(Object result) {
		switch((Enums.Connection)result) {
			case IO_FAIL: {
				Toast.makeText(this, R.string.no_web_connexion, Toast.LENGTH_LONG).show();
			} break;
			case SUCCEED: {
				Toast.makeText(this, R.string.post_sc_confirm, Toast.LENGTH_LONG).show();
				this.finish();
			} break;
			default: {}
		}
	}
}
