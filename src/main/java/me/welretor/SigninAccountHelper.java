/*
 * Lists sign-in candidates. An AsyncTask collects the device accounts whose names are e-mail
 * addresses, reads the owner's contacts profile once, and pairs every address with that same
 * profile. The list reaches the listener in onPostExecute, so on the main thread, unless the
 * activity is finishing by then.
 */
package me.welretor;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import me.welretor.util.LogUtils;

/**
 * Reads the device's e-mail accounts and the owner's profile (names, title, company, photo) off the
 * main thread and hands them to the listener on it.
 */
public class SigninAccountHelper {
	private static final String TAG = LogUtils.getTag(SigninAccountHelper.class);

	public interface SigninAccountsListListener {
		void onAccountsRetrieved(List<SigninAccount> accounts);
	}

	public static void getUserAccounts(final FragmentActivity activity, final SigninAccountsListListener listener) {
		final ContentResolver resolver = activity.getContentResolver();
		final AccountManager accountManager = AccountManager.get(activity);
		new AsyncTask<Void, Void, List<SigninAccount>>() {
			@Override
			protected List<SigninAccount> doInBackground(Void... params) {
				// The LinkedHashSet drops an address held by several accounts while keeping the
				// order AccountManager returned.
				Set<String> emails = new LinkedHashSet<String>();
				try {
					for (Account account : accountManager.getAccounts()) {
						// Accounts whose names are not e-mail addresses are left out.
						if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
							emails.add(account.name);
						}
					}
				} catch (SecurityException e) {
					// Without account permission the set stays empty, the task still finishes, and
					// the listener gets an empty list.
					Log.w(TAG, "No access to the device's accounts", e);
				}
				String[] profile = readProfile(resolver);
				Uri photo = profile[4] == null ? null : Uri.parse(profile[4]);
				List<SigninAccount> accounts = new ArrayList<SigninAccount>();
				for (String email : emails) {
					accounts.add(new SigninAccount(email, profile[0], profile[1], profile[2], profile[3], photo));
				}
				return accounts;
			}

			@Override
			protected void onPostExecute(List<SigninAccount> accounts) {
				// Checked because the task can finish after the user has left the screen.
				if (!activity.isFinishing()) {
					listener.onAccountsRetrieved(accounts);
				}
			}
		}.execute();
	}

	/**
	 * First name, last name, title, company and photo uri of the device owner (each may be null).
	 */
	private static String[] readProfile(ContentResolver resolver) {
		String[] profile = new String[5];
		Cursor cursor = null;
		try {
			// Reads every data row of the device owner's profile contact; each row's MIMETYPE
			// tells which columns mean what.
			cursor = resolver.query(Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, ContactsContract.Contacts.Data.CONTENT_DIRECTORY),
					new String[] { ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1, ContactsContract.Data.DATA2,
							ContactsContract.Data.DATA3, ContactsContract.Data.DATA4, ContactsContract.Contacts.PHOTO_URI },
					null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				String mimeType = cursor.getString(0);
				// For a structured name, DATA2 is the given name and DATA3 the family name. For an
				// organization, DATA1 is the company and DATA4 the title. A later row of the same
				// kind overwrites an earlier one.
				if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
					profile[0] = cursor.getString(2);
					profile[1] = cursor.getString(3);
				} else if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
					profile[3] = cursor.getString(1);
					profile[2] = cursor.getString(4);
				}
				// The photo uri is a contact-level column repeated on every row, so the first
				// non-null value is kept.
				if (profile[4] == null) {
					profile[4] = cursor.getString(5);
				}
			}
		} catch (RuntimeException e) {
			Log.w(TAG, "No access to the owner's profile", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return profile;
	}
}
