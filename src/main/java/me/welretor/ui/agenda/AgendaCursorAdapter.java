/*
 * Binds agenda items to list rows, showing the title, the time or a description, the location,
 * colored side stripes and an add-to-My-Agenda button. The cursor-based newView and bindView hand
 * off to static versions so an Item can also be bound without a cursor. Tapping the button shows a
 * spinner and asks the server to create or delete a favorite, depending on UserContextCacheImpl.
 * On success the cache is updated, the icon is redrawn and, for items with timings,
 * AgendaAlarmService is started. On error the spinner is hidden again.
 */
package me.welretor.ui.agenda;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.regex.Pattern;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.action.ApiCaller;
import me.welretor.alarm.AgendaAlarmService;
import me.welretor.api.ServerApi;
import me.welretor.api.model.Admin;
import me.welretor.api.model.v2.Item;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils;

import org.apache.commons.lang.StringUtils;

public class AgendaCursorAdapter extends CursorAdapter {

	/**
	 * Non-greedy and case-insensitive, so each image tag is matched only up to its own closing
	 * ">": "a<IMG src=x>b" becomes "ab".
	 */
	private static final Pattern IMG_PATTERN = Pattern.compile("<img.*?>",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Kept so that newView and bindView inflate and bind with the adapter's own context rather
	 * than the one CursorAdapter passes in.
	 */
	private Context mContext;

	private Drawable mAddedDrawable, mAddDrawable;
	private boolean mShowAddToMyAgenda;

	/**
	 * Defaults to showing each item's favorite state, with the added icon tinted in the primary
	 * color.
	 */
	public AgendaCursorAdapter(Context context, Cursor c, int flags) {
		this(context, c, flags, true, UIUtils.colorImageDrawablesAndMutate(
				R.drawable.added_to_agenda, context,
				UIUtils.getPrimaryColor(context)));
	}

	public AgendaCursorAdapter(Context context, Cursor c, int flags,
			boolean showAddedToMyAgenda, Drawable addedDrawable) {
		super(context, c, flags);
		mContext = context;
		mShowAddToMyAgenda = showAddedToMyAgenda;
		int primaryColor = UIUtils.getPrimaryColor(mContext);
		mAddDrawable = UIUtils.colorImageDrawablesAndMutate(
				R.drawable.add_to_agenda, mContext, primaryColor);

		// A null addedDrawable falls back to the added_to_agenda icon tinted with the same primary
		// color as the add icon.
		if (addedDrawable != null) {
			mAddedDrawable = addedDrawable;
		} else {
			mAddedDrawable = UIUtils.colorImageDrawablesAndMutate(
					R.drawable.added_to_agenda, mContext, primaryColor);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return newView(mContext, parent);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Builds an Item from the cursor's current row and passes it to the static binder together
		// with the adapter's stored flag and drawables.
		Item item = new Item(cursor, true);
		bindView(mContext, view, item, mShowAddToMyAgenda, mAddDrawable,
				mAddedDrawable);
	}

	/**
	 * Use this method to create new views that match the desired layout.
	 * 
	 * @param context
	 * @param parent
	 * @return newly created view
	 */
	public static View newView(Context context, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(
				R.layout.agenda_list_item, parent, false);
	}

	/**
	 * Use this method to display an agenda item
	 * 
	 * @param context
	 * @param view
	 *            the list item for this item
	 * @param item
	 * @param addToMyAgenda
	 *            false if you always want to show the agenda item as added to
	 *            My Agenda, true if you want the item's favorite status to
	 *            determine agenda status
	 * @param addDrawable
	 *            the Drawable to display when the item is not in My Agenda
	 * @param addedDrawable
	 *            the Drawable to display when the item is added to My Agenda
	 */
	public static void bindView(final Context context, final View view, final Item item,
			final boolean addToMyAgenda, final Drawable addDrawable, final Drawable addedDrawable) {

		// The listener is replaced on every bind, so a recycled row opens the details of the item
		// it currently shows.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startItemOnClickActivity(item.getId(), context);
			}
		});

		TextView titleTextView = (TextView) view
				.findViewById(R.id.agenda_list_item_title_text);
		TextView timeTextView = (TextView) view
				.findViewById(R.id.agenda_list_item_time_text);
		TextView locationTextView = (TextView) view
				.findViewById(R.id.agenda_list_item_location_text);

		// Show/hide location label
		if (StringUtils.isBlank(item.getLocation())) {
			// A null, empty or whitespace-only location hides the label entirely.
			locationTextView.setVisibility(View.GONE);
		} else {
			locationTextView.setVisibility(View.VISIBLE);
			locationTextView.setText(item.getLocation());
		}

		Date endDate = item.getEndDate();
		Date startDate = item.getStartDate();
		titleTextView.setText(item.getName());
		timeTextView.setVisibility(View.VISIBLE);

