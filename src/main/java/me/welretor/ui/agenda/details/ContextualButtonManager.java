/*
 * Decides whether the session screen shows an "add to / remove from My Agenda" button and performs
 * the toggle. setupContextualButton reads the current favourite state from UserContextCacheImpl
 * and binds a click handler. That handler calls toggleMyAgenda, which calls the server through
 * ApiCaller. On success it updates the local favourite cache and the session reminder. The
 * callback brackets the whole action: showContextualButtonLoading runs before the call, and
 * afterContextualButtonClicked runs after success or error.
 */
package me.welretor.ui.agenda.details;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.action.ApiCaller;
import me.welretor.alarm.AgendaAlarmService;
import me.welretor.api.ServerApi;
import me.welretor.api.model.v2.Item;
import me.welretor.api.model.v2.dto.AgendaDTO;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.views.ColoredButton;

/**
 * Sets up the session's contextual button: add the session to My Agenda or remove it (server
 * favourite, cache and reminder). The button is hidden where the agenda rows hide their add button.
 */
public class ContextualButtonManager {

	private final Activity mActivity;
	private final ContextualButtonClickCallback mCallback;

	/**
	 * Implemented by the screen that hosts the button, so it can show a busy state and refresh
	 * afterwards.
	 */
	public interface ContextualButtonClickCallback {
		void showContextualButtonLoading();

		void afterContextualButtonClicked();
	}

	public ContextualButtonManager(Activity activity, ContextualButtonClickCallback callback) {
		mActivity = activity;
		mCallback = callback;
	}

	public void setupContextualButton(ColoredButton button, AgendaDTO agendaDTO) {
		// The button is hidden if any of these holds: no item, My Agenda not enabled (off by
		// default), guest mode, or the agenda itself standing in for My Agenda.
		if (agendaDTO == null || agendaDTO.getItem() == null
				|| !CloudConfigFileManager.isSettingEnabled(mActivity, CloudConfigSetting.ENABLE_MY_AGENDA, false)
				|| StateManager.isGuestMode(mActivity)
				|| CloudConfigFileManager.isSettingEnabled(mActivity, CloudConfigSetting.USE_AGENDA_FOR_MYAGENDA)) {
			button.setVisibility(View.GONE);
			return;
		}
		final Item item = agendaDTO.getItem();
		// The state is captured when the button is set up. The click toggles from this snapshot,
		// so the host must call setupContextualButton again after each toggle, or the next click
		// repeats the same action.
		final boolean isInMyAgenda = UserContextCacheImpl.getInstance().isFavorite(item.getId());
		// The same label is shown on the button and also passed to ApiCaller as the action name.
		final String label = mActivity.getString(isInMyAgenda ? R.string.remove_from_my_agenda : R.string.add_to_my_agenda);
		button.setVisibility(View.VISIBLE);
		button.setData(label, UIUtils.getPrimaryColor(mActivity), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.showContextualButtonLoading();
				toggleMyAgenda(item, isInMyAgenda, label);
			}
		});
	}

	private void toggleMyAgenda(final Item item, final boolean remove, String actionName) {
		new ApiCaller<Item>(mActivity, actionName) {

			@Override
			protected Item callApi(Object... params) throws ResponseException {
				String userId = StateManager.getUserId(mActivity);
				// Removes or creates the server favourite for the logged-in user, chosen by the
				// snapshot state.
				return remove ? ServerApi.deleteFavorite(userId, item.getId(), null)
						: ServerApi.createFavorite(userId, item.getId(), null);
			}

			@Override
			protected void onCallback(Item response, Object... args) {
				// The local cache changes only after the server call succeeded, so it does not
				// claim a state the server rejected.
				if (remove) {
					UserContextCacheImpl.getInstance().deleteFavorite(item.getId());
				} else {
					UserContextCacheImpl.getInstance().storeFavorite(item.getId());
				}
				// Only sessions with timings get a reminder. The alarm service gets the whole item
				// and is told to cancel or create a single reminder to match the toggle.
				if (item.hasItemTimings()) {
					Intent intent = new Intent(mActivity, AgendaAlarmService.class);
					intent.setAction(remove ? AgendaAlarmService.ACTION_CANCEL_SINGLE : AgendaAlarmService.ACTION_CREATE_SINGLE);
					intent.putExtra(AgendaAlarmService.EXTRA_BUSINESS, item);
					mActivity.startService(intent);
				}
				mCallback.afterContextualButtonClicked();
			}

			@Override
			protected void onError(ResponseException e) {
				// The base error handling runs first. The host callback still fires, so the
				// loading state always ends.
				super.onError(e);
				mCallback.afterContextualButtonClicked();
			}
		}.doCall();
	}
}
