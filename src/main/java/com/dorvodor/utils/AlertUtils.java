/*
 * Static helpers that build and show AlertDialogs from string resource ids and pass button presses
 * on to the caller's callbacks. Text-input dialogs hand the field's text to a CallbackWithInput on
 * the positive button, confirm dialogs call a plain Callback, and the negative button calls the
 * cancel callback. Each method shows its dialog at once and returns, so results arrive only
 * through the callbacks.
 */
package com.dorvodor.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

public class AlertUtils {
	/**
	 * Receives the text entered in a dialog when its positive button is pressed.
	 */
	public interface CallbackWithInput<T> {
		void callback(T input);
	}
	
	public interface Callback {
		void callback();
	}

	/**
	 * Uses a plain EditText built in code, and an empty field still reaches the callback as an
	 * empty string. Neither callback is checked for null, so each must be set for its button.
	 */
	public static void askQuestion(Context context, int titleId, int questionId, 
			final CallbackWithInput<String> callback, int okTextId, 
			final Callback cancelCallback, int cancelTextId) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle(context.getString(titleId));
		alert.setMessage(questionId);

		// Set an EditText view to get user input 
		final EditText input = new EditText(context);
		alert.setView(input);

		alert.setPositiveButton(okTextId, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Editable value = input.getText();
				// Only a null Editable skips the callback.
				if (value != null) {
					String question = value.toString();
					callback.callback(question);
				}
			}
		});

		alert.setNegativeButton(cancelTextId, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				cancelCallback.callback();
			}
		});

		alert.show();
	}
	
	/**
	 * The layoutId layout must contain an EditText with id fieldId, or the cast and later calls
	 * fail. A non-null value is put in the field fully selected and focused, so typing replaces
	 * it.
	 */
	public static void askQuestion(Context context, int layoutId, int fieldId, int title, int message, String value, 
			final CallbackWithInput<String> callback, int okTextId, 
			final Callback cancelCallback, int cancelTextId) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle(context.getString(title));
		alert.setMessage(message);

		// Set an EditText view to get user input 
		final View textBox = View.inflate(context, layoutId, null);
		final EditText input = (EditText)textBox.findViewById(fieldId);
		if (value != null) {
			input.setText(value);
			input.selectAll();
			input.requestFocus();
		}
		alert.setView(textBox);

		alert.setPositiveButton(okTextId, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Editable editable = input.getText();
				if (editable != null) {
					String question = editable.toString();
					callback.callback(question);
				}
			}
		});

		alert.setNegativeButton(cancelTextId, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				cancelCallback.callback();
			}
		});

		alert.show();
	}
	
	/**
	 * Yes/no variant with no input: callback runs on the positive button and cancelCallback on the
	 * negative one.
	 */
	public static void askQuestion(Context context, int titleId, int questionId, 
			final Callback callback, int okTextId, 
			final Callback cancelCallback, int cancelTextId) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle(context.getString(titleId));
		alert.setMessage(questionId);

		alert.setPositiveButton(okTextId, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				callback.callback();
			}
		});

		alert.setNegativeButton(cancelTextId, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				cancelCallback.callback();
			}
		});

		alert.show();
	}
	
	/**
	 * Single-button message that runs callback when the button is pressed.
	 */
	public static void showMessage(Context context, int title, int id, final Callback callback, int okId) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle(context.getString(title));
		alert.setMessage(id);

		alert.setPositiveButton(okId, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				callback.callback();
			}
		});
		
		alert.show();
	}
	
	/**
	 * The empty listener only lets the button close the dialog, which AlertDialog does on any
	 * button press.
	 */
	public static void showMessage(Context context, int title, int id, int okId) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle(context.getString(title));
		alert.setMessage(id);

		alert.setPositiveButton(okId, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		
		alert.show();
	}
	
}