		// Adjust start/end time text and color
		if (endDate != null && startDate != null) {
			// Whether the event is past is judged by the end date alone, so an event that has
			// started but not yet ended still shows its period in dark text.
			boolean isInPast = DateUtils.isInPast(endDate);
			if (!isInPast) {
				// Show start/end period if event has not passed
				timeTextView.setTextColor(context.getResources().getColor(
						R.color.dark_text_color));
				titleTextView.setTextColor(context.getResources().getColor(
						R.color.dark_text_color));

				final Admin eventConfig = CloudConfigFileManager.getEventConfig(context);
				// The period is formatted in the time zone from the event's cloud config.
				timeTextView.setText(DateUtils.getPeriod(startDate, endDate, eventConfig.getTimeZone()));

			} else {
				// Show end time if event has passed
				timeTextView.setText(DateUtils.getFriendlyTime(endDate));
				timeTextView.setTextColor(context.getResources().getColor(
						R.color.text_color));
				titleTextView.setTextColor(context.getResources().getColor(
						R.color.text_color));
			}
		} else if(item.getDescription() != null) {
			// Reached only when a date is missing: the time row then shows the description as
			// plain text, and it is hidden only when the description is null too.
			String description = item.getDescription();
			
			// Strip images before rendering the HTML description as text
			description = Html.fromHtml(IMG_PATTERN.matcher(description).replaceAll(""))
					.toString();
			timeTextView.setText(description);
		} else {
			timeTextView.setVisibility(View.GONE);
		}

		// Bind item colors
		String[] colors = StringUtils.split(item.getColors(), ",");
		// For colors "#FF0000,#00FF00", two stripes are added, each with height 0 and weight 1, so
		// they split the indicator's height evenly.
		final LinearLayout colorIndicator = (LinearLayout) view
				.findViewById(R.id.agenda_list_item_side_indicator);
		// Stripes from an earlier bind of this recycled row are cleared first.
		colorIndicator.removeAllViews();
		if (colors != null && colors.length > 0) {
			for (String color : colors) {
				// A value that Color.parseColor cannot read is dropped; the other colors still get
				// stripes.
				try {
					View colorView = new View(context);
					colorView.setBackgroundColor(Color.parseColor(color));
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
					colorIndicator.addView(colorView, params);
				} catch (Exception ex) {
				}
			}
		}

		// Show add button if my agenda is enabled and the user is not a guest
		ImageButton addToEvent = (ImageButton) view
				.findViewById(R.id.agenda_list_item_add_to_agenda_button);
		// The button is hidden and binding stops here when My Agenda is off (treated as off if
		// unset), the user is a guest, or USE_AGENDA_FOR_MYAGENDA is on; no click listener is
		// attached in that case.
		if (!CloudConfigFileManager.isSettingEnabled(context,
				CloudConfigSetting.ENABLE_MY_AGENDA, false) || StateManager.isGuestMode(context) 
				|| CloudConfigFileManager.isSettingEnabled(context, CloudConfigSetting.USE_AGENDA_FOR_MYAGENDA)) {
			addToEvent.setVisibility(View.GONE);
			return;
		}

		// Show action button and set its state
		toggleLoadingIcon(view, false);
		boolean isFavorite = UserContextCacheImpl.getInstance().isFavorite(
				item.getId());
		toggleAddToAgendaIcon(addToEvent, isFavorite, context, addToMyAgenda,
				addDrawable, addedDrawable);

