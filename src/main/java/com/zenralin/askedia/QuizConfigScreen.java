package com.zenralin.askedia;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lannotro.collections.OAKeyValueContainer;
import com.lannotro.composite.OAMultiChoiceSpinner;
import com.lannotro.exception.IdentificationException;
import com.lannotro.helper.OAStringHelper;
import com.lannotro.network.OAHttpRequest;
import com.lannotro.network.async.OAJSONProcess;
import com.zenralin.askedia.components.BaseHeader;
import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askedia.models.Categories;
import com.zenralin.askedia.models.Quiz;
import com.zenralin.askedia.resources.GlobalCaches;
import com.zenralin.askedia.utils.Locals;
import com.zenralin.askedia.utils.Utils;
import com.zenralin.askediafree.R;
import com.zenralin.network.MyUserAuthHttpParams;
import com.zenralin.network.async.AsyncProcess;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen where the player picks quiz size, difficulty, categories and language, then asks the
 * server for a quiz and opens QuizScreen with it.
 */
public class QuizConfigScreen extends MyActivity implements Listeners.ComponentsListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener
				, Listeners.KeyValObjListener
{
	private BaseHeader header;
	private RadioGroup rg_size, rg_dif;
	private TextView tv_dif;
	private Spinner spinner_categ, spinner_locals;
	private OAMultiChoiceSpinner multi_spinner_categories;
	private Button btn_play;
	private Categories categories;
	private String difficulty, locale;
	private int quiz_size; // Vaut 20 par defaut (valeur standard pour un quizz) 
	private Quiz quiz;
	private ArrayList<String> selected_categories_list;
	private boolean[] checked_categories;
//*****************************************************************************
	@Override	
	public int setActivityLayoutResource()
	{
		return R.layout.xml_quiz_config_screen;
	}
//_________________________________________________________________________________________________
	@Override
	public void onCreate(Bundle saved_state_bundle)
	{
		super.onCreate(saved_state_bundle);
		// on verifie si la connexion exist
		checkDeviceConnection();
		// on initialise les valeurs par defaut
		quiz_size = 20;
		difficulty = "411";
		// on definie la locale de l'application
		locale = Utils.getLocale();
		// on initialise la liste des categories selectionnees comme une liste vide
		selected_categories_list = new ArrayList<String>();
		// il faut maintenant charger les categories s'il n'y a pas un cache
		categories = GlobalCaches.categories;
		// Categories are fetched only when the shared GlobalCaches.categories is empty; otherwise
		// the cached list is reused. Either way, onAfterCreate runs only once categories exist, so
		// the views are never bound to an unloaded list.
		if(categories.isEmpty())
			new AsyncProcess(this, true, getString(R.string.loading))
			{ /// call back de la tache asynchrone
				public void doWork() throws IOException, URISyntaxException, JSONException,
						IdentificationException
				{ // on charge les elements contenu dans la collection de categories
					GlobalCaches.categories.load();
				}
				@Override
				public void onSucceed() // quand la tache et fini et qu'il n'y a aucun erreur
				{ // on appelle la methode de suite apres le chargement
					onAfterCreate();
				}
				@Override
				public void onIOFail()
				{
					Toast.makeText(QuizConfigScreen.this, R.string.no_web_connexion, Toast.LENGTH_SHORT).show();
					// Without categories the screen has nothing to offer, so a failed load closes
					// it.
					finish();
				}
				public void onIdentificationFail()
				{ }
				
			}.execute();
		else // la suite d'action apres la creation et l'affichage
			onAfterCreate();
	}
//_________________________________________________________________________________________________
	private void onAfterCreate() // a appeler dans le onCreate s'il n'y a aucun chargement
	{	
		// The saved check states are read back by position, so the array must match the current
		// category count.
		int length = categories.getList().size();
		// on declare un tableau de boolean pour le choix multiple
		checked_categories = new boolean[length];
		// on va charger les cases a cocher enregistre dans les preferences
		SharedPreferences prefs = getSharedPreferences("askedia_prefs", MODE_PRIVATE);
		for(int i=0; i<length; i++)
		{ // on recupere le nom de la cle exacte permettant de recuperer l'entree dans les preferences
			// The key depends on the position only, e.g. the fourth category uses
			// "saved_checked_categories_3". If the category order changes, the saved checks land
			// on other categories.
			String key = "saved_checked_categories_" + i;
			// On first use no key exists, so every category starts checked.
			checked_categories[i] = prefs.getBoolean(key, true); // coche par defaut
			if(checked_categories[i]) selected_categories_list.add(String.valueOf(categories.getList().get(i).getId()));
		}
		
		// on poursuit avec l'affichage de la page
		FindView();
		// FindView must run first, because the following calls use the fields it fills.
		SetOnListener();
		SetViews();
		SetLocalsSpinner();
	}
//_________________________________________________________________________________________________
	private void FindView()
	{
		header = (BaseHeader) findViewById(R.id.cell_header);
		rg_size = (RadioGroup) findViewById(R.id.radiogroup_size);
		rg_dif = (RadioGroup) findViewById(R.id.radiogroup_dif);
		spinner_categ = (Spinner) findViewById(R.id.spinner_categ);
		spinner_locals = (Spinner) findViewById(R.id.spinner_locals);
		btn_play = (Button) findViewById(R.id.btn_play);
		tv_dif = (TextView) findViewById(R.id.tv_dif_info);
		multi_spinner_categories = (OAMultiChoiceSpinner) findViewById(R.id.multi_spinner_categories);
	}
//_________________________________________________________________________________________________
	private void SetViews()
	{
		header.showRightButton(false);
		header.setTitle(getString(R.string.quizconf_sc_quiz));
		tv_dif.setText(R.string.quizconf_sc_all_dif);
		
	}
//_________________________________________________________________________________________________
	private void SetOnListener()
	{
		rg_size.setOnCheckedChangeListener(this);
		rg_dif.setOnCheckedChangeListener(this);
		btn_play.setOnClickListener(this);
		// on cree la liste des categories
		ArrayList<String> list = new ArrayList<String>(categories.toStringList());
		// on definit l'adapteur de selection multiple
		multi_spinner_categories.setItems(list, checked_categories, getString(R.string.categories), new OAMultiChoiceSpinner.MultiSpinnerListener()
		{
			@Override
			public void onItemsSelected(boolean[] selected)
			{
				selected_categories_list.clear();
				// The selected array is indexed like categories.getList(), with one entry per
				// category.
				for(int i=0; i<categories.getList().size(); i++)
				{
					// on enregistre la case coche pour une future utilisation
					SharedPreferences.Editor editor = getSharedPreferences("askedia_prefs", MODE_PRIVATE).edit();
					// The state is stored under the same positional key that onAfterCreate reads,
					// so the choice is restored on the next visit.
					editor.putBoolean("saved_checked_categories_" + i, selected[i]);
		            editor.commit();
		            // s'il est coche on insere l'id de la categorie
					if(selected[i])
					{ // on convertit l'id de la categorie en chaine de caractere
						// Category ids, not names, are collected for the request. Ids 3 and 7 end
						// up as "3,7" after the join in the request.
						selected_categories_list.add(String.valueOf(categories.getList().get(i).getId()));
					}
				}
			}
		});
	}
 //_________________________________________________________________________________________________
	
	// methode servant a fabriquer le menu en fonction des locals enregistres
	private void SetLocalsSpinner()
	{
		Locals locals = Locals.GetInstance(this);
		
		final ArrayList<OAKeyValueContainer> locals_map = Locals.GetInstance(this).GetMap();
		// on creee un adapteur qui va globalement contenir les elements de la liste
		ArrayAdapter<OAKeyValueContainer> local_adapter = new ArrayAdapter<OAKeyValueContainer>(this, android.R.layout.simple_spinner_item, locals_map);
		local_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	
		spinner_locals.setAdapter(local_adapter);
		spinner_locals.setPrompt(getString(R.string.post_sc_locals_prompt));
		// on implemente le texte de la vue avec le local concerne
		spinner_locals.setSelection(locals.GetLocalIndex(locale), true);
		spinner_locals.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				// The chosen key replaces locale and becomes the "locale" parameter of the next
				// quiz request.
				locale = locals_map.get(pos).GetKey();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});	
	}
