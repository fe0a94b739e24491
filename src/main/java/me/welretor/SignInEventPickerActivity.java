/*
 * Lists the events the user can join and switches the app to the one picked. onCreate stops the
 * beacon service, cancels agenda alarms and fetches the event list, which is split into upcoming
 * and past sections for the list adapter. A pick runs a chain of server calls: selectEvent, then
 * linkUser, then getUserSettings, then downloadConfig, each step started from the previous one's
 * callback. A successful config download reaches fetchDataDump, which loads the event and user
 * dumps one after the other, re-creates alarms, may restart beacons and finishes with RESULT_OK.
 * The activity and the application share state through StateManager, EventConfigManager and the
 * application instance.
 */
package me.welretor;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.welretor.action.ApiCaller;
import me.welretor.alarm.AgendaAlarmService;
import me.welretor.analytics.DDTracker;
import me.welretor.api.ServerApi;
import me.welretor.api.model.Admin;
import me.welretor.api.model.CurrentUserSettings;
import me.welretor.api.model.v2.User;
import me.welretor.api.model.v2.services.DataDumpFetcher;
import me.welretor.api.model.v2.services.UserDumpFetcher;
import me.welretor.api.model.v2.services.UsersInAppFetcher;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.gcm.GcmUtils;
import me.welretor.ibeacon.BeaconService;
import me.welretor.image.Utils;
import me.welretor.provider.DDProvider;
import me.welretor.ui.SyncStatusUpdaterFragment;
import me.welretor.ui.dialog.LogoutAlertDialog;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.ConfigAndAssetsDownloader;
import me.welretor.util.DateUtils;

import org.apache.commons.lang.StringUtils;

/**
 * Also acts as the config download listener, so the final data fetch starts from
 * onConfigDownloadSuccess rather than from the selection chain.
 */
