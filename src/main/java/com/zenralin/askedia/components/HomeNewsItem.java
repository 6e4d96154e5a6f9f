/*
 * Renders one home-screen news entry as a line made of the news date in short form, a dash and a
 * message built from the news. The image view is exposed so callers can fill in the picture
 * themselves.
 */
package com.zenralin.askedia.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannotro.time.OADate;
import com.zenralin.askedia.helper.NewsHelper;
import com.zenralin.askedia.models.News;
import com.zenralin.askediafree.R;

public class HomeNewsItem extends LinearLayout 
{
	private final String TAG = this.getClass().getName();
	private Context context;
	private ImageView iv_picture;
	private TextView tv_message;
	
	
	public HomeNewsItem(Context context, AttributeSet attrib) 
	{
		super(context, attrib);
		this.context = context;
		((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
			.inflate(R.layout.item_news_home, this);
	}
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		iv_picture = (ImageView)findViewById(R.id.iv_picture);
		tv_message = (TextView)findViewById(R.id.tv_message);
		iv_picture.setTag(0);
	}
	public void onFactory(News news)
	{
		// Both the date and the message come from helpers, and the result looks like "date -
		// message".
		tv_message.setText(OADate.small(news.getDate()) + " - " + NewsHelper.makeMessage(context, news));
	}
	public ImageView getImageView()
	{
		return iv_picture;
	}
	@Deprecated
	public void setPicture(Drawable dwb)
	{
		// A null drawable falls back to the default user icon, so the view never ends up with no
		// image.
		iv_picture.setImageDrawable((dwb == null ? context.getResources().getDrawable(R.drawable.icon48_user_pic_default) : dwb));
	}
}
