/*
 * Subclasses receive the entry by overriding onTextCollected, which does nothing here; cancel
 * closes the dialog without calling it.
 */
package me.welretor.action;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Asks for a line of text in a dialog and hands it to onTextCollected when confirmed. show needs an
 * Activity context.
 */
public class TextCollector {

	private final Context mContext;

	public TextCollector(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void show(int titleRes, int doneRes, int cancelRes) {
		// A new field is created for each show, so each dialog opens empty.
		final EditText input = new EditText(mContext);
		new AlertDialog.Builder(mContext)
				.setTitle(titleRes)
				.setView(input)
				.setPositiveButton(doneRes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Passes the text as typed, possibly empty; nothing is trimmed or checked.
						onTextCollected(input.getText().toString());
					}
				})
				.setNegativeButton(cancelRes, null)
				.show();
	}

	protected void onTextCollected(String text) {
	}
}
