/*
 * Builds a no-connection alert with a retry and a back button, each reporting its choice to an
 * optional listener as an OADialogButton value. Both public builders share buildCommon; the second
 * also attaches a cancel listener before creating the dialog, so cancelling is reported apart from
 * the button listener.
 */
package com.lannotro.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lannotro.listener.OAGenericListener;
import com.lannotro.ui.OAUIEnums.OADialogButton;

public class OADialogIOFail {

	public static AlertDialog build(Context context, final OAGenericListener<OADialogButton> listener) {
		return buildCommon(context, listener).create();
	}
	
	public static AlertDialog build(Context context, final OAGenericListener<OADialogButton> listener, DialogInterface.OnCancelListener cancel_listener) {
		final AlertDialog.Builder alertDialogBuilder = buildCommon (context, listener);
		alertDialogBuilder.setOnCancelListener(cancel_listener);
		return alertDialogBuilder.create();
	}
	
	private static AlertDialog.Builder buildCommon (Context context, final OAGenericListener<OADialogButton> listener) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		alertDialogBuilder.setMessage("Aucune connexion internet !");
		alertDialogBuilder.setPositiveButton("R\u00e9essayer", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A null listener is allowed; the buttons then only dismiss the dialog.
				if (listener != null) {
					listener.callback(OADialogButton.Retry);
				}
			}
		});
		alertDialogBuilder.setNegativeButton("Retour", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.callback(OADialogButton.Back);
				}
			}
		});
		
		return alertDialogBuilder;
	}
}
