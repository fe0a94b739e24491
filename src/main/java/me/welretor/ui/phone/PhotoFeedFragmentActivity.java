/*
 * Shows every image in the activity feed as a grid. The loader reads activity rows newest first,
 * and onLoadFinished parses each row into an ActivityFeedItem, adding one Photo per image to an
 * ArrayAdapter. The cursor is not kept after parsing. On first creation a sync of the feed is also
 * started through DDService, and later rows arrive through the loader.
 */
package me.welretor.ui.phone;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import me.welretor.R;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.v2.Image;
import me.welretor.cache.service.DDService;
import me.welretor.db.tables.ActivityTable;
import me.welretor.image.Utils;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.image.GalleryImageFragmentActivity;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.views.SquareImageView;

/**
 * Drawer screen with the photos posted in the activity feed, newest first, as a grid; a tap
 * opens the photo full screen.
 */
public class PhotoFeedFragmentActivity extends BaseNavigationDrawerFragmentActivity {

	@Override
	protected Fragment onCreatePane() {
		return new PhotoFeedFragment();
	}

	public static class PhotoFeedFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

		private ArrayAdapter<Photo> mAdapter;

		/**
		 * One grid cell. It keeps its feed item so the gallery can show who posted the image.
		 */
		private static class Photo {
			final String url;
			final ActivityFeedItem item;

			Photo(String url, ActivityFeedItem item) {
				this.url = url;
				this.item = item;
			}
		}

		@Override
		public int getViewIdToInflate() {
			return R.layout.photo_feed;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setFlockActionBarTitle(R.string.nav_photo_feed);
			// Resource id 0 is unused, because getView inflates its own cell layout.
			mAdapter = new ArrayAdapter<Photo>(getActivity(), 0) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// A recycled view is reused. Picasso drops the earlier request for the same
					// ImageView, so a fast scroll does not show the wrong image.
					SquareImageView imageView = convertView != null ? (SquareImageView) convertView
							: (SquareImageView) getActivity().getLayoutInflater().inflate(R.layout.photo_feed_item, parent, false);
					Picasso.with(getContext()).load(getItem(position).url).fit().centerCrop().into(imageView);
					return imageView;
				}
			};
			getAbsListView().setAdapter(mAdapter);
			setListShown(false);
			getLoaderManager().initLoader(0, null, this);
			// The sync runs only on first creation, not after a configuration change. The method
			// name and empty parameter list tell DDService which call to make.
			if (savedInstanceState == null) {
				Intent intent = new Intent(Intent.ACTION_SYNC, null, getActivity(), DDService.class);
				intent.putExtra("method_name", "getActivityFeedGroups");
				intent.putExtra("method_param", new ArrayList<Object>());
				getActivity().startService(intent);
			}
		}

		@Override
		public void onListItemClick(AbsListView listView, View v, int position, long id) {
			Photo photo = mAdapter.getItem(position);
			startActivity(GalleryImageFragmentActivity.createIntent(getActivity(), photo.url, photo.item));
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// "created DESC" puts the newest activity first, and images keep that order in the
			// grid.
			return new CursorLoader(getActivity(), ActivityTable.CONTENT_URI, UtilCursor.IActivityQuery.PROJECTION, null, null, "created DESC");
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			Gson gson = Utils.createGsonParser();
			// Automatic notification is switched off so that the clear and many adds cost one
			// refresh instead of one each.
			mAdapter.setNotifyOnChange(false);
			mAdapter.clear();
			// An empty cursor leaves an empty grid, which is still shown.
			if (cursor.moveToFirst()) {
				do {
					ActivityFeedItem item = new ActivityFeedItem(cursor, gson);
					// Items without images add nothing. An item with three images adds three cells
					// that share that item.
					if (item.getImages() != null) {
						for (Image image : item.getImages()) {
							mAdapter.add(new Photo(image.getUrl(), item));
						}
					}
				} while (cursor.moveToNext());
			}
			// ArrayAdapter's notifyDataSetChanged also turns automatic notification back on, so
			// the clear in onLoaderReset refreshes the grid by itself.
			mAdapter.notifyDataSetChanged();
			setListShown(true);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			mAdapter.clear();
		}
	}
}
