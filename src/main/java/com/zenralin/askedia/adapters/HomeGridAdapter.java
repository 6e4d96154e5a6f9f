/*
 * Fills the home menu grid with a fixed set of seven tiles, each an icon above a label. getView
 * reuses the recycled tile when one is given, picks the icon and text by position and re-centres
 * the icon. Only the first tile depends on data: it shows the current user's picture from the
 * QuizdleUser instance taken in the constructor, or a grey placeholder when that drawable is not
 * valid.
 */
package com.zenralin.askedia.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannotro.rendering.OABitmapHelper;
import com.zenralin.askedia.models.QuizdleUser;
import com.zenralin.askediafree.R;

/**
 * The Class HomeGridAdapter aims at managing the icons at the
 * main menu of the application
 */
public class HomeGridAdapter extends BaseAdapter {
	/** 
     * The TAG.
     */
	private final String TAG = getClass().getName();

	/** Android Context. */
	private Context context;
	
	/** The layout_inflater is the declared LayoutInflater object calling once in its unique constructor. */
	private LayoutInflater layout_inflater;
	
	/** The current user. */
	private QuizdleUser my_user;
	
	 /**
     * Constructor.
     * 
     * @param context the android context
     */
	public HomeGridAdapter(Context context) {
		this.context = context;
		layout_inflater = LayoutInflater.from(this.context);	
		// The user object is taken once here; its picture is read again on each getView, so a new
		// picture shows after the grid rebinds.
		my_user = QuizdleUser.getInstance();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		// Must match the cases of the switch in getView, which cover positions 0 to 6.
		return 7;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int pos) {
		// Tiles carry no data object, so only the position identifies one.
		return null;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int pos) {
		return pos;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getView(int position, View convert_view, ViewGroup parent) {
		View menu_item_xml;
		// Because convert_view is reused, every case below must set both icon and text; otherwise
		// a recycled tile would keep the previous tile's content.
		if (convert_view == null) {
			menu_item_xml = layout_inflater.inflate(R.layout.xml_item_dispatcher, null);
		} else
			menu_item_xml = convert_view;
		ImageView icon = (ImageView) menu_item_xml.findViewById(R.id.img_dispatcher_icon);
		TextView text = (TextView) menu_item_xml.findViewById(R.id.tv_dispatcher_text);
		switch(position){
		
		case 0:{
			Drawable profile_picture = my_user.getImage();
			// A drawable that OABitmapHelper rejects falls back to the bundled grey user icon.
			if( OABitmapHelper.isDrawableValid(profile_picture))
				icon.setImageDrawable(profile_picture);
			else{
				icon.setImageDrawable(context.getResources().getDrawable(R.drawable.pic85_user_light_grey));
			}

			text.setText(context.getString(R.string.dispatcher_my_account));
			break;}
		case 1:icon.setImageResource(R.drawable.icon_training2);
		text.setText(context.getString(R.string.dispatcher_quiz));
		break;
		
		case 2:icon.setImageResource(R.drawable.icon_add_question);
		text.setText(context.getString(R.string.dispatcher_contribute));
		break;
		
		case 3:icon.setImageResource(R.drawable.icon_dispatch_star3);
		text.setText(context.getString(R.string.dispatcher_favorites));
		break;

		case 4:icon.setImageResource(R.drawable.icon_leaderboard);
		text.setText(context.getString(R.string.dispatcher_leaderboard));
		break;
		
		case 5:icon.setImageResource(R.drawable.icon_badges);
		text.setText(context.getString(R.string.badges));
		break;

		case 6:icon.setImageResource(R.drawable.icon_options);
		text.setText(context.getString(R.string.dispatcher_options));
		break;
		}
		RelativeLayout.LayoutParams icon_params = (RelativeLayout.LayoutParams) icon.getLayoutParams();
	    // The rule is added on every bind; on recycled params this only sets the same rule again,
	    // and setLayoutParams applies the change.
	    icon_params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
	    icon.setLayoutParams(icon_params);
		return menu_item_xml;
		
	}
}