public class SignInEventPickerActivity extends FragmentActivity implements
		ConfigAndAssetsDownloader.ConfigAndAssetsDownloadListener {
	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
	/**
	 * Intent extra read in onCreate; when true the up button is hidden, a single event is not
	 * auto-selected and leaving the screen uses a slide animation.
	 */
	public static final String FROM_MAIN_ACTIVITY_KEY = "frommainactivity";
	private TextView mSignedInAsTextView;
	private ListView mEventsList;

	/**
	 * Event config as it was when the screen opened; used only to mark its row and not updated
	 * when another event is picked.
	 */
	private Admin mCurrentlySelectedEvent;

	private GoogleCloudMessaging gcm;

	/**
	 * Filled by registerForPushNotification; an empty value makes it start a background
	 * registration.
	 */
	private String mPushRegistrationId;

	private String mUsername;

	private boolean mFromMainActivity = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signin_event_picker);
		if (getIntent().getExtras() != null) {
			// The extra defaults to false, so an intent without it behaves as a normal opening.
			mFromMainActivity = getIntent().getExtras().getBoolean(
					FROM_MAIN_ACTIVITY_KEY, false);
		}

		// Beacons are only started again after a new event's data has fully loaded, and only if
		// the checks in fetchDataDump pass.
		this.stopService(new Intent(this, BeaconService.class));// disable beacon
																// service before switching events
		getActionBar().setTitle(R.string.choose_event);
		// Up navigation is offered only when this screen was not reached from the main activity.
		getActionBar().setDisplayHomeAsUpEnabled(!mFromMainActivity);
		getActionBar().setHomeButtonEnabled(!mFromMainActivity);
		mUsername = StateManager.getUsername(this);
		mSignedInAsTextView = (TextView) findViewById(R.id.signin_signed_in_as);
		mEventsList = (ListView) findViewById(R.id.signin_event_list);
		// Guest mode shows a fixed label instead of the stored username.
		if (StateManager.isGuestMode(this)) {
			mSignedInAsTextView.setText(getString(R.string.signed_in_as_a_guest));
		} else {
			mSignedInAsTextView.setText(getString(R.string.signed_in_as, mUsername));
		}

		mCurrentlySelectedEvent = EventConfigManager.getInstance(this).getEventConfig();

		// Cancel the agenda alarms
		Intent agendaAlarmService = new Intent(getApplicationContext(), AgendaAlarmService.class);
		// The "CANCEL" action clears alarms for the old event; the "CREATE" action is sent only
		// after the new event's favourites are stored.
		agendaAlarmService.setAction("CANCEL");
		getApplicationContext().startService(agendaAlarmService);

		getEvents();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// The logout item appears only once the user context cache is initialized, so a first-time
		// picker shows no menu.
		if (UserContextCacheImpl.getInstance().isInitialized()) {
			inflater.inflate(R.menu.logout_menu, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// This ID represents the Home or Up button
			goBack();
		} else if (item.getItemId() == R.id.menu_logout) {
			// Each tracked action carries the shared "view" entry from makeActionMetadataMap.
			HashMap<String, String> metadataMap = makeActionMetadataMap();
			DDTracker.getInstance().trackActionWithMetadata("logoutbutton", null, metadataMap);
			new LogoutAlertDialog(this).show();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// goBack sets RESULT_CANCELED and finishes before the default back handling runs.
		goBack();
		super.onBackPressed();
	}

	private void goBack() {
		setResult(RESULT_CANCELED);
		finish();

		if (mFromMainActivity) {
			// The slide animation runs only after finish, matching the case where this screen was
			// opened from the main activity.
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		}
	}

	private void getEvents() {
		// ApiCaller runs callApi and passes its result to onCallback, showing the given title and
		// progress text; a null result leaves the list hidden.
		ApiCaller<List<Admin>> apiCaller = new ApiCaller<List<Admin>>(this, getString(R.string.event_list),
				R.string.fetching_events_) {

			@Override
			protected List<Admin> callApi(Object... parameterList) throws ResponseException {
				return ServerApi.listApplicationsV2();
			}

			@Override
			protected void onCallback(List<Admin> result, Object... parameterList) {
				if (result != null) {
					// Sorting before the split keeps both sublists in start-date order, as the
					// adapter expects.
					Admin.sortEventsByStartDate(result);
					List<Admin> upcomingEvents = new ArrayList<Admin>();
					List<Admin> pastEvents = new ArrayList<Admin>();

					for (Admin event : result) {
						// See if event ends in past or future, then add to that list
						Date endDate = event.getEndDate();

						// Move endDate one day later
						if (endDate != null) {
							// One day is added so an event stays upcoming for 24 hours after its
							// stored end date; an event with a null end date always counts as
							// upcoming.
							Calendar endCal = Calendar.getInstance();
							endCal.setTime(endDate);
							endCal.add(Calendar.DATE, 1);
							endDate = endCal.getTime();
						}

						// Add events that have passed to past list, but add to upcoming otherwise
						if (endDate != null && DateUtils.isInPast(endDate)) {
							pastEvents.add(event);
						} else {
							upcomingEvents.add(event);
						}
					}

					// Create event list with past events at bottom
					EventListAdapter adapter = new EventListAdapter(SignInEventPickerActivity.this,
																		upcomingEvents, pastEvents);
					mEventsList.setAdapter(adapter);
					mEventsList.setVisibility(View.VISIBLE);
					// With exactly one event and no main-activity origin, the event is picked
					// without a tap, which starts the whole linking chain at once.
					if (result.size() == 1 && !mFromMainActivity) {
						selectEvent(result.get(0));
					}
				}
			}
		};

		apiCaller.doCall();
	}

	/**
	 * Flattens headers and events into one list of mixed types; count and views come from
	 * mObjects, while ArrayAdapter's own item list is left empty.
	 */
	private class EventListAdapter extends ArrayAdapter<Admin> {
		private static final int VIEW_TYPE_HEADER = 0;
		private static final int VIEW_TYPE_EVENT = 1;

		private Context mContext;
		/**
		 * Holds header strings and Admin events in display order; the type of each entry decides
		 * how its row is drawn.
		 */
		private List<Object> mObjects;

		/**
		 * Creates a new EventListAdapter which manages an upcoming and past event
		 * list.
		 *
		 * @param context The context for use in creating views
		 * @param upcomingEvents Upcoming events sorted by begin date ascending
		 * @param pastEvents Past events sorted by begin date ascending
		 */
		public EventListAdapter(Context context, List<Admin> upcomingEvents, List<Admin> pastEvents) {
			super(context, 0);
			mContext = context;
			mObjects = new ArrayList<Object>();
			createEventList(upcomingEvents, pastEvents);
		}

		/**
		 * With two upcoming events and one past event this builds ["upcoming header", A, B, "",
		 * "past header", C], six rows; the empty string is a spacer drawn as a header and is added
		 * only after a non-empty upcoming section.
		 */
		private void createEventList(List<Admin> upcomingEvents, List<Admin> pastEvents) {
			// Create event list with all upcoming events at top and past at bottom
			if (upcomingEvents != null && upcomingEvents.size() > 0) {
				String upcomingHeader = getContext().getString(R.string.upcoming_events);
				mObjects.add(upcomingHeader);
				mObjects.addAll(upcomingEvents);
				mObjects.add("");
			}

			// Now add past events
			if (pastEvents != null && pastEvents.size() > 0) {
				String pastHeader = getContext().getString(R.string.past_events);
				mObjects.add(pastHeader);
				mObjects.addAll(pastEvents);
			}
		}

		@Override
		public int getCount() {
			return mObjects.size();
		}

		@Override
		public int getViewTypeCount() {
			// Must match the two constants, since the ListView recycles convertView only among
			// rows of the same type.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			Object obj = mObjects.get(position);
			// Any String, including the empty spacer, is treated as a header.
			return (obj instanceof String)? VIEW_TYPE_HEADER : VIEW_TYPE_EVENT;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return (getItemViewType(position) == VIEW_TYPE_HEADER)?
					getHeaderView(position, convertView) : getEventView(position, convertView);
		}

		private View getHeaderView(int position, View convertView) {
			View view = convertView;

			// A recycled view is reused only when it is non-null; thanks to the view types it is
			// always a header view here.
			if (view == null) {
				view = LayoutInflater.from(mContext)
						.inflate(R.layout.signin_event_list_header, null);
			}

			String headerText = (String) mObjects.get(position);
			((TextView) view).setText(headerText);
			// Consume touch events so the header view is not clickable
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			return view;
		}

		private View getEventView(final int position, View convertView) {
			View view = convertView;

			if (view == null) {
				view = LayoutInflater.from(mContext)
						.inflate(R.layout.signin_event_listitem, null);
			}

			// The first event under a header gets the top-border background and later ones the
			// middle-bottom one; the position check keeps position - 1 in range.
			if (position != 0 && getItemViewType(position - 1) != VIEW_TYPE_HEADER) {
				view.setBackgroundResource(R.drawable.v3_button_with_border_middle_bottom);
			} else {
				view.setBackgroundResource(R.drawable.v3_button_with_border_top);
			}

			final Admin event = (Admin) mObjects.get(position);
			View colorSelector = view.findViewById(R.id.signin_current_event_indicator_view);
			// Events are matched by id, so the marker needs a non-null id on every listed event.
			if (mCurrentlySelectedEvent != null && event.getId().equals(mCurrentlySelectedEvent.getId())) {
				colorSelector.setVisibility(View.VISIBLE);
				colorSelector.setBackgroundColor(UIUtils.getPrimaryColor(mContext));
			} else {
				colorSelector.setVisibility(View.INVISIBLE);
			}

			TextView eventName = (TextView) view.findViewById(R.id.signin_event_name);
			eventName.setText(event.getName());
			TextView eventTime = (TextView) view.findViewById(R.id.signin_event_time);
			// A period is shown only when both dates exist; otherwise the text is cleared so a
			// recycled row shows no stale date.
			if (event.getStartDate() != null && event.getEndDate() != null) {
				String eventDateTime = DateUtils.getEventPeriod(event.getStartDate(), event.getEndDate());
				eventTime.setText(eventDateTime);
			} else {
				eventTime.setText("");
			}
			TextView eventDescription = (TextView) view.findViewById(R.id.signin_event_location);
			eventDescription.setText(event.getDescription());

			ImageView eventImage = (ImageView) view.findViewById(R.id.signin_event_image);
			// A missing or failing icon falls back to the app icon; fit scales the image to the
			// view's measured size.
			Picasso.with(getApplicationContext())
				.load(event.getIcon())
				.error(R.drawable.icon)
				.fit()
				.centerInside()
				.into(eventImage);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HashMap<String, String> metadataMaps = makeActionMetadataMap();
					// The index counts header rows too, so the first upcoming event reports 1.
					metadataMaps.put("rowindex", ""+position);

					String eventtime = "upcoming"; // default value
					// Uses the raw end date without the extra day used when sorting, so an event
					// in its grace day is listed as upcoming but tracked as "past".
					if (event.getEndDate() != null && DateUtils.isInPast(event.getEndDate())) {
						eventtime = "past";
					}
					metadataMaps.put("eventtime", eventtime);
					DDTracker.getInstance().trackActionWithMetadata("eventselectbutton", null, metadataMaps);
					selectEvent(event);
				}
			});
			return view;
		}
	}

	private void selectEvent(final Admin event) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications from the old event are cleared before switching.
		notificationManager.cancelAll(); // Removes all active notifications

		// Stop agenda alarms to remove any alarm notifications
		Intent agendaAlarmService = new Intent(this, AgendaAlarmService.class);
		agendaAlarmService.setAction("CANCEL");
		startService(agendaAlarmService);

		Admin currentEvent = EventConfigManager.getInstance(this).getEventConfig();
		// Both branches delete updater rows and link the user; the only difference is that an
		// existing event with a non-blank id ends the analytics session first.
		if (currentEvent != null && !StringUtils.isBlank(currentEvent.getId())) {
			// Switching from a current event: remove any updaters before linking to the other event
			getContentResolver().delete(DDProvider.EventUpdater.CONTENT_URI, null, null);

			endSession(); // end session before switching to new event
			// The listener starts a new analytics session once getUserSettings reaches
			// downloadConfig.
			linkUser(event, new ApiCallerListener() {
				@Override
				public void onSuccess() {
					startSession();
				}
			});
		} else {
            getContentResolver().delete(DDProvider.EventUpdater.CONTENT_URI, null, null);
			// No current event, link the user to the new event
			linkUser(event, new ApiCallerListener() {
				@Override
				public void onSuccess() {
					startSession();
				}
			});
		}
	}

	private void linkUser(final Admin event, final ApiCallerListener listener) {
		ApiCaller<List<User>> linkUserCall = new ApiCaller<List<User>>(
				this, getString(R.string.event), R.string.selecting_event_) {

			@Override
			protected List<User> callApi(Object... parameterList) throws ResponseException {
				// Links the signed-in user to the chosen event by its id.
				return ServerApi.linkUser(event.getId());
			}

			@Override
			protected void onCallback(List<User> result, Object... parameterList) {
				// A reply without a user links nothing: it is shown as an error and another event
				// can be picked.
				if (result == null || result.isEmpty()) {
					onError(new ResponseException(getString(R.string.generic_error_message)));
					return;
				}
				User user = result.get(0);
				String passwordToken = user.getPasswordToken();

				// The stored preferences are cleared first, so the event and password token are
				// written only after the clear.
				StateManager.clearSharedPref(SignInEventPickerActivity.this, true);
				StateManager.setCurrentEvent(SignInEventPickerActivity.this, event);

				// Reads the push registration id after the clear above and registers only if it is
				// empty.
				registerForPushNotification();

				// Keep the password token
				StateManager.keepPasswordToken(SignInEventPickerActivity.this,
						passwordToken);

				// Update logged in status
				WelreTorApplication.getInstance().setLoggedIn(
						SignInEventPickerActivity.this, user, user.getPasswordToken());

				// Reinitialize the application
				WelreTorApplication appInstance = (WelreTorApplication) getApplication();
				// The event-changed flag is true only while initialize runs, then reset.
				appInstance.setEventChanged(true);
				appInstance.initialize();
				appInstance.setEventChanged(false);

				// Only a non-empty link result reaches this point and moves the chain on.
				getUserSettings(listener);
			}
		};

		linkUserCall.doCall();
	}

	/**
	 * Stores the current user settings, then moves on to downloadConfig; the base onCallback still
	 * runs afterwards.
	 */
	private void getUserSettings(final ApiCallerListener listener) {
		ApiCaller<CurrentUserSettings> apiCaller =
				new ApiCaller<CurrentUserSettings>(SignInEventPickerActivity.this,
						getString(R.string.event), R.string.selecting_event_) {

			@Override
			protected CurrentUserSettings callApi(Object... parameterList) throws ResponseException {
				return ServerApi.getCurrentUserSettings();
			}

			@Override
			protected void onCallback(CurrentUserSettings result, Object... parameterList) {
				StateManager.keepUserSettings(SignInEventPickerActivity.this, result);
				downloadConfig(listener);
				super.onCallback(result, parameterList);
			}
		};

		apiCaller.doCall();
	}

	private void downloadConfig(final ApiCallerListener listener) {
		// The config is downloaded only when ConfigAndAssetsDownloader says it is needed.
		if (ConfigAndAssetsDownloader.shouldDownloadConfig(this)) {
			ConfigAndAssetsDownloader.downloadConfig(this, this);
		}

		// The listener fires right away, without waiting for the config download, so the session
		// starts as soon as settings are stored.
		if (listener != null) {
			listener.onSuccess();
		}
	}

	@Override
	public void onConfigDownloadSuccess() {
		// A finished config download leads on to the data dumps; onConfigDownloadError does
		// nothing, so the picker stays open.
		fetchDataDump();
	}

	@Override
	public void onConfigDownloadError() {

	}

	private void fetchDataDump() {
		// A dialog that cannot be cancelled blocks the screen until one of the callbacks below
		// dismisses it.
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.downloading_data_));
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		// The user dump is fetched only after the event dump succeeds; each error path dismisses
		// the dialog and keeps the picker open.
		DataDumpFetcher.fetchDump(new SyncStatusUpdaterFragment.OnFinishedCallback() {

			@Override
			public void onSuccess(Bundle resultData) {
				UserDumpFetcher.fetchDump(new SyncStatusUpdaterFragment.OnFinishedCallback() {

					@Override
					public void onSuccess(Bundle resultData) {
						dialog.dismiss();
						DDTracker.getInstance().trackCheckpoint("linkeventsuccess", null);
						// RESULT_OK is set before finish so the caller sees a completed switch.
						setResult(RESULT_OK);
						// This fetch is started without a callback, so finishing does not wait for
						// it.
						UsersInAppFetcher.fetchDump();

						// Restart agenda alarms to set alarms manager on new event, now that its
						// favourites are stored
						Intent agendaAlarmService = new Intent(getApplicationContext(), AgendaAlarmService.class);
						agendaAlarmService.setAction("CREATE");
						getApplicationContext().startService(agendaAlarmService);
						// start the beacon service of the new event if the user has not disabled beacons
						if (Utils.isBeaconAvailable(getApplicationContext()) && BluetoothAdapter.getDefaultAdapter().isEnabled()
								&& StateManager.isBeaconNotificationEnabled(getApplicationContext())) {
							startService(new Intent(getApplicationContext(), BeaconService.class));
						}
						finish();
					}

					@Override
					public void onRunning() {

					}

					@Override
					public void onError(Bundle resultData) {
						dialog.dismiss();
						// The user stays on the picker and can select the event again.
						Toast.makeText(SignInEventPickerActivity.this,
								R.string.error_downloading_user_data, Toast.LENGTH_SHORT)
								.show();
					}
				});
			}

			@Override
			public void onRunning() {

			}

			@Override
			public void onError(Bundle resultData) {
				dialog.dismiss();
				Toast.makeText(SignInEventPickerActivity.this,
						R.string.error_downloading_data, Toast.LENGTH_SHORT)
						.show();
			}
		});

	}

	private void startSession() {
		DDTracker.getInstance().trackStartSession();
	}

	private void endSession() {
		DDTracker.getInstance().trackEndSession();
	}

	private void registerForPushNotification() {
		// Registration happens only when Play Services are available.
		if (GcmUtils.checkPlayServices(this)) {
			gcm = GoogleCloudMessaging.getInstance(this);
			mPushRegistrationId = StateManager.getPushRegistrationId(getApplicationContext());

			if (StringUtils.isEmpty(mPushRegistrationId)) {
				GcmUtils.registerInBackground(gcm);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen is tracked as a view of "eventpicker".
		DDTracker.getInstance().trackViewWithValue("eventpicker");
	}

	private HashMap<String, String> makeActionMetadataMap() {
		// A fresh map each call lets callers add their own keys, as the row click does, without
		// affecting other calls.
		HashMap<String, String> metadaMap = new HashMap<String, String>();
		metadaMap.put("view", "eventpicker");
		return metadaMap;
	}

	/**
	 * Lets the selection flow run a step once getUserSettings has stored the new settings.
	 */
	private interface ApiCallerListener {
		public void onSuccess();
	}

}
