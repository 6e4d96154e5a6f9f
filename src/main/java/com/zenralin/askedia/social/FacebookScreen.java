/*
 * Lets the user edit a question's text and post it to their Facebook wall. onCreate restores any
 * stored token and prefills the text from the Question passed in the intent. With a valid session,
 * a post goes straight to an AsyncCaller. Otherwise the authorization dialog opens first, and its
 * FacebookDialogListener posts after login. Both paths build the task with this activity as
 * listener, and onTaskComplete toasts the Enums.Connection outcome and closes the screen.
 */
package com.zenralin.askedia.social;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.zenralin.askedia.components.BaseHeader;
import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askedia.models.Question;
import com.zenralin.askedia.resources.AsyncCaller;
import com.zenralin.askediafree.R;

import java.io.IOException;

public class FacebookScreen extends Activity implements Listeners.AsyncTaskListener, Listeners.ComponentsListener, View.OnClickListener {
    
	public static final String[] PERMISSIONS = new String[] {"publish_stream"};
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	
	private Facebook facebook;
	private BaseHeader header;
	private Button btn_post;
	private EditText et_msg;
	private Question question;

	@Override
	public void onCreate(Bundle saved_instance_state) {
		
		super.onCreate(saved_instance_state);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.xml_facebook_screen);
		
		facebook = new Facebook(APP_ID);
		// Loads any saved token and expiry so that isSessionValid in onClick can skip the login
		// dialog.
		SocialUtils.loadFacebookCredentials(this, facebook);
		
		// The caller must put a Question under the key question; without it the print call below
		// throws.
		question = (Question) getIntent().getSerializableExtra("question");
		
		header = (BaseHeader) findViewById(R.id.cell_header);
		header.showRightButton(false);
		btn_post = (Button) findViewById(R.id.btn_post);
		et_msg = (EditText) findViewById(R.id.et_facebook);
		
		header.onFactory(this, "Facebook");
		btn_post.setOnClickListener(this);
		
		et_msg.setText(question.print());
    }
    
    @Override
	public void onClick(View view) {
		
		int view_id = view.getId();
		
		if (view_id == R.id.btn_post) {
			
			// The trimmed text is final so the anonymous task can still read it after this method
			// returns.
			final String msg = et_msg.getText().toString().trim();
			
			if (facebook.isSessionValid() == false) {
				
				FacebookDialogListener dial = new FacebookDialogListener(this, facebook, msg);
				// FORCE_DIALOG_AUTH requests the SDK's dialog login; the post happens later, in
				// the listener's onComplete.
				facebook.authorize(this, PERMISSIONS, Facebook.FORCE_DIALOG_AUTH, dial);
				
         	} else {
         		
         		new AsyncCaller(this, this, R.string.loading) {
                 		
                         @Override
                         protected void DoWork(String... params) throws IOException {
                            SocialUtils.postToFacebookWall(FacebookScreen.this, FacebookScreen.this.facebook, msg);
                 	}
                 	
         		}.execute();
            }
		}
	}

    @Override
	public void onComponentsListener(Enums.Components component) {
		
		switch (component) {
		
			
		// Only the header's left button is handled, and it closes the screen.
		case ON_HEADER_BUTTON_LEFT:
			this.finish();
			break;
			
		default: break;
		}
	}
    
	@Override
	public void onTaskComplete(Object obj) {
		
		// The cast is unchecked, so the task must report an Enums.Connection.
		Enums.Connection result = (Enums.Connection)obj;
		
			switch (result) {
			
			case SUCCEED:
				Toast.makeText(this, R.string.tweet_succeed, Toast.LENGTH_LONG).show();
			
			break;
			
		case TWEET_FAILED:
			Toast.makeText(this, R.string.tweet_fail, Toast.LENGTH_LONG).show();
			
			break;
		default: break;
		}
		
		// Runs for every result, including unlisted ones, so the screen closes once any post
		// attempt finishes.
		this.finish();
	}
}
