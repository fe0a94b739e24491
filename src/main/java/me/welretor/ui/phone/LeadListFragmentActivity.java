/*
 * Hosts the lead list under a header showing the scanned lead count and a sync status line with a
 * progress bar, plus a button that opens the lead scanner. The list fragment reports its count
 * through the LeadCountListener callback. Sync state arrives on the EventBus as
 * LeadSyncOverviewStatusEvent: the last sticky event is applied once in onCreate, and later events
 * are handled on the main thread. The activity registers with the bus in onCreate and unregisters
 * in onDestroy. A one-time showcase points at the export leads action item.
 */
package me.welretor.ui.phone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ActionItemTarget;
import com.helpshift.Log;

import de.greenrobot.event.EventBus;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.events.LeadSyncOverviewStatusEvent;
import me.welretor.events.LeadSyncStatus;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.LeadScannerActivity;
import me.welretor.ui.itemlists.LeadListFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.ColoredButton;

public class LeadListFragmentActivity extends BaseNavigationDrawerFragmentActivity implements LeadListFragment.LeadCountListener{
	/**
	 * These views are looked up in onCreate from lead_activity_layout; findViewById leaves a field
	 * null when the layout lacks that id.
	 */
	private TextView mLeadCountTextView;
	private TextView mLeadSyncStatusTextView;
	private ProgressBar mLeadSyncingProgressBar;
	private LinearLayout mLeadHeadLinearLayout;
	private View mLeadFooterFrameLayout;
	@Override
	protected Fragment onCreatePane() {
		return new LeadListFragment();
	}
	@Override
	protected int getLayoutRes() {
		// The ids looked up in onCreate must exist in this layout for the header, status line and
		// scan button to work.
		return R.layout.lead_activity_layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering before reading the sticky event means any status posted after this point
		// also reaches onEventMainThread.
		EventBus.getDefault().register(this);
			int headResId=UIUtils.getCustomColor(StateManager.getPrimaryColor(this), R.color.action_bar_background, this);
		int footResource=getResources().getColor(R.color.v3_kitkat_pressed_color);
		mLeadCountTextView=(TextView) findViewById(R.id.lead_count_textview);
		mLeadSyncStatusTextView=(TextView) findViewById(R.id.lead_status_overview_textview);
		mLeadSyncingProgressBar=(ProgressBar) findViewById(R.id.lead_syncing_progress_bar);
		mLeadHeadLinearLayout=(LinearLayout) findViewById(R.id.lead_count_info_linearLayout);
		mLeadFooterFrameLayout=findViewById(R.id.lead_footer_frameLayout_ref);
		try {
			// getStickyEvent returns the last posted event of this class, or null, so a status
			// posted before this activity existed is still shown; any exception here is only
			// logged and onCreate continues.
			LeadSyncOverviewStatusEvent leadStatusEvent=(LeadSyncOverviewStatusEvent) EventBus.getDefault().getStickyEvent(LeadSyncOverviewStatusEvent.class);
			if(leadStatusEvent!=null){
				setSyncStatus(leadStatusEvent.leadSyncStatus);
			}

		} catch (Exception e) {
			Log.e("Offline", e.getMessage(),e);
		}
		ColoredButton mQRcodeButton=(ColoredButton) findViewById(R.id.microapps_qr_code_button);
		mQRcodeButton.setVisibility(View.VISIBLE);
		// Sets the button's label and primary color; each tap starts a new LeadScannerActivity.
		mQRcodeButton.setData(getString(R.string.scan_qr_code), UIUtils.getPrimaryColor(this), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent scanIntent=new Intent(getBaseContext(),LeadScannerActivity.class);
				LeadListFragmentActivity.this.startActivity(scanIntent);
			}
		});
		
		createExportLeadsShowcase();
		
	}
	
	 //Callback from LeadListFragment
		@Override
		public void onLeadCount(int count){
			// Fills the count into the total_scanned_leads string, e.g. a count of 3 is formatted
			// into that string's placeholder.
			mLeadCountTextView.setText(getString(R.string.total_scanned_leads, count));
		}
	
	/**
	 * EventBus calls this by its method name on the main thread for each event posted while the
	 * activity is registered. The event is ignored if the views were not found or the status is
	 * null, because setSyncStatus switches on the status.
	 */
	public void onEventMainThread(LeadSyncOverviewStatusEvent leadStatusEvent){
		LeadSyncStatus leadSyncStatus=leadStatusEvent.leadSyncStatus;
		if (mLeadSyncingProgressBar == null || mLeadSyncStatusTextView == null || leadSyncStatus == null) {
			return;
		}
		setSyncStatus(leadSyncStatus);
	}
	protected void setSyncStatus(LeadSyncStatus leadSyncStatus){
		// Each of the three named statuses shows the text line with its own message, and only
		// SYNCING shows the progress bar; any other status hides both.
		switch (leadSyncStatus) {
		case NO_NETWORK:
			mLeadSyncingProgressBar.setVisibility(View.GONE);
			mLeadSyncStatusTextView.setText(R.string.waiting_for_network);
			mLeadSyncStatusTextView.setVisibility(View.VISIBLE);
			break;
		case NOTHING_TO_SYNC:
			mLeadSyncingProgressBar.setVisibility(View.GONE);
			mLeadSyncStatusTextView.setText(R.string.all_leads_synced);
			mLeadSyncStatusTextView.setVisibility(View.VISIBLE);
			break;
		case SYNCING:
			mLeadSyncingProgressBar.setVisibility(View.VISIBLE);
			mLeadSyncStatusTextView.setText(R.string.syncing_);
			mLeadSyncStatusTextView.setVisibility(View.VISIBLE);
			break;

		default:
			mLeadSyncStatusTextView.setVisibility(View.GONE);
			mLeadSyncingProgressBar.setVisibility(View.GONE);
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After unregistering, the bus no longer calls onEventMainThread on this destroyed
		// activity.
		EventBus.getDefault().unregister(this);
	}
	
	//Call this method to hide lead activity UI elements
	public void clearLeadActivityUI(){
		// The null checks let this run even when the layout lacks these views.
		if(mLeadFooterFrameLayout!=null){
			mLeadFooterFrameLayout.setVisibility(View.GONE);
		}
		if(mLeadHeadLinearLayout!=null){
			mLeadHeadLinearLayout.setVisibility(View.GONE);
		}
	}
	
	private void createExportLeadsShowcase(){
		// The showcase targets the export_leads action item; singleShot with the given id lets
		// ShowcaseView show it only once for that id.
		ActionItemTarget target = new ActionItemTarget(this, R.id.export_leads);
		final ShowcaseView showcaseView = new ShowcaseView.Builder(this).setTarget(target).setContentTitle(R.string.showcase_export_leads_title)
				.setContentText(R.string.showcase_export_leads_description)
				.singleShot(2131296348L).setStyle(R.style.CustomShowcaseTheme).hideOnTouchOutside().build();

	}

}
