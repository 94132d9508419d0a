/*
 * The Builder collects the texts, icon and listeners, and create inflates dialog_custom, fills it
 * and wires both buttons. Each string setter has an int overload that resolves a string resource
 * through the context. Unset values shape the layout: icon 0 hides the icon, and a button with
 * null text is hidden.
 */
package com.renvevel.aiproforremote.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevel.aiproforremote.ait.R;

/**
 * The app's dialog: an icon, a title, a message and up to two buttons. A button click hands the
 * dialog itself to its listener, then dismisses it.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		/**
		 * Drawable resource id; 0, the default, means the icon view is hidden.
		 */
		private int icon;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setTitle(int title) {
			// The resource is resolved now, when the setter is called, not later in create.
			return setTitle(context.getString(title));
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			return setMessage(context.getString(message));
		}

		public Builder setIcon(int icon) {
			this.icon = icon;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getString(text), listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(text), listener);
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// Requested before setContentView, because Android requires window features to be
			// requested before content is added.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_custom);
			ImageView iconView = (ImageView) dialog.findViewById(R.id.dialog_custom_icon);
			if (icon != 0) {
				iconView.setImageResource(icon);
			} else {
				iconView.setVisibility(View.GONE);
			}
			((TextView) dialog.findViewById(R.id.dialog_custom_title)).setText(title);
			((TextView) dialog.findViewById(R.id.dialog_custom_message)).setText(message);
			// Both buttons go through the same code; BUTTON_POSITIVE or BUTTON_NEGATIVE is passed
			// so one shared listener can tell them apart.
			setButton(dialog, (Button) dialog.findViewById(R.id.dialog_custom_positive), positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) dialog.findViewById(R.id.dialog_custom_negative), negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		private void setButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A button shows only when its text was set; a listener given with null text is never
			// called.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a null listener, the button only closes the dialog.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
					// Dismissal comes after the listener, so the listener still runs while the
					// dialog is open.
					dialog.dismiss();
				}
			});
		}
	}
}
