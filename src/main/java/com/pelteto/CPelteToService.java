/*
 * Runs mail sync as an Android service. onCreate builds one sync frame for the service's lifetime.
 * Each start command spawns a thread that clears the queued units, adds a mail source for the
 * optional guid extra and runs a forced sync. Because forced syncs wait on the frame's lock,
 * several start commands run one after another rather than at once. onDestroy stops push through
 * the frame.
 */
package com.pelteto;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's service: creates the sync frame, and runs one mail sync on a worker thread for each
 * start command. The extra EXTRA_INCLUSIVE names the one mail whose detail the sync fetches.
 */
public class CPelteToService extends Service {

	/** SharedPreferences name of the settings */
	public static final String CONFIG = "pelteto";

	/** guid of the mail to fetch in detail */
	public static final String EXTRA_INCLUSIVE = "inclusive";

	protected CPelteToFrame m_Frame;

	@Override
	public void onCreate() {
		super.onCreate();
		m_Frame = new CPelteToFrame();
		m_Frame.Init(CONFIG, null, null, getApplicationContext());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent gives a null guid, so the sync fetches no single mail in detail.
		final String sInclusive = intent == null ? null : intent.getStringExtra(EXTRA_INCLUSIVE);
		// The work runs on its own thread because onStartCommand runs on the main thread, where
		// network I/O is not allowed.
		new Thread() {
			public void run() {
				m_Frame.ClearSync();
				m_Frame.AddSource("mail", sInclusive);
				// Forced, so this command waits behind any running sync instead of being skipped.
				m_Frame.Syncronize(true);
			}
		}.start();
		// START_NOT_STICKY: if the process is killed, the system does not restart the service for
		// this command.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		m_Frame.Destroy();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
