/*
 * Base for list screens. It looks up the ListView with id list from the layout that MyActivity has
 * just inflated. It then routes item clicks to the subclass's onListItemClick.
 */
package com.zenralin.askedia;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenralin.askediafree.R;

public abstract class MyListActivity extends MyActivity
{
	public final static int ITEM_DEFAULT = 0;
	public final static int ITEM_LOAD_MORE = 1;

	private ListView list;

	@Override
	protected void onCreate(Bundle saved_instance_state) {
		// Must run first: the layout is inflated there, and findViewById would return null before
		// it.
		super.onCreate(saved_instance_state);

		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> list_view, View view,int position, long id) {
				MyListActivity.this.onListItemClick(list_view, view, position, id);
			}
		});
	}

	protected abstract void onListItemClick(AdapterView<?> list_view, View view, int position, long id);

	/**
	 * Both list accessors are usable only after onCreate has set list.
	 */
	protected ListView getListView() {
		return list;
	}

	protected void setListAdapter(ListAdapter adapter) {
		list.setAdapter(adapter);
	}
}
