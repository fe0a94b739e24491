/*
 * Shows a list of people in a dialog, each row with a circular picture and a name. Tapping a row
 * opens a profile screen for a user or an item details screen for a speaker. The data and the view
 * may arrive in either order: setDataList and onCreateView each call init only once the other has
 * supplied its part, so the adapter is attached as soon as both exist. setTitle likewise stores
 * the title for onCreateView and applies it at once if the dialog already exists.
 */
package me.welretor.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import me.welretor.R;
import me.welretor.ui.agenda.details.view.HorizontalPersonListView.Person;
import me.welretor.ui.agenda.details.view.HorizontalPersonListView.Person.PersonType;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang.StringUtils;

public class PeopleListDialog extends DialogFragment {
	private CircularImageListAdapter mAdapter;
	private ListView mList;
	private String mTitle;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		mList = (ListView) inflater.inflate(R.layout.people_list_dialog, container);
		// A null or blank title falls back to the generic people string.
		if (StringUtils.isNotBlank(mTitle)) {
			getDialog().setTitle(mTitle);
		} else {
			getDialog().setTitle(R.string.people);
		}

		setStyle(STYLE_NORMAL, R.style.v3_people_dialog_theme);

		if (mAdapter != null) {
			init();
		}

		return mList;
	}

	public void setDataList(final List<? extends Person> peopleList) {
		mAdapter = new CircularImageListAdapter(peopleList);
		if (mList != null) {
			init();
		}
	}

	public void setTitle(final String title) {
		mTitle = title;
		if (getDialog() != null) {
			getDialog().setTitle(mTitle);
		}
	}

	private void init() {
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// The tapped position is used directly as the index into the list given to
			// setDataList.
			public void onItemClick(final AdapterView parentView,
					final View childView, final int position, final long id) {

				// Get the Item
				final String modelId = mAdapter.getModelId(position);
				final PersonType personType = mAdapter
						.getPersonType(position);

				final Intent intent;
				switch (personType) {
				case USER:
					intent = ProfileDisplayFragmentActivity
							.createProfileActivityIntent(modelId,
									getActivity());
					break;
				case SPEAKER:
					intent = ItemDetailsFragmentActivity
							.createItemDetailsIntent(modelId,
									getActivity());
					break;
				// Any person type other than USER or SPEAKER logs an error and throws
				// IllegalArgumentException, so the list may only hold those two types.
				default:
					Log.e("DD",
							"HorizontalPersonListView hidden because of invalid PersonType");
					throw new IllegalArgumentException();
				}

				getActivity().startActivity(intent);
			}
		});
	}

	/**
	 * Adapts the list passed to setDataList without copying it. getItemId returns the position
	 * itself, and every getter indexes into that same list by position.
	 */
	private class CircularImageListAdapter extends BaseAdapter {
		protected List<? extends Person> people;

		public CircularImageListAdapter(final List<? extends Person> people) {
			this.people = people;
		}

		@Override
		public int getCount() {
			return this.people.size();
		}

		@Override
		public Object getItem(final int position) {
			return this.people.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			// A recycled row is reused as it is. Its picture and name are both overwritten below,
			// so nothing from the previous person remains.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.people_list_dialog_item, null);
			}

			final String imageUrl = getImageUrl(position);
			final String name = getName(position);

			CircularPersonView personImage = (CircularPersonView) convertView
					.findViewById(R.id.people_grid_dialog_item_picture);
			TextView personName = (TextView) convertView
					.findViewById(R.id.people_grid_dialog_item_name);
			
			personName.setText(name);

			personImage.setData(imageUrl, name);

			return convertView;
		}

		public String getName(final int position) {
			return this.people.get(position).getName();
		}

		public String getImageUrl(final int position) {
			return this.people.get(position).getImageUrl();
		}

		public String getModelId(final int position) {
			return this.people.get(position).getId();
		}

		public PersonType getPersonType(final int position) {
			return this.people.get(position).getPersonType();
		}
	}
}
