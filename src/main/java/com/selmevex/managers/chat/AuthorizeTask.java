/*
 * Connects and logs in the shared XMPP connection in the background, keeping at most one pending
 * attempt in a static slot. execute() cancels any earlier attempt before starting a new one. The
 * slot is cleared when the task reports a result or an error, so isRunning() is true from start
 * until that outcome or a cancel. The login name is "tj-" plus the profile's user id, and the
 * password comes from the app settings.
 */
package com.selmevex.managers.chat;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selmevex.async.tasks.CallbackTask;
import com.selmevex.managers.ProfileManager;
import com.selmevex.models.AppSettingsModel;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/*************************************************************************************************
 * @class       AuthorizeTask
 * @description class/task for authorize connection with XMPP server for userProfile == tj-{current_user_id}
*************************************************************************************************/

final class AuthorizeTask extends CallbackTask<Boolean>
{
	private XMPPTCPConnection connection;
	/**
	 * Shared by all calls: set by execute, and cleared by cancelIfRunning, onResult and onError.
	 */
	private static          AuthorizeTask runningInstance;

	private AuthorizeTask(@NonNull XMPPTCPConnection connection, @Nullable Callback<Boolean> callback)
	{
		super(callback);
		this.connection = connection;
	}

	static void execute(@NonNull XMPPTCPConnection connection, @Nullable Callback<Boolean> callback)
	{
		cancelIfRunning();
		runningInstance = new AuthorizeTask(connection, callback);
		runningInstance.execute();
	}

	static void cancelIfRunning()
	{
		if (!isRunning())
			return;

		// Clearing the slot right after the cancel makes isRunning() false at once, so a following
		// connect() starts a fresh attempt.
		runningInstance.cancel(true);
		runningInstance = null;

	}

	static boolean isRunning()
	{
		return runningInstance != null;
	}

	/*************************************************************************************************
	 * BACKGROUND TASK
	*************************************************************************************************/

	@Override protected Boolean onExecute() throws Exception
	{
		ProfileManager profileManager = ProfileManager.get();
		AppSettingsModel settingsModel = profileManager.getAppSettings();

		// Without settings or a profile nothing is attempted, and the result only reflects the
		// connection's current state.
		if (settingsModel != null && profileManager.hasUserProfile())
		{
			// For user id 42 the login name is "tj-42", the same local part that jidFromUserId in
			// ChatManager builds.
			String userName = String.format("tj-%s", profileManager.getUserId());
			String userPassword  = profileManager.getAppSettings().getXmppass();
			connection.connect();
			connection.login(userName, userPassword);
		}

		// Equals isConnected && isAuthenticated, so it is true only when both hold.
		return !(!connection.isConnected() || !connection.isAuthenticated());
	}

	@Override protected void onResult(Boolean result)
	{
		super.onResult(result);
		runningInstance = null;
	}



	@Override protected void onError(Exception ex)
	{
		super.onError(ex);
		runningInstance = null;
	}



}
