package com.selsalin.nextbus.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.selsalin.nextbus.lib.R;

import java.net.UnknownHostException;

/**
 * setThrowable() must be called before the dialog is shown, because onCreateView() resolves
 * messageId as a string resource. A recreated dialog takes it from its saved state.
 */
public class ErrorMessageDialog extends DialogFragment {
	private int messageId = 0;

	public void setThrowable(Throwable e) {
		this.messageId = getErrorMessageResourceId(e);
	}

	/**
	 * UnknownHostException, thrown when a host name cannot be resolved, maps to the no-internet
	 * text. Any other throwable, including null, maps to the generic error.
	 */
	public static int getErrorMessageResourceId(Throwable e) {
		if (e instanceof UnknownHostException) {
			return R.string.errorNoInternet;
		}

		return R.string.error;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The title must be removed before the content view is added, so it is requested here.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	/**
	 * The dialog fragment's content view -- show a message of exception
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout to use as dialog or embedded fragment
		View rootView = inflater.inflate(R.layout.errorfragment, container,
				false);

		TextView msgView = rootView.findViewById(R.id.txtErrorMsg);
		if (savedInstanceState != null) {
			messageId = savedInstanceState.getInt("messageId", messageId);
		}
		msgView.setText(getResources().getString(messageId));

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("messageId", messageId);
	}
}
