/*
 * Replaces the WebView's default JavaScript alert, confirm and prompt boxes with AlertDialogs
 * titled with the SDK hint string; every other callback defers to the base WebChromeClient. Each
 * of the three handlers first checks that the view sits in a running activity. If it does not, the
 * handler cancels the JavaScript result and returns true, so WebView shows nothing of its own.
 * Returning true tells WebView that the handler settles the result, so each path ends in confirm
 * or cancel to let the page's script continue.
 */
package com.q1.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import com.q1.sdk.core.Logger;
import com.q1.sdk.core.ResourceUtil;

public class JsDialogChromeClient extends WebChromeClient {

	// onCloseWindow exit window
	@Override
	public void onCloseWindow(WebView window) {
		super.onCloseWindow(window);
	}

	// onCreateWindow trigered new window creation
	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog,
			boolean isUserGesture, Message resultMsg) {
		return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
	}

	// onJsAlert
	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		if (isContextGone(view)) {
			result.cancel();
			return true;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		// set title
		builder.setTitle(ResourceUtil.getStringId("Q1_Hint"))
				.setMessage(message)
				.setPositiveButton(
						android.R.string.ok,
						new AlertDialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
		// key event
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				Logger.debug("onJsAlert", "keyCode==" + keyCode + "event=" + event);
				// Returning true for every key consumes it, so neither BACK nor any other key
				// reaches the alert. Only the OK button closes it.
				return true;
			}
		});
		// disable BACK key
		builder.setCancelable(false);
		builder.create().show();
		// The result is confirmed as soon as the dialog is shown, so the script resumes without
		// waiting for OK; the OK button only closes the dialog.
		result.confirm();
		return true;
	}

	// onJsBeforeUnload
	@Override
	public boolean onJsBeforeUnload(WebView view, String url, String message,
			JsResult result) {
		return super.onJsBeforeUnload(view, url, message, result);
	}

	// onJsConfirm
	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			final JsResult result) {
		if (isContextGone(view)) {
			result.cancel();
			return true;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder.setTitle(ResourceUtil.getStringId("Q1_Hint"))// title
				.setMessage(message)// message
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.cancel();
							}
						});

		// A dialog that closes without either button being pressed still settles the result as
		// cancelled.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				result.cancel();
			}
		});
		// key event
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				Logger.debug("onJsConfirm", "keyCode==" + keyCode + "event=" + event);
				// Every key, BACK included, is consumed, so the keyboard cannot close the dialog
				// or pick a button.
				return true;
			}
		});
		builder.create().show();
		return true;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, final JsPromptResult result) {
		if (isContextGone(view)) {
			result.cancel();
			return true;
		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext());
		dialog.setTitle(ResourceUtil.getStringId("Q1_Hint"));

		// A single-line field pre-filled with the script's default value. Its text when OK is
		// pressed is what confirm hands back to the script.
		final EditText input = new EditText(view.getContext());
		input.setSingleLine();

		input.setText(defaultValue);
		dialog.setView(input)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								result.confirm(input.getText().toString());
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								result.cancel();
							}
						});
		// A prompt dismissed without a button, by a touch outside it, is settled as cancelled.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				result.cancel();
			}
		});
		// key event: BACK is consumed; other keys reach the input field.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				Logger.debug("onJsPrompt", "keyCode==" + keyCode + "event=" + event);
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
		dialog.create().show();
		return true;
	}

	// onProgressChanged
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
	}

	// onReceivedIcon get the favicon of webpage
	@Override
	public void onReceivedIcon(WebView view, Bitmap icon) {
		super.onReceivedIcon(view, icon);
	}

	// onReceivedTitle get the title of webpage
	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
	}

	@Override
	public void onRequestFocus(WebView view) {
		super.onRequestFocus(view);
	}

	// true when the view is not hosted by a running activity
	private boolean isContextGone(View view) {
		Context context = view.getContext();
		// Starts as gone, so any context that is not an Activity, such as an application context,
		// counts as gone. Only an Activity that is not finishing counts as alive.
		boolean dead = true;
		if (context instanceof Activity) {
			dead = ((Activity) context).isFinishing();
		}
		return dead;
	}
}
