/*
 * Shows a list of one user's badges, each row with an image, a name and a description. onCreate
 * reads the target user id from the launching intent, sets up the header and attaches the adapter
 * while the badge list is still empty. onStart passes that same list and a listener to
 * BadgeHelper. The listener refreshes the adapter on success, or shows a message and closes the
 * screen or opens the login screen on failure.
 */
package com.zenralin.askedia;

import android.content.Context;
import android.content.Intent;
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
import com.zenralin.askedia.components.BaseHeader;
import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.helper.BadgeHelper;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askedia.models.Badge;
import com.zenralin.askediafree.R;

import java.util.ArrayList;

/**
 * Displays all the badges of a user
 */
public class UserBadgeScreen extends MyListActivity implements Listeners.ComponentsListener {

    /**
     * Shared between the loader in onStart and the adapter, which reads it directly for its count
     * and rows.
     */
    private ArrayList<Badge> badges;
    private int from_prev_activity_user_id;


    private BaseHeader header;

    @Override
    public int setActivityLayoutResource() {
        return R.layout.xml_screen_badges;
    }

    @Override
    public void onCreate(Bundle saved_instance_state) {
        super.onCreate(saved_instance_state);
        checkDeviceConnection();
        displayGoogleAds();
        // Defaults to -1 when the extra is absent, so isFromMyUserProfile is then true only if
        // my_user's id is also -1.
        this.from_prev_activity_user_id = getIntent().getIntExtra("user_id", -1);
        badges = new ArrayList<Badge>();

        header = (BaseHeader) findViewById(R.id.cell_header);
        header.onFactory(this, getString(R.string.badges)); //setting header title
        header.showRightButton(false);
        // Only a "from" value of 11 gives the back icon; any other value, including a missing
        // extra (-1), gives the home icon, though both buttons just finish the screen.
        header.setLeftButtonImage(getIntent().getIntExtra("from", -1) == 11 ? R.drawable.icon_back : R.drawable.icon_home);
        // The adapter field is initialized during construction, before onCreate, so it is non-null
        // here.
        setListAdapter(adapter);
    }

    private boolean isFromMyUserProfile() {
        return my_user.getId() == this.from_prev_activity_user_id;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only the first, so returning to the screen requests the badges
        // again with the same list.
        BadgeHelper.asyncloadUserBadges(this, (isFromMyUserProfile() ? my_user.getId() : this.from_prev_activity_user_id), badges, listener);
    }

    private OAGenericListener<Enums.Connection> listener = new OAGenericListener<Enums.Connection>() {
        @Override
        public void callback(Enums.Connection o) {
            switch (o) {
                case SUCCEED:
                    // Success only redraws; the rows come from whatever the badges list holds at
                    // this point.
                    adapter.notifyDataSetChanged();
                    break;
                case IO_FAIL:
                    Toast.makeText(getBaseContext(), R.string.no_web_connexion, Toast.LENGTH_SHORT).show();
                    // The toast still shows after finish, since it is not tied to this screen's
                    // window.
                    finish();

                    break;
                case ON_IDENTIFICATION_FAIL:
                    Toast.makeText(UserBadgeScreen.this, R.string.session_expires, Toast.LENGTH_LONG).show();
                    // Opens the login screen without finishing this one, so it stays on the back
                    // stack.
                    startActivity(new Intent(UserBadgeScreen.this, ConnexionScreen.class));
                    break;
                default:
                    break;
            }

        }
    };

    final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public View getView(int position, View recycled_view, ViewGroup parent) {
            ViewHolder holder;
            View item_view = recycled_view;
            // Inflates and caches the row's views only when no recycled row is given; otherwise
            // the holder stored in the tag is reused.
            if (item_view == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                item_view = inflater.inflate(R.layout.xml_item_badge, null);
                holder = new ViewHolder();
                holder.iv_badge = (ImageView) item_view.findViewById(R.id.iv_badge);
                holder.tv_name = (TextView) item_view.findViewById(R.id.tv_badge_name);
                holder.tv_desc = (TextView) item_view.findViewById(R.id.tv_badge_desc);
                item_view.setTag(holder);
            } else {
                holder = (ViewHolder) item_view.getTag();
            }

            Badge badge = badges.get(position);
            // A null entry leaves a recycled row showing the previous badge's content.
            if (badge != null) {
                holder.iv_badge.setImageDrawable(badge.getImage());
                holder.tv_name.setText(badge.getName());
                holder.tv_desc.setText(badge.getDescription());
            }
            return item_view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the Badge, so callers of getItem get an Integer.
            return position;
        }

        @Override
        public int getCount() {
            return badges.size();
        }
    };


    @Override
    public void onComponentsListener(Enums.Components c) {
        switch (c) {
            case ON_HEADER_BUTTON_LEFT:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Tapping a badge row has no effect.
     */
    @Override
    protected void onListItemClick(AdapterView<?> list_view, View view, int position, long id) {

    }

    private class ViewHolder {
        public ImageView iv_badge;
        public TextView tv_name, tv_desc;
    }
}
