/*
 * Sends the edited fields of an existing question to the server and, when a new header bitmap is
 * given, uploads it too. doWork always posts the question text first, and handleHeader then picks
 * one of two upload paths depending on whether the question already has a header directory. Both
 * steps run inside AsyncCaller's background step, so any exception they throw becomes the status
 * reported to the listener.
 */
package com.zenralin.askedia.async;

import android.content.Context;
import android.graphics.Bitmap;

import com.lannotro.exception.IdentificationException;
import com.lannotro.network.OAHttpRequest;
import com.zenralin.askedia.helper.QuestionHelper;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askedia.models.Question;
import com.zenralin.askedia.resources.GlobalCaches;
import com.zenralin.network.MyMultipartParams;
import com.zenralin.network.MyUserAuthHttpParams;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncEditContribution extends AsyncCaller
{		
	private final String TAG = this.getClass().getName();
	private Question question;
	/**
	 * May be null, in which case doWork skips the header upload.
	 */
	private Bitmap header;
	
	public AsyncEditContribution(Context context, Listeners.AsyncTaskListener listener, Question question, Bitmap header)
	{
		super(context,listener,true);
		this.question = question;
		this.header = header;
	}

	@Override
	public void doWork() throws IOException, URISyntaxException, JSONException,  IdentificationException 
	{
		// Uploading question
		OAHttpRequest.JSONPost("https://appserver.example/android_app_server/script_v126/update_question.php", new MyUserAuthHttpParams()
			.add("question_id",question.getId())
			.add("title",question.getTitle())
			.add("question",question.getQuestion())
			.add("answer_1",question.getAnswer1())
			.add("answer_2",question.getAnswer2())
			.add("answer_3",question.getAnswer3())
			.add("good_answer",question.getGoodAnswer())
			.add("category",question.getCategoryId())
			.add("info",question.getInfo())
			.add("sources",question.getSources())
			.add("locale",question.getLocale()));
		
		// Uploading header (if any)
		if (header != null)
			handleHeader();
	}
	
	private void handleHeader() throws IOException, IdentificationException, JSONException
	{
		// The uploaded file is named after the question id, so question 42 sends 42.jpg on either
		// path.
		String header_name = question.getId() + ".jpg";
		
		if (question.getHeaderDirectory().length() == 0)	// If not already a header, upload with old method!
		{
			JSONObject result = OAHttpRequest.oldMultipartPost("https://appserver.example/android_app_server/script_v126/upload_header.php", 
					new MyMultipartParams()
					.addMyUserAuthentication()
					.add("uploadedfile",this.header,header_name).get());
			
			// The directory returned by the upload is stored on the question before the next post,
			// which sends it back so the question points at it; reversing these two steps would
			// send the old empty directory.
			question.setHeaderDirectory(result.getString("directory"));
			
			OAHttpRequest.JSONPost("https://appserver.example/android_app_server/script_v126/update_question_header_dir.php", new MyUserAuthHttpParams()
				.add("question_id",question.getId())
				.add("directory",question.getHeaderDirectory()));
		}
		else
		{
			OAHttpRequest.oldMultipartPost("https://appserver.example/android_app_server/script_v126/upload_image.php", 
					new MyMultipartParams()
					.addMyUserAuthentication()
					.add("root_dir","headers")
					.add("directory",question.getHeaderDirectory())
					.add("uploadedfile",this.header,header_name).get());
		
			// Replaces the cached bitmap stored under this question's header URL with the newly
			// uploaded one.
			GlobalCaches.question_pic.set(QuestionHelper.buildCustomHeaderUrl(question.getId()), header);
		}			
	}
}
