/*
 * Tests ProfileFillerActivity after a real sign-in to event 1. The tests cover saving the edited
 * fields to the server and the local user, enabling the continue button, and uploading a gallery
 * photo. Uploads are also tried against a server that refuses the connection, a file that is not
 * an image and a stream that fails to read. Every test starts from openProfile, which waits until
 * the form shows the server's profile of user 202; photos are picked through pickFromGallery.
 */
package me.welretor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;

import me.welretor.api.ServerApi;
import me.welretor.api.model.v2.User;
import me.welretor.api.services.ImageUploadService;

public class ProfileFillerActivityTest extends AppTestCase {

	private ProfileFillerActivity mProfile;

	@Before
	public void openProfile() throws Exception {
		signIn("ben@example.com", null, "1");
		String title = ServerApi.getUserById("202").getTitle();
		mProfile = Robolectric.buildActivity(ProfileFillerActivity.class).setup().get();
		// The title field filling in with the server's value shows that the profile has loaded.
		waitFor(() -> title.equals(field(R.id.profile_title_editText).getText().toString()));
	}

	@Test
	public void savesNamesTitleAndCompany() throws Exception {
		field(R.id.profile_first_name_editText).setText("Benjamin");
		field(R.id.profile_last_name_editText).setText("Carter-Lee");
		field(R.id.profile_title_editText).setText("Head of Product");
		field(R.id.profile_company_editText).setText("Northwind");
		mProfile.findViewById(R.id.profile_continueButton).performClick();
		waitFor(() -> mProfile.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(mProfile).getResultCode());
		User saved = ServerApi.getUserById("202");
		assertEquals("Benjamin Carter-Lee, Head of Product, Northwind",
				saved.getFirstName() + " " + saved.getLastName() + ", " + saved.getTitle() + ", " + saved.getCompany());
		assertEquals("Benjamin", StateManager.getUser(app()).getFirstName());
		String metrics = "";
		// The metrics written to the cache directory must include the escaped form
		// {\"newprofile\":\"false\"}, that is, JSON held as a string inside other JSON.
		for (File metric : new File(app().getCacheDir(), "Welretor").listFiles()) {
			metrics += new String(Files.readAllBytes(metric.toPath()), "UTF-8");
		}
		assertTrue(metrics.contains("{\\\"newprofile\\\":\\\"false\\\"}"));
	}

	@Test
	public void continueNeedsTheNamesAndTheRequiredTitle() {
		// A blank first name counts as missing. An empty company does not block continuing, but an
		// empty title does.
		field(R.id.profile_first_name_editText).setText(" ");
		assertFalse(mProfile.findViewById(R.id.profile_continueButton).isEnabled());
		field(R.id.profile_first_name_editText).setText("Ben");
		field(R.id.profile_company_editText).setText("");
		assertTrue(mProfile.findViewById(R.id.profile_continueButton).isEnabled());
		field(R.id.profile_title_editText).setText("");
		assertFalse(mProfile.findViewById(R.id.profile_continueButton).isEnabled());
		assertEquals("Company (optional)", field(R.id.profile_company_editText).getHint().toString());
	}

	@Test
	public void uploadsAPhotoFromTheGallery() throws Exception {
		pickFromGallery(Uri.fromFile(photo()));
		waitFor(() -> StateManager.getUser(app()).getImageUrl() != null);
		assertEquals(ServerApi.getUserById("202").getImageUrl(), StateManager.getUser(app()).getImageUrl());
	}

	@Test
	public void aPhotoThatDoesNotReachTheServerIsReportedAsNotUploaded() throws Exception {
		String server = System.getProperty("api_base_url");
		int deadPort;
		// The socket is bound and closed at once, leaving a port with no listener, so the upload's
		// connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			deadPort = socket.getLocalPort();
		}
		try {
			System.setProperty("api_base_url", "http://127.0.0.1:" + deadPort + "/");
			app().initialize();
			pickFromGallery(Uri.fromFile(photo()));
			settle();
			assertEquals("The photo could not be uploaded.", ShadowToast.getTextOfLatestToast());
		} finally {
			System.setProperty("api_base_url", server);
			// Restored in finally and reinitialised, because the server runs for the whole class
			// and later tests need the real address.
			app().initialize();
		}
	}

	/** The upload service handles the photos picked one after the other; a file that is no photo fails only itself. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPhotoAfterOneThatFailedIsUploadedAlone() throws Exception {
		// Native graphics make bitmaps really decode, so this text file fails as an image while
		// the generated JPEG succeeds.
		File notAPhoto = new File(app().getCacheDir(), "notes.jpg");
		Files.write(notAPhoto.toPath(), "not a photo".getBytes("UTF-8"));
		pickFromGallery(Uri.fromFile(notAPhoto));
		// Both start intents are taken from the queue before any settle, so the two uploads are
		// handed to one service instance in order.
		Intent first = shadowOf(app()).getNextStartedService();
		pickFromGallery(Uri.fromFile(photo()));
		Intent second = shadowOf(app()).getNextStartedService();
		ImageUploadService service = Robolectric.buildIntentService(ImageUploadService.class, first).create().handleIntent().get();
		settle();
		assertEquals("The photo could not be uploaded.", ShadowToast.getTextOfLatestToast());
		// The second intent goes to the same instance with start id 2, as the system would deliver
		// it to a running service.
		service.onStartCommand(second, 0, 2);
		waitFor(() -> StateManager.getUser(app()).getImageUrl() != null);
		assertEquals("Photo uploaded.", ShadowToast.getTextOfLatestToast());
	}

	/** A gallery photo that can't be read, such as one kept online while the phone is offline. */
	@Test
	public void anUnreadableGalleryPhotoIsReportedAsNotUploaded() {
		Uri online = Uri.parse("content://me.welretor.test.cloud/photo/1");
		// The registered stream throws on read, so opening the photo works but reading it fails.
		shadowOf(app().getContentResolver()).registerInputStream(online, new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("not on the phone");
			}
		});
		pickFromGallery(online);
		settle();
		assertEquals("The photo could not be uploaded", ShadowToast.getTextOfLatestToast());
	}

	private File photo() throws Exception {
		File photo = new File(app().getCacheDir(), "ben.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A blank 40 by 40 bitmap compressed as JPEG at quality 90; each call overwrites the
			// same file.
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return photo;
	}

	/** Taps the profile photo, chooses the gallery and picks the photo there. */
	private void pickFromGallery(Uri photo) {
		mProfile.findViewById(R.id.profile_image_imageView).performClick();
		// Item 1 is the dialog's second choice, the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult gallery = shadowOf(mProfile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// Delivers the picked Uri as the gallery's result, as if the user had chosen it.
		shadowOf(mProfile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(photo));
	}

	private EditText field(int id) {
		return (EditText) mProfile.findViewById(id);
	}
}
