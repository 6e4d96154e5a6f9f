/*
 * Shows the current user's badges in a list, each row giving the badge image, name and
 * description. The constructor takes the badge list from the user singleton and inflates the
 * layout into this view. onFinishInflate then looks up the child views and attaches an adapter
 * over that same list, so FindViews must run before SetBadgesList. GetSize reports the size of
 * that list.
 */
package com.zenralin.askedia.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenralin.askedia.models.Badge;
import com.zenralin.askedia.models.QuizdleUser;
import com.zenralin.askediafree.R;

import java.util.ArrayList;

public class BadgesList extends RelativeLayout{
	private final String TAG = getClass().getName();
	private ArrayList<Badge> user_badges;
	private Context context;
	
	// composants
	private ListView list;
	private RelativeLayout rela_loading;

	
	public BadgesList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The list is read once here; the adapter and GetSize both use this same list object
		// afterwards.
		user_badges = QuizdleUser.getInstance().getBadges();
		LayoutInflater pc_li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pc_li.inflate(R.layout.compo_questions_list, this);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		FindViews();
		SetBadgesList();
	}

	public void FindViews(){
		list = (ListView) findViewById(R.id.lv_quest_list);
		rela_loading = (RelativeLayout) findViewById(R.id.rela_loading_questions);
	}
	
	private void SetBadgesList(){
		list.setAdapter(new ArrayAdapter<Badge>(context, R.layout.xml_item_badge, user_badges){
			@Override
			public View getView(int pos, View convert_view, ViewGroup parent) {
				View view = convert_view;
				// A recycled row is reused as it is and only a missing row is inflated; either way
				// its image and texts are overwritten below.
				if(view == null) {
					LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = li.inflate(R.layout.xml_item_badge, null);
				}
				
				// Reads from the field rather than getItem; both refer to the list passed to the
				// adapter, so positions match.
				Badge cur_badge = user_badges.get(pos);
				ImageView iv_badge = (ImageView) view.findViewById(R.id.iv_badge);
				TextView tv_badge_name = (TextView) view.findViewById(R.id.tv_badge_name);
				TextView tv_badge_desc = (TextView) view.findViewById(R.id.tv_badge_desc);
				
				iv_badge.setImageDrawable(cur_badge.getImage());
				tv_badge_name.setText(cur_badge.getName());
				tv_badge_desc.setText(cur_badge.getDescription());
				return view;
			}
		});
	}
	
	public int GetSize() { return user_badges.size(); }

}
