/*
 * Posts a new question as the current user, records the contribution, uploads an optional header
 * and awards the contribution badges whose thresholds the user has now reached. doWork runs these
 * steps in order: the insert returns the question id that the header upload relies on, and the
 * local contribution count is raised before the badges are checked. Every step runs in
 * AsyncCaller's background step, so a failure stops the remaining steps and is reported to the
 * listener.
 */
package com.zenralin.askedia.async;

import android.content.Context;
import android.graphics.Bitmap;

import com.lannotro.exception.IdentificationException;
import com.lannotro.network.OAHttpRequest;
import com.zenralin.askedia.helper.BadgeHelper;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askedia.models.Badge;
import com.zenralin.askedia.models.Question;
import com.zenralin.askedia.models.QuizdleUser;
import com.zenralin.network.MyMultipartParams;
import com.zenralin.network.MyUserAuthHttpParams;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncPostContribution extends AsyncCaller
{
	private final String TAG = this.getClass().getName();
	private QuizdleUser my_user = QuizdleUser.getInstance();
	private Question question;
	/**
	 * Badge list read at construction; checkContributionBadge consults it to skip badges the user
	 * already holds.
	 */
	private ArrayList<Badge> user_badges;
	
	private Bitmap header;
	
	public AsyncPostContribution(Context context, Listeners.AsyncTaskListener listener, int new_mode, Question question, Bitmap header)
	{
		super(context,listener,true);
		this.question = question;
		this.user_badges = QuizdleUser.getInstance().getBadges();
		this.header = header;
	}

	@Override
	public void doWork() throws IOException, URISyntaxException, JSONException,  IdentificationException 
	{
		// Uploading question
		JSONObject obj = OAHttpRequest.JSONPost("https://appserver.example/android_app_server/script_v126/insert_question.php", new MyUserAuthHttpParams()
			.add("username",my_user.getLogin())
			.add("title",question.getTitle())
			.add("question",question.getQuestion())
			.add("answer_1",question.getAnswer1())
			.add("answer_2",question.getAnswer2())
			.add("answer_3",question.getAnswer3())
			.add("good_answer",question.getGoodAnswer())
			.add("category",question.getCategoryId())
			.add("difficulty",question.getDifficulty())
			.add("info",question.getInfo())
			.add("sources",question.getSources())
			.add("locale",question.getLocale()));
		
		// The server-assigned id is stored on the question, and handleHeader later names the
		// uploaded file after it.
		question.setId(obj.getInt("question_id"));
		// The count is raised locally before the badge checks, so a user going from 4 to 5
		// contributions earns the 5-contribution badge in this same run.
		my_user.increaseNofContributions();

		// Updating user contribution number
		OAHttpRequest.JSONPost("https://appserver.example/android_app_server/script_v126/update_user_contributions.php", new MyUserAuthHttpParams());
		
		// Uploading header (if any)
		if (header != null)
			handleHeader();
		
		// Checking for contribution badges
		checkContributionBadge(BadgeHelper.CONTRIB_5,BadgeHelper.SLUG_SCORE_CONTRIB_5,5);
		checkContributionBadge(BadgeHelper.CONTRIB_10,BadgeHelper.SLUG_SCORE_CONTRIB_10,10);
		checkContributionBadge(BadgeHelper.CONTRIB_25,BadgeHelper.SLUG_SCORE_CONTRIB_25,25);
		checkContributionBadge(BadgeHelper.CONTRIB_50,BadgeHelper.SLUG_SCORE_CONTRIB_50,50);
		checkContributionBadge(BadgeHelper.CONTRIB_100,BadgeHelper.SLUG_SCORE_CONTRIB_100,100);
	}
	
	private void handleHeader() throws IOException, IdentificationException, JSONException
	{
		String header_name = question.getId() + ".jpg";
		
		JSONObject result = OAHttpRequest.oldMultipartPost("https://appserver.example/android_app_server/script_v126/upload_header.php", 
				new MyMultipartParams()
				.addMyUserAuthentication()
				.add("uploadedfile",this.header,header_name).get());
		
		question.setHeaderDirectory(result.getString("directory"));
		
		OAHttpRequest.JSONPost("https://appserver.example/android_app_server/script_v126/update_question_header_dir.php", new MyUserAuthHttpParams()
			.add("question_id",question.getId())
			.add("directory",question.getHeaderDirectory()));
	}
	
	/**
	 * Awards a badge only when the user lacks it and the count has reached nof_contrib; with a
	 * count of 12, the 5 and 10 badges qualify while 25, 50 and 100 do not. The badge is recorded
	 * on the server before it is added to the user's in-memory list.
	 */
	private void checkContributionBadge(int ID, String slug, int nof_contrib) throws IOException, IdentificationException, JSONException
	{
		// If the badge is not found
		if (!BadgeHelper.find(ID, user_badges))
			if (my_user.getContributions() >= nof_contrib)
			{
				BadgeHelper.addToDatabase(my_user.getId(),ID);
				QuizdleUser.getInstance().getBadges().add(new Badge(ID,slug));
			}
	}
}