		addToEvent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				toggleLoadingIcon(view, true);
				performScheduleAction(item, view, context, addToMyAgenda,
						addDrawable, addedDrawable);
			}
		});

	}

	private static void toggleLoadingIcon(View listItem,
			final boolean isLoading) {
		// Makes exactly one of the spinner and the add button visible in the row.
		View progressButton = listItem
				.findViewById(R.id.agenda_list_item_loading_button);
		View normalButton = listItem
				.findViewById(R.id.agenda_list_item_add_to_agenda_button);
		progressButton.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		normalButton.setVisibility(!isLoading ? View.VISIBLE : View.GONE);
	}

	private static void toggleAddToAgendaIcon(ImageButton imageButton,
			boolean isInMyAgenda, Context context, boolean addItemToMyAgenda,
			Drawable addToAgendaIcon, Drawable addedToMyAgendaIcon) {
		if (imageButton == null || context == null) {
			return;
		}
		// The add icon appears only when the item is not a favorite and addItemToMyAgenda is true;
		// with the flag false, every item shows as added.
		if (!isInMyAgenda && addItemToMyAgenda) {
			imageButton.setImageDrawable(addToAgendaIcon);
		} else {
			imageButton.setImageDrawable(addedToMyAgendaIcon);
		}
	}

	private static void startItemOnClickActivity(String itemId, Context context) {
		Intent intent = ItemDetailsFragmentActivity.createItemDetailsIntent(
				itemId, context);
		context.startActivity(intent);
	}

	// Call Api for Bookmarks

	private static void performScheduleAction(Item item, View view,
			Context context, boolean addItemToMyAgenda,
			Drawable addToAgendaIcon, Drawable addedToMyAgendaIcon) {
		// Reads the cache at click time, not at bind time, so the action follows the latest
		// favorite state.
		if (UserContextCacheImpl.getInstance().isFavorite(item.getId())) { // remove
			removeFromMySchedule(item, view, context, addItemToMyAgenda,
					addToAgendaIcon, addedToMyAgendaIcon);

		} else { // Add

			addToMySchedule(item, view, context, addItemToMyAgenda,
					addToAgendaIcon, addedToMyAgendaIcon);
		}
	}

	private static void addToMySchedule(final Item item, final View view,
			final Context context, final boolean addItemToMyAgenda,
			final Drawable addToAgendaIcon, final Drawable addedToMyAgendaIcon) {
		// The overrides split the work: callApi makes the server request, onCallback handles the
		// returned Item and onError handles a ResponseException.
		ApiCaller<Item> addFavoriteApiCaller = new ApiCaller<Item>(context,
				context.getString(R.string.create_favorite)) {

			@Override
			protected Item callApi(Object... args) throws ResponseException {
				String userId = StateManager.getUserId(context);
				String itemId = item.getId();
				return ServerApi.createFavorite(userId, itemId, null);
			}

			@Override
			protected void onCallback(Item result, Object... args) {
				// Stores the id of the Item returned by the server, then redraws the row from the
				// updated cache.
				UserContextCacheImpl.getInstance()
						.storeFavorite(result.getId());

				if (context != null) {
					updateActionView(item, view, context, addItemToMyAgenda,
							addToAgendaIcon, addedToMyAgendaIcon);
					// Only items with timings start AgendaAlarmService, with action CREATESINGLE
					// and the item under the "BUSINESS" extra.
					if (item.hasItemTimings()) {
						Intent intent = new Intent(context,
								AgendaAlarmService.class);
						intent.setAction("CREATESINGLE");
						intent.putExtra("BUSINESS", item);
						context.startService(intent);
					}

				}

			}

			@Override
			protected void onError(ResponseException e) {
				super.onError(e);
				// On failure the spinner is swapped back for the button; the icon keeps its old
				// state because the cache was not changed.
				toggleLoadingIcon(view, false);
			}

		};
		// callApi does not read these arguments and looks up the user and item ids again itself.
		addFavoriteApiCaller.doCall(StateManager.getUserId(context),
				item.getId());

	}

	private static void removeFromMySchedule(final Item item, final View view,
			final Context context, final boolean addItemToMyAgenda,
			final Drawable addToAgendaIcon, final Drawable addedToMyAgendaIcon) {
		ApiCaller<Item> deleteFavoriteApiCaller = new ApiCaller<Item>(context,
				context.getString(R.string.create_favorite)) {

			@Override
			protected Item callApi(Object... args) throws ResponseException {
				String userId = StateManager.getUserId(context);
				String itemId = item.getId();
				return ServerApi.deleteFavorite(userId, itemId, null);
			}

			@Override
			protected void onCallback(Item result, Object... args) {
				// Removes the favorite by the item's own id, then redraws the row from the cache.
				UserContextCacheImpl.getInstance().deleteFavorite(item.getId());

				updateActionView(item, view, context, addItemToMyAgenda,
						addToAgendaIcon, addedToMyAgendaIcon);
				// Timed items start AgendaAlarmService with action CANCELSINGLE and the item under
				// "BUSINESS", the counterpart of CREATESINGLE on add.
				if (item.hasItemTimings()) {
					Intent intent = new Intent(context,
							AgendaAlarmService.class);
					intent.setAction("CANCELSINGLE");
					intent.putExtra("BUSINESS", item);
					context.startService(intent);
				}
			}

			@Override
			protected void onError(ResponseException e) {
				super.onError(e);
				toggleLoadingIcon(view, false);
			}

		};
		deleteFavoriteApiCaller.doCall();
	}

	/**
	 * Public so a row can be redrawn from outside: it hides the spinner and sets the icon from the
	 * cache's current favorite state for this item.
	 */
	public static void updateActionView(Item item, View view, Context context,
			boolean addItemToMyAgenda, Drawable addToAgendaIcon,
			Drawable addedToMyAgendaIcon) {

		boolean isFavorite = UserContextCacheImpl.getInstance().isFavorite(
				item.getId());
		toggleLoadingIcon(view, false);
		toggleAddToAgendaIcon(
				(ImageButton) view
						.findViewById(R.id.agenda_list_item_add_to_agenda_button),
				isFavorite, context, addItemToMyAgenda, addToAgendaIcon,
				addedToMyAgendaIcon);
	}

}
