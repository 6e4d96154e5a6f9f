/*
 * Shows the signed-in user's name, about text, locality and sex in an editable form, and sends any
 * changes to the server. Values are first loaded from my_user into cached strings and into the
 * widgets, and the radio group keeps edit_is_man up to date. When the header's right button is
 * pressed, onValidation uses CheckIfEdits to compare the trimmed field text with the cache. Only
 * if something differs does it post the new values through an AsyncProcess. On success my_user is
 * updated and the screen closes; on a network failure the cache is rolled back from my_user.
 */
package com.zenralin.askedia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lannotro.exception.IdentificationException;
import com.lannotro.network.OAHttpRequest;
import com.zenralin.askedia.components.BaseHeader;
import com.zenralin.askedia.dialogs.ChangePassDialog;
import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askediafree.R;
import com.zenralin.network.MyUserAuthHttpParams;
import com.zenralin.network.async.AsyncProcess;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;

public class EditBiography extends MyActivity implements View.OnClickListener,
														 RadioGroup.OnCheckedChangeListener, 
														 Listeners.ComponentsListener
{
	private BaseHeader    header;
	private EditText      et_about, et_name, et_locality;
	private Button        btn_pass;
	private RadioGroup    rg_sexe;
	
	/**
	 * name, about, locality and is_man hold the last loaded or submitted values; edit_is_man
	 * follows the current radio choice. Both sex strings use "0" for man and "1" for woman.
	 */
	private String        about, name, locality, edit_is_man, is_man;
	
	@Override
	public int setActivityLayoutResource()
	{
		return R.layout.xml_screen_edit_bio;
	}
	
	@Override
	public void onCreate(Bundle saved_instance_state)
	{
		super.onCreate(saved_instance_state);
		checkDeviceConnection();
		
		
		name      = my_user.getName();
		about     = my_user.getAboutMe();
		locality  = my_user.getCountry();
		// "0" = homme, "1" = femme
		edit_is_man = is_man = (my_user.getIsMan() ? "0" : "1");
		
		this.header = (BaseHeader) findViewById(R.id.cell_header);
		rg_sexe     = (RadioGroup) findViewById(R.id.rg_edit_sex);
		et_name     = (EditText)   findViewById(R.id.et_bio_name);
		et_about    = (EditText)   findViewById(R.id.et_about);
		et_locality = (EditText)   findViewById(R.id.et_locality);
		btn_pass    = (Button)     findViewById(R.id.btn_change_pass);

		header.onFactory(this, getString(R.string.edit_bio_sc_title));
		header.setLeftButtonImage(R.drawable.icon_back);
		header.setRightButtonImage(R.drawable.validate_black);
		header.setRightButtonText(getString(R.string.validate));

		rg_sexe.setOnCheckedChangeListener(this);
		btn_pass.setOnClickListener(this);
		// Checking the button after the listener is registered runs onCheckedChanged, which sets
		// edit_is_man to the value it already has, so the first validation sees no change in sex.
		rg_sexe.check(my_user.getIsMan() ? R.id.rad_man : R.id.rad_woman);
			
		et_name.setHint(R.string.user_sc_name);
		et_about.setHint(R.string.user_sc_about);
		et_locality.setHint(R.string.user_sc_locality);
			
		et_name.setText(my_user.getName());
		et_about.setText(my_user.getAboutMe());
		et_locality.setText(my_user.getCountry());
			
		// Puts each cursor after the existing text.
		et_name.setSelection(et_name.getText().length());
		et_about.setSelection(et_about.getText().length());
		et_locality.setSelection(et_locality.getText().length());		
	}
	
	// Fait une verification entre le contenu des editTexts et les valeurs enregistrees
	// Ceci pour eviter d'executer une requete pour rien
	private boolean CheckIfEdits()
	{
		String str_et_name = et_name.getText().toString().trim();
		String str_et_about = et_about.getText().toString().trim();
		String str_et_locality = et_locality.getText().toString().trim();
		
		// Whitespace around the text is trimmed first, so "Ana " against a stored "Ana" is no
		// edit. Switching only the radio from man to woman gives edit_is_man "1" against is_man
		// "0" and still counts as a change.
		if (name.equals(str_et_name)        == false ||
			about.equals(str_et_about) 		== false ||
		    locality.equals(str_et_locality) == false ||
		    is_man.equals(edit_is_man)       == false)
		{
			// The cache is overwritten before the request because doWork and onSucceed read these
			// fields. onIOFail restores them from my_user.
			name = str_et_name;
			about = str_et_about;
			locality = str_et_locality;
			is_man = edit_is_man;
			return true;
		}
		return false;
	}
	
	@Override
	public void onComponentsListener(Enums.Components component)
	{
		switch (component)
		{
			case ON_TOKEN_EXPIRES:
				onTokenExpires();
				break;
			case ON_HEADER_BUTTON_LEFT:
				onFinish();
				break;
			case ON_HEADER_BUTTON_RIGHT:
				onValidation();
				break;
			default:
				break ;
		}
	}
	
	private void onValidation()
	{
		if (CheckIfEdits() == true)
		{
			new AsyncProcess(this, true)
			{
				@Override
				public void doWork() throws IOException, URISyntaxException, JSONException,IdentificationException
				{
					OAHttpRequest.JSONPost(
							"https://quiz-server.example/android_app_server/script_v126/update_biography.php", 
							new MyUserAuthHttpParams()
							
							.add("name", name)
							.add("about", about)
							.add("locality", locality)
							.add("sexe", is_man)
							);
				}
				
				@Override
				public void onSucceed()
				{
					// my_user changes only after the server accepts the update, so it always
					// matches what was last saved.
					my_user.setName(name);
					my_user.setAboutMe(about);
					my_user.setCountry(locality);
					my_user.setIsMan(is_man.equals("0"));
					
					onFinish();
				}
				
				@Override
				public void onIOFail()
				{
						// Reloading the cache from my_user makes the next validation see the
						// unsaved field text as a change again, so the user can retry without
						// retyping.
						name = my_user.getName();
						about = my_user.getAboutMe();
						locality = my_user.getCountry();
						is_man = my_user.getIsMan() ? "0" : "1";
						Toast.makeText(EditBiography.this,
								R.string.no_web_connexion, Toast.LENGTH_SHORT)
								.show();					
				}

				@Override
				public void onIdentificationFail()
				{
					Toast.makeText(EditBiography.this, R.string.session_expires, Toast.LENGTH_LONG).show();
					
					// Opens the login screen without finishing this one.
					startActivity(new Intent(EditBiography.this, ConnexionScreen.class));
				}
				
			}.execute();
		}
	}

	
	/**
	 *OVERRIDED METHODS
	 */
	
	@Override
	public void onClick(View view)
	{	
		if (view.getId() == R.id.btn_change_pass)
		{
			new ChangePassDialog(this, this).show();
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checked_id)
	{
		// Ids other than the two radio buttons leave edit_is_man unchanged.
		if (checked_id == R.id.rad_man)
			edit_is_man = "0";
		else if (checked_id == R.id.rad_woman)
			edit_is_man = "1";
	}
	
	
	
	
	/**
	 * ANDROID METHODS
	 */
	
	@Override
	public void onRestart()
	{
		super.onRestart();

		checkDeviceConnection();		
	}
	
	@Override
	public void onBackPressed()
	{
		onFinish();
	}
	
	private void onFinish()
	{
		// Every exit path reports RESULT_OK, even when nothing was saved.
		setResult(RESULT_OK);
		finish();
	}
	
}
