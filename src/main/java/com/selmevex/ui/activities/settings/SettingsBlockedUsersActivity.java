/*
 * A screen listing the users this account has blocked. initViews finds the views and asks
 * ServiceManager for the list. The callback either fills the ListView with a BlockedUsersAdapter
 * built from Gson-parsed ProfileModel entries, or shows the server's text. The adapter reports
 * each deletion to the inner Listener, which shows its message and calls initViews again once the
 * list is empty, reloading from the server.
 */
package com.selmevex.ui.activities.settings;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selmevex.R;
import com.selmevex.managers.ServiceManager;
import com.selmevex.managers.interfaces.ResponseHandlerInterface;
import com.selmevex.models.ProfileModel;
import com.selmevex.ui.adapters.BlockedUsersAdapter;
import com.selmevex.ui.common.BaseActivity;
import com.selmevex.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsBlockedUsersActivity extends BaseActivity
{
	private ListView	listView;
	private View		progress;
	private TextView	textView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initViews();
		setUpActionBar();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId()==android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * This is called from onCreate and again from Listener, so it re-finds the views and replaces
	 * the adapter with a fresh one each time.
	 */
	final void initViews()
	{
		listView = (ListView) findViewById(R.id.blocked_list);
		progress = findViewById(R.id.tj_main_progress);
		textView = (TextView) findViewById(R.id.textView);
		ServiceManager.get().getBlockedUsers(new ResponseHandlerInterface<String>()
		{
			@Override
			public void onComplete(final Boolean success, String response)
			{
				if(success)
					try
					{
						JSONObject json = new JSONObject(response);
						// Success is a substring test on "res", so both "true" and "1" count.
						if(json.getString("res").contains("true") || json.getString("res").contains("1"))
						{
							// The users array is turned back into a string so Gson can map it
							// straight to ProfileModel[]. That array is then copied into an
							// ArrayList for the adapter.
							response = json.getJSONArray(ServiceManager.KEY_USERS).toString();
							Gson	gson	= new GsonBuilder().create();
							// The adapter gets the Application context rather than the activity,
							// plus the Listener that reports deletions.
							adapter = new BlockedUsersAdapter(SettingsBlockedUsersActivity.this.getApplication(), new ArrayList<>(Arrays.asList(gson.fromJson(response, ProfileModel[].class))), new Listener());
							listView.setAdapter(adapter);
						}
						else
						{
							textView.setVisibility(View.VISIBLE);
							// On a non-success reply, the users field is shown as plain text. If
							// it is missing, the catch below hides the spinner.
							textView.setText(json.getString(ServiceManager.KEY_USERS));
						}
						// Hidden here after parsing succeeds, or in the catch below on a
						// JSONException.
						progress.setVisibility(View.GONE);
					}
					catch(JSONException e)
					{
						e.printStackTrace();
						progress.setVisibility(View.GONE);
					}
			}
		});
	}

	private void setUpActionBar()
	{
		LayoutInflater inflater  = LayoutInflater.from(this);
		View           titleView = inflater.inflate(R.layout.action_bar_view, null);
		TextView       title     = (TextView) titleView.findViewById(R.id.actionbar_text);
		title.setText(getString(R.string.title_activity_settings_blocked_users));
		titleView.findViewById(R.id.actionbar_image).setVisibility(View.INVISIBLE);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(titleView);
	}

	private class Listener implements BlockedUsersAdapter.DeleteListener
	{
		@Override
		public void onDelete(String message)
		{
			Utils.showTextCrouton(SettingsBlockedUsersActivity.this, message);
			// When the last row is deleted, the list is fetched again, so the screen shows what
			// the server now returns.
			if(adapter.getCount() == 0)
				initViews();
		}
	}

	/**
	 * This is assigned only in the fetch callback, together with the Listener that reads it, so
	 * deletions are only handled once the list has loaded.
	 */
	BlockedUsersAdapter adapter;

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_settings_blocked_users;
	}

	@Override
	protected boolean shouldShowAd() {return true;}
}
