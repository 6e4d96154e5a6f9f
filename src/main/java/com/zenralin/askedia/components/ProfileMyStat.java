/*
 * Shows the QuizdleUser singleton's picture, login, score, reputation and contributions in one
 * row. These are read once, when inflation finishes, so later changes to the singleton do not
 * appear here.
 */
package com.zenralin.askedia.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenralin.askedia.models.QuizdleUser;
import com.zenralin.askedia.utils.Utils;
import com.zenralin.askediafree.R;

public class ProfileMyStat extends RelativeLayout {
	
	private ImageView iv_user_pic;
	
	private TextView tv_username;
	private TextView tv_score;
	private TextView tv_reput;
	private TextView tv_contrib;
	
	private QuizdleUser user;
	private Context context;
	
	public ProfileMyStat(Context context, AttributeSet attrib) {
		super(context, attrib);
		
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.xml_item_my_stat, this);
		
		this.context = context;
		
		// The singleton is fetched in the constructor so it is ready when onFinishInflate fills
		// the views.
		user = QuizdleUser.getInstance();
		
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		iv_user_pic = (ImageView) findViewById(R.id.iv_user_pic);
		
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_score = (TextView) findViewById(R.id.tv_score);
		tv_reput = (TextView) findViewById(R.id.tv_reput);
		tv_contrib = (TextView) findViewById(R.id.tv_contrib);
		
		// A null image falls back to icon48_user_pic_default; otherwise the user's own drawable is
		// shown.
		iv_user_pic.setImageDrawable(

				user.getImage() == null ?
						context.getResources().getDrawable(R.drawable.icon48_user_pic_default) : user.getImage());

		tv_username.setText(user.getLogin());
		// All three figures go through Utils.formatScore with 0 as the second argument, as in the
		// profile cartouche.
		tv_score.setText(Utils.formatScore(user.getScore(), 0));
		tv_reput.setText(Utils.formatScore(user.getReputation(), 0));
		tv_contrib.setText(Utils.formatScore(user.getContributions(), 0));
		
	}
	
}