//_________________________________________________________________________________________________
	@Override
	public void onRestart()
	{
		super.onRestart();
		// The connection is checked again each time the user comes back to this screen.
		checkDeviceConnection(); // On verifie si la connexion existe
	}
//_________________________________________________________________________________________________
	@Override
	public void onComponentsListener(Enums.Components component)
	{
		switch(component)
		{
			// The left header button closes the screen; other components are ignored.
			case ON_HEADER_BUTTON_LEFT:
				finish();
				break;
			default:
				break;
		}
	}
//_________________________________________________________________________________________________
	@Override
	public void onClick(View view)
	{
		// Only the play button registers this listener.
		if(view.getId() == R.id.btn_play)
		{
			new OAJSONProcess(this, true, getString(R.string.loading))
			{ 
				@Override
				public JSONObject doWork() throws IOException, URISyntaxException, JSONException,
						IdentificationException
				{
					// The request always uses the latest size, difficulty, locale and category
					// choices at the moment play is pressed.
					String cats_id = OAStringHelper.arrayListToString(selected_categories_list,",");
					return OAHttpRequest.JSONPost("https://quiz-server.example/android_app_server/script_v126/get_quiz.php", new MyUserAuthHttpParams()
							.add("size", quiz_size)
							.add("categories", cats_id)
							.add("difficulty", difficulty)
							.add("locale", locale)
					);
				}
				@Override
				public void onSucceed(JSONObject obj) throws JSONException
				{ // on converti le tableau Json en quiz en appelant son constructeur
					// The server answer must hold a "quiz" array; if the key is missing, a
					// JSONException is thrown.
					quiz = new Quiz(obj.getJSONArray("quiz"));
					// An empty quiz keeps the user on this screen, so the choices can be changed.
					if(quiz.GetSize() == 0) // s'il ne contient aucune question
						Toast.makeText(getBaseContext(), R.string.quest_sc_no_question, Toast.LENGTH_LONG).show();
					else
					{ // on affiche l'ecran de base pour le quizz et on envoi comme intent le quiz
						Intent intent = new Intent(QuizConfigScreen.this, QuizScreen.class);
						// The quiz travels as an intent extra, so Quiz has to be Serializable or
						// Parcelable.
						intent.putExtra("quiz", quiz);
						startActivity(intent);
					}
				}
				@Override
				public void onIOFail()
				{
					Toast.makeText(QuizConfigScreen.this, R.string.no_web_connexion, Toast.LENGTH_SHORT).show();
				}
				public void onEmptyLoad()
				{
					Toast.makeText(getBaseContext(), R.string.quest_sc_no_question, Toast.LENGTH_LONG).show();
				}
				@Override
				public void onIdentificationFail()
				{
					// The login screen opens on top and this screen is not finished, so pressing
					// back after logging in returns here.
					Toast.makeText(QuizConfigScreen.this, R.string.session_expires, Toast.LENGTH_LONG).show();
					// on recommence en ouvrant l'ecran de connexion
					startActivity(new Intent(QuizConfigScreen.this, ConnexionScreen.class));
				}
			}.execute();
		}
	}
