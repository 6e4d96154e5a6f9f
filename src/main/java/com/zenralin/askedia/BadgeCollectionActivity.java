/*
 * Shows the user's list of badges. onCreate sets up the header and the adapter, then asks the
 * BadgeCollection to load, and the adapter reads each row from that collection by position. The
 * list is redrawn only when the load listener reports SUCCEED. An IO_FAIL result shows a toast and
 * closes the screen, and so does the second listener given to load. The header's left button also
 * closes the screen.
 */
package com.zenralin.askedia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannotro.listener.OAGenericListener;
import com.lannotro.listener.OAListener;
import com.zenralin.askedia.components.BaseHeader;
import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askedia.models.BadgeCollection;
import com.zenralin.askedia.models.BadgeExtended;
import com.zenralin.askediafree.R;

/**
 * List the badges available for the user on the application.
 */
public class BadgeCollectionActivity extends MyListActivity implements Listeners.ComponentsListener {
	private final String TAG = this.getClass().getName();
	private BadgeCollection collection;
	private BaseHeader header;
	
	/**
	 * Reads straight from collection on every call, so it must be attached only after collection
	 * is assigned, and it shows new data only after notifyDataSetChanged.
	 */
	final BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(final int position, View recycled_view, ViewGroup parent) {
			ViewHolder holder;
			
			// View recycling
			if (recycled_view == null) {
				recycled_view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_badge_collection, null);
			    holder = new ViewHolder();
			    holder.iv_badge = (ImageView) recycled_view.findViewById(R.id.iv_badge);
			    holder.iv_corner = (ImageView) recycled_view.findViewById(R.id.iv_corner);
				holder.tv_name = (TextView) recycled_view.findViewById(R.id.tv_name);
				holder.tv_desc = (TextView) recycled_view.findViewById(R.id.tv_desc);
				holder.tv_nof_users = (TextView) recycled_view.findViewById(R.id.tv_nof_users);
				// Keeping the holder in the row's tag lets a recycled row skip the findViewById
				// lookups in the else branch.
				recycled_view.setTag( holder );
			} else {
				holder = (ViewHolder) recycled_view.getTag();
			}
			
			final BadgeExtended badge = collection.getBadge(position);
			// The corner image marks badges the user has earned. It is set both ways because a
			// recycled row may still show the previous badge's state.
			holder.iv_corner.setVisibility(badge.hasUserGotIt() ? View.VISIBLE : View.GONE);
			holder.iv_badge.setImageDrawable(badge.getImage());
			holder.tv_name.setText(badge.getName());
			holder.tv_desc.setText(badge.getDescription());
			// String.valueOf is needed because setText with an int would treat the count as a
			// resource id.
			holder.tv_nof_users.setText(String.valueOf(badge.getNumberOfUsers()));
			return recycled_view;
		}

		@Override
		public int getCount() {
            return collection.size();
        }

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the badge; getItemId does the same.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
	};
	
	@Override
	protected void onListItemClick(AdapterView<?> list_view, View view, int position, long id) {
		// Do nothing
	}
	
	/**
	 * Build the screen UI
     * 
     * @param saved_instance_state Refer to onCreate() method
     */
	@Override
	public void onCreate(Bundle saved_instance_state) {
		super.onCreate(saved_instance_state);
		checkDeviceConnection();
		displayGoogleAds();
		// Assigned before setListAdapter because getCount dereferences collection as soon as the
		// list asks for rows.
		collection = new BadgeCollection(this);
		setListAdapter(adapter);
		header = (BaseHeader)findViewById(R.id.cell_header);
		header.onFactory(this, getString(R.string.badges));
		header.showRightButton(false);
		header.setLeftButtonImage(R.drawable.icon_home);
		// The first listener receives the connection result; the second takes no result and only
		// closes the screen.
		collection.load(new OAGenericListener<Enums.Connection>() {

			@Override
			public void callback(Enums.Connection obj) {
				switch (obj) {
				case SUCCEED:
					adapter.notifyDataSetChanged();
					break;
				case IO_FAIL:
					Toast.makeText(BadgeCollectionActivity.this, R.string.no_web_connexion, Toast.LENGTH_SHORT).show();
					BadgeCollectionActivity.this.finish();
					break;
				// Any other result leaves the list unchanged and the screen open.
				default:
					break;
				}	
			}
			
		}, new OAListener() {

			@Override
			public void callback() {
				BadgeCollectionActivity.this.finish();
			}
			
		});
	}

	@Override
	public int setActivityLayoutResource() {
		return R.layout.xml_screen_badges;
	}

	@Override
	public void onComponentsListener(Enums.Components component) {
		switch (component) {
		case ON_HEADER_BUTTON_LEFT:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Caches one row's child views so getView can refill a recycled row directly.
	 */
	private class ViewHolder {
		public ImageView iv_corner;
		public TextView tv_name;
		public TextView tv_desc;
		public TextView tv_nof_users;
		public ImageView iv_badge;
	}
}
