/*
 * Sends or receives a profile with a sync code, and the boolean "rfc" extra chooses the mode.
 * getLayoutId and onResume both read it straight from the extras bundle, so the launching Intent
 * must carry extras. In send mode onResume asks the server for a code and shows it in a dialog and
 * the text field. In receive mode the user types a code, the OK button sends it, and a reply whose
 * "code" is "true" closes this screen and brings MainActivity forward with the server's "msg".
 */
package com.selmevex.ui.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selmevex.R;
import com.selmevex.managers.ServiceManager;
import com.selmevex.managers.interfaces.ResponseHandlerInterface;
import com.selmevex.ui.activities.MainActivity;
import com.selmevex.ui.common.BaseActivity;
import com.selmevex.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsSendReceiveProfileActivity extends BaseActivity implements View.OnClickListener {
	
    /**
     * Used only in receive mode. It hides the image view and puts the given title into a custom
     * action bar view.
     */
    private void setUpActionBar(final int title) {

        LayoutInflater inflator = LayoutInflater.from(this);
        final View view = inflator.inflate(R.layout.action_bar_view, null);

        TextView heading = (TextView) view.findViewById(R.id.actionbar_text);
        heading.setText(getString(title));

        final View ivOption = view.findViewById(R.id.actionbar_image);
        ivOption.setVisibility(View.INVISIBLE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(view);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getSupportActionBar().setIcon(R.drawable.ic_launcher);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		// onResume runs every time the screen comes back, so in send mode it finds the views again
		// and requests a fresh sync code each time.
		boolean rfc = getIntent ().getExtras ().getBoolean( "rfc", false);
		if ( rfc )
		{
			// We are going to send.
			initSendView ();
			
			imageSend.setImageResource( R.drawable.sync_send_prof );
			
			// Display a progress until code has been retrieved from the back-end.
			progress.setVisibility( View.VISIBLE );
			
			ServiceManager.get ().getSyncCode (new ResponseHandlerInterface<String>() {
				@Override
				public void onComplete(Boolean successful, String response)
				{
					// The progress bar is hidden before any parsing, so it goes away on both
					// success and failure.
					progress.setVisibility( View.GONE );
					
					if (successful) {
						try
						{
							// The response must be JSON with "code" and "msg". A missing key is
							// logged, and the user sees an error message.
							JSONObject object = new JSONObject (response);
							String cod = object.getString("code");
							String msg = object.getString("msg");
							
							// The server's message appears in a dialog, and the code goes into the
							// text field.
							showSyncDialog(msg);
							edit.setText(cod);
						} catch( JSONException e ){
							e.printStackTrace();
							Utils.showTextCrouton(SettingsSendReceiveProfileActivity.this, getString(R.string.check_internet_connection));
						}
					} else {
						Utils.showTextCrouton(SettingsSendReceiveProfileActivity.this, getString(R.string.check_internet_connection));
					}
				}
			});
	
		} else {
			// We are going to receive. Set up top bar.
			setUpActionBar (R.string.title_activity_recieve_profile);
			
			initReceiveView ();
			
			imageSend.setImageResource( R.drawable.sync_receive_profile );
		}
	}


    @Override
	protected int getLayoutId()
	{
		// This has to agree with onResume, since only the receive layout contains the sendOk
		// button.
		boolean rfc = getIntent().getExtras().getBoolean("rfc", false);
		return rfc ? R.layout.activity_send_profile : R.layout.activity_recieve_profile;
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
    	if (item.getItemId() == android.R.id.home)
			finish();
		
		return super.onOptionsItemSelected(item);
	}
    
    /**
     * All three are null until initView runs in onResume.
     */
    private ImageView imageSend;
	private EditText edit;
	private ProgressBar progress;
	
	private void initSendView() {
		initView();
	}

	
	
	private void initView( )
	{
		// Both layouts have to provide these ids.
		imageSend = (ImageView) findViewById( R.id.sed_prof_ic );
		edit      = (EditText)  findViewById( R.id.sendEdit );
		progress  = (ProgressBar) findViewById( R.id.syncProgress );
		
		edit.setOnEditorActionListener( new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent e) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					hideKeyboard(edit);
				}
				
				// Returning false lets the default handling of the editor action run as well.
				return false;
			}
		});

	}
	
	private void initReceiveView()
	{
		initView();
		
		// Only receive mode gets a click listener.
		findViewById(R.id.sendOk).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		// With an empty field the sync_toast hint is shown and no request is sent.
		if (!TextUtils.isEmpty(edit.getText().toString()))
		{
			progress.setVisibility( View.VISIBLE );
			
			ServiceManager.get().syncProfileWithCode(edit.getText().toString(), new ResponseHandlerInterface<String>() {
				@Override
				public void onComplete(Boolean successful, String response)
				{
					progress.setVisibility( View.GONE );
					
					if (successful) {
						try
						{
							JSONObject object = new JSONObject (response);
							String msg = object.getString("msg");
							
							String res = object.getString( "code" );
							// Compared with "true" ignoring case. Any other value leaves the
							// screen as it is, with the progress bar hidden.
							if ( "true".equalsIgnoreCase( res ) )
							{
								finish ();
	
								Intent intent = new Intent(getApplicationContext(), MainActivity.class);
								// CLEAR_TOP brings an existing MainActivity forward by closing
								// activities above it, and the message goes along as the "msg"
								// extra.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								intent.putExtra( "msg", msg );
								startActivity(intent);
							}
						} catch( JSONException e ){
							e.printStackTrace();
							Utils.showTextCrouton(SettingsSendReceiveProfileActivity.this, getString(R.string.check_internet_connection));
						}
					} else {
						Utils.showTextCrouton(SettingsSendReceiveProfileActivity.this, getString(R.string.check_internet_connection));
					}
				}
			});
		} else
			showSyncDialog(getString(R.string.sync_toast));
	}
	
	private void showSyncDialog(String code)
	{
        // Replies that arrive after the screen started finishing show no dialog.
        if(isFinishing())
            return;

		new MaterialDialog.Builder(this)
				.content(code)
				.positiveText(R.string.ok)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						dialog.dismiss();
					}
				})
				.show();

	}

    @Override
    protected boolean shouldShowAd() {
        // Returning true asks BaseActivity to show an ad here as well.
        return true;
    }
}
