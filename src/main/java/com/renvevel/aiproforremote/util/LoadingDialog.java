/*
 * create builds a dialog without a title bar, using the dialog_loading layout, and takes its
 * message text and cancelability from the Builder. It stays cancelable unless setCancelable(false)
 * is called.
 */
package com.renvevel.aiproforremote.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.renvevel.aiproforremote.ait.R;

/** A modal spinner with a message, shown while a setting is sent to the camera. */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String message;
		private boolean cancelable = true;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public LoadingDialog create() {
			LoadingDialog dialog = new LoadingDialog(context);
			// This must come before setContentView, because Android requires window features to be
			// requested before content is added.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_loading);
			((TextView) dialog.findViewById(R.id.dialog_loading_message)).setText(message);
			dialog.setCancelable(cancelable);
			return dialog;
		}
	}
}
