/*
 * A non-cancellable spinner dialog hosted in a DialogFragment. newInstance stores the title and
 * message in the arguments, onCreateDialog reads them back, and changeDialogMessage updates the
 * text while the dialog shows.
 */
package com.renvevel.aiproforremote.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.renvevel.aiproforremote.ait.R;

public class PromptDialogFragment extends DialogFragment
{
	ProgressDialog mProgressDialog;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Bundle bundle = getArguments();

		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		if (bundle != null) {
			mProgressDialog.setTitle(bundle.getString("Title"));
			mProgressDialog.setMessage(bundle.getString("Message"));
		}

		mProgressDialog.setIcon(R.drawable.ic_launcher);
		// Disable the back button
		mProgressDialog.setCancelable(false);

		mProgressDialog.setCanceledOnTouchOutside(false);

		return mProgressDialog;
	}

	/**
	 * The framework keeps the arguments, so a recreated fragment rebuilds the same title and
	 * message.
	 */
	public static PromptDialogFragment newInstance(String title, String message) {
		Bundle bundle = new Bundle();
		bundle.putString("Title", title);
		bundle.putString("Message", message);

		PromptDialogFragment fragment = new PromptDialogFragment();
		fragment.setArguments(bundle);

		return fragment;
	}

	/**
	 * mProgressDialog is only set in onCreateDialog, so a call before the dialog is created throws
	 * NullPointerException.
	 */
	public void changeDialogMessage(String message) throws NullPointerException
	{
		mProgressDialog.setMessage(message);
	}
}
