/*
 * An end-to-end check of opening a post's photo. A check-in expecting one image is created, and a
 * 40x30 JPEG is uploaded for it. The feed is opened, the post's image is tapped, and the started
 * intent is used to build the gallery activity. Native graphics mode gives real bitmap encoding
 * and decoding, so the upload holds actual JPEG data and the viewer can decode it.
 */
package me.welretor.ui.image;

import static me.welretor.ui.ActivityFeedFragmentActivityTest.texts;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

import me.welretor.AppTestCase;
import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.api.model.v2.requests.CheckinPost;
import me.welretor.ui.ActivityFeedFragmentActivity;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryImageFragmentTest extends AppTestCase {

	@Test
	public void aPostsPhotoOpensFullScreenFromTheFeed() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
		CheckinPost post = new CheckinPost();
		post.setNotes("The stage");
		// The post declares one image before it is sent; the upload then attaches the bytes to the
		// id the server returned.
		post.setExpectedImageCount(1);
		String id = ServerApi.checkin(post).getValue().getId();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		ServerApi.uploadImage(id, jpeg.toByteArray(), null);

		Activity main = Robolectric.buildActivity(ActivityFeedFragmentActivity.class).setup().get();
		waitFor(() -> texts(main.findViewById(android.R.id.list)).contains("The stage"));
		main.findViewById(R.id.checkin_info_image).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		Activity viewer = Robolectric.buildActivity(GalleryImageFragmentActivity.class, intent).setup().get();
		// The progress bar hides when loading ends, after which the image view must hold a
		// drawable.
		waitFor(() -> !viewer.findViewById(R.id.gallery_progress_bar).isShown());
		assertNotNull(((ImageView) viewer.findViewById(R.id.gallery_image_view)).getDrawable());
		String overlay = texts(viewer.findViewById(R.id.gallery_image_bottom_overlay));
		// The overlay text must start with the author's name line and contain the post's note.
		assertTrue(overlay, overlay.startsWith("Anna Berg\n") && overlay.contains("The stage"));
	}
}