//_________________________________________________________________________________________________
	@Override
	public void onCheckedChanged(RadioGroup group, int checked_id)
	{
		// Both radio groups share this handler. Size ids only change quiz_size and difficulty ids
		// only change difficulty, so one choice never resets the other.
		if(checked_id == R.id.rad_10)
			quiz_size = 10;
		else if(checked_id == R.id.rad_20)
			quiz_size = 20;
		else if(checked_id == R.id.rad_40)
			quiz_size = 40;
		else if(checked_id == R.id.rad_80)
			quiz_size = 80;
		
		else if(checked_id == R.id.rad_all)
		{
			// Same value as the default set in onCreate, paired with the all-difficulties label.
			difficulty = "411";
			tv_dif.setText(R.string.quizconf_sc_all_dif);
		}
		else if(checked_id == R.id.rad_a)
		{
			difficulty = "a";
			tv_dif.setText(R.string.quizconf_sc_dif_a);
		}
		else if(checked_id == R.id.rad_b)
		{
			difficulty = "b";
			tv_dif.setText(R.string.quizconf_sc_dif_b);
		}
		else if(checked_id == R.id.rad_c)
		{
			difficulty = "c";
			tv_dif.setText(R.string.quizconf_sc_dif_c);
		}
		else if(checked_id == R.id.rad_d)
		{
			difficulty = "d";
			tv_dif.setText(R.string.quizconf_sc_dif_d);
		}
		else if(checked_id == R.id.rad_e)
		{
			difficulty = "e";
			tv_dif.setText(R.string.quizconf_sc_dif_e);
		}
}
//_________________________________________________________________________________________________
	@Override
	public void onKeyValObjListener(Object key, Object val)
	{
		switch((Enums.Components)key)
		{
			case ON_CATEG_LOADING:
				switch((Enums.Connection)val)
				{
					default:
						break;
				}
				break;
			default:
				break;
		}
		
	}
//*****************************************************************************
}
