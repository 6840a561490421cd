/*
 * Shows a dialog that asks for a bookmark name, prefilled with the newspaper's name when one is
 * passed. On OK it stores the "url" extra under that name through BookmarkDb and confirms with a
 * toast. The activity only hosts the dialog, so any dismissal, whether OK, Cancel or back,
 * finishes it.
 */
package se.welriro.customtabs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import se.welriro.R;
import se.welriro.data.Newspaper;
import se.welriro.database.BookmarkDb;

/**
 * Asks for a bookmark's name over the browser and saves the page as a bookmark.
 */
public class AlertDialogActivity extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final String url = getIntent().getStringExtra("url");
		final Newspaper newspaper = (Newspaper) getIntent().getSerializableExtra("newspaper");

		final EditText nameEdit = new EditText(this);
		// Without a newspaper the field starts empty, and the bookmark stores only its name, URL
		// and date.
		if (newspaper != null) {
			nameEdit.setText(newspaper.getName());
		}

		new AlertDialog.Builder(this)
				.setTitle(R.string.bookmark_name)
				.setView(nameEdit)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int whichButton) {
						// Any name is accepted, including an empty one; the table only forbids a
						// null name.
						String name = nameEdit.getText().toString();
						BookmarkDb.createBookmark(AlertDialogActivity.this, name, url, newspaper);
						Toast.makeText(getApplicationContext(), name + " " + getString(R.string.bookmark_saved), Toast.LENGTH_SHORT).show();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(final DialogInterface dialog) {
						finish();
					}
				})
				.create().show();
	}
}
