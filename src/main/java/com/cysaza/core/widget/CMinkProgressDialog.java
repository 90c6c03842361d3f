/*
 * Builds a cancelable, indeterminate progress dialog with the given title and message, and makes
 * the dialog its own key listener so onKey decides which key presses it consumes.
 */
package com.cysaza.core.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

public class CMinkProgressDialog extends ProgressDialog implements DialogInterface.OnKeyListener {
	
	public CMinkProgressDialog(Context context, String title, String msg) {
		super(context);
		setIndeterminate(true);
		setCancelable(true);
		setTitle(title);
		setMessage(msg);
		setOnKeyListener(this);
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
				// swallow the back key so the dialog stays open
				case KeyEvent.KEYCODE_BACK:
					return true;
			}
		}
		
		// Key-up events and all other keys are left to default handling.
		return false;
	}

}
