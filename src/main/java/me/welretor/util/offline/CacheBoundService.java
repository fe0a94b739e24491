/*
 * Background worker that uploads queued offline leads one at a time. Each pass peeks at the queue
 * head and waits until that lead's next-try time. It then marks the lead as syncing in the
 * database and runs a LeadTask, which reports back through onSuccess or onTaskFailed. The isRuning
 * flag links the loop with those callbacks: the loop keeps going only while a callback has cleared
 * the flag. A no-connection failure parks the service and watches the network, then restarts the
 * service once it is connected. Other failures push the lead's next try back exponentially.
 * Overall status is published as LeadSyncOverviewStatusEvent on EventBus.
 */
package me.welretor.util.offline;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import de.greenrobot.event.EventBus;

import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.api.RequestExecutor;
import me.welretor.api.model.v2.Lead;
import me.welretor.api.services.ResponseException;
import me.welretor.events.LeadSyncOverviewStatusEvent;
import me.welretor.events.LeadSyncStatus;

public class CacheBoundService extends IntentService  implements  TaskCallback 
{
	private static final String TAG = "CacheBoundService";
	public static final int HANDLER_KEY = 102;
	/**
	 * One minute in milliseconds, 60000.
	 */
	private static final long ONE_MIN = 1*60*1000;
	private Handler handler;
	private LeadTaskQueueHelper leadTaskQueue;
	private NetworkConnectivityManager connectivityManager;
	/**
	 * True from the moment a LeadTask starts until a callback clears it. It stays true after a
	 * no-connection failure.
	 */
	private boolean isRuning;
	private boolean isSleeping=false;
	public CacheBoundService() {
		super("CacheBoundService");
		

	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// Dependencies are fetched from the application for every intent, on the IntentService
		// worker thread.
		leadTaskQueue = WelreTorApplication.getInstance().provideLeadTaskQueue();
		connectivityManager=WelreTorApplication.getInstance().getConnectivityManager();
		executeNext();
	}

	private void executeNext(){
		
		// Nothing runs while logged out or while a sync is still marked as running.
		if(StateManager.isLoggedIn(WelreTorApplication.getInstance()) && !isRuning  ){
			Lead lead=leadTaskQueue.peek();
		
			// peek does not remove the head, and only onSuccess removes a lead. A failed lead
			// therefore stays at the head and is retried once its backoff stamp passes. A head
			// without a temp id ends the loop.
			while(lead!=null && lead.getTempId()!=null && !isRuning){
				if(lead.getTryNextStamp() <= System.currentTimeMillis()){
					syncLead(lead);
				}
				else
				{
						try {
							isSleeping = true;
							// Math.max keeps the sleep non-negative in case the stamp passes
							// between the check and this call, since Thread.sleep rejects negative
							// values.
							Thread.sleep(Math.max(0, lead.getTryNextStamp() - System.currentTimeMillis()));
							isSleeping = false;
							syncLead(lead);
						} catch (InterruptedException e) {
							isSleeping = false;
							e.printStackTrace();
							// An interrupted wait still syncs the lead, just earlier than its
							// stamp.
							syncLead(lead);
						}
					
				}
				lead=leadTaskQueue.peek();
			}
			
			// NOTHING_TO_SYNC is posted only when the queue is drained or its head has no temp id.
			// It is not posted when the loop stopped because a sync is still running or the
			// network is down.
			if(lead==null || lead.getTempId()==null){
				EventBus.getDefault().post(new LeadSyncOverviewStatusEvent(LeadSyncStatus.NOTHING_TO_SYNC));
			}
		}
	}
	
	private void syncLead(Lead lead){
		EventBus.getDefault().post(new LeadSyncOverviewStatusEvent(LeadSyncStatus.SYNCING));
		// Clears any sticky status, such as an earlier NO_NETWORK, so new subscribers do not see a
		// stale state.
		EventBus.getDefault().removeStickyEvent(LeadSyncOverviewStatusEvent.class);
		LeadTask leadTask=new LeadTask(lead);
		lead.setSynced(false);
		lead.setSyncing(true);
		updateLeadInDb(lead);
		// Set before execute, so the executeNext loop stops after this lead unless a callback
		// resets the flag.
		isRuning=true;
		leadTask.execute(CacheBoundService.this);
	}
	
	public boolean isRunning() {
		return isRuning;
	}

	public void setRunning(boolean isRuning) {
		this.isRuning = isRuning;
	}
	
	@Override
	public void onSuccess(Object response, Object task) {

		Lead cacheLead=(Lead)task;
		// The response is expected to be a non-empty list whose first element is the server copy.
		// The cached temp id is copied onto that copy, which then goes to the database update and
		// to the queue removal.
		Lead lead=((List<Lead>)response).get(0);
		lead.setSynced(true);
		lead.setTempId(cacheLead.getTempId());
		updateLeadInDb(lead);
		leadTaskQueue.remove(lead);
		isRuning = false;

	}

	@Override
	public void onTaskFailed(Exception e, Object task) {

		Lead lead=(Lead)task;
			if(e instanceof ResponseException && ((ResponseException)e).getErrorCode() == RequestExecutor.ERROR_NO_CONNECTION)
			{
				// Leaving the flag true stops the executeNext loop, so no further leads are tried
				// until the network handler restarts the service.
				isRuning = true;
				startMonitoringNetwork();
				// Sticky, so screens that subscribe later still see NO_NETWORK until the next
				// syncLead removes it.
				EventBus.getDefault().postSticky(new LeadSyncOverviewStatusEvent(LeadSyncStatus.NO_NETWORK));
				lead.setSynced(false);
				lead.setSyncing(false);
				updateLeadInDb(lead);
			}
			else
			{
				isRuning = false;
				lead.setNumberOFRetries(lead.getNumberOFRetries() + 1);
				// The delay grows with each failure. The lead keeps its head position and
				// executeNext sleeps until this stamp.
				long nextTryTIme = System.currentTimeMillis() + gettryNextTime(lead.getNumberOFRetries());
				lead.setTryNextStamp(nextTryTIme);
				lead.setSynced(false);
				lead.setSyncing(false);
				updateLeadInDb(lead);
			}
	}

	/**
	 * Retry delay in milliseconds. For example, 1 retry gives 2 minutes, 3 retries give 8 minutes,
	 * and 6 or more give a fixed 30 minutes.
	 */
	private long gettryNextTime(int numberOFRetries) {
		// cap the retry delay at 30 minutes
		if(numberOFRetries>5)
		{
			return 30*ONE_MIN;
		}
		else
			return (long) (ONE_MIN*Math.pow(2,numberOFRetries)); 	
	}

	private void startMonitoringNetwork() {
		// The handler is created once, on the main looper, and reused for every later outage.
		if(handler == null)
		 handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				if(msg.what == HANDLER_KEY) {
					// Messages carrying HANDLER_KEY are checked, but only the CONNECTED state
					// acts. The handler is unregistered first so each outage triggers one restart,
					// and the new intent runs executeNext again.
					if(connectivityManager.getNetworkState() == NetworkConnectivityManager.State.CONNECTED)
					{
						connectivityManager.unregisterHandler(handler);	
						Log.i("Offline","network connected");
						WelreTorApplication.getInstance().startService(new Intent(WelreTorApplication.getInstance(), CacheBoundService.class));
					}
			        // Messages with the key are consumed even while still disconnected, and other
			        // messages are left unhandled.
			        return true;
			      }
		      return false;
			}
		});				
		connectivityManager.registerHandler(handler, HANDLER_KEY);
		connectivityManager.startListening(WelreTorApplication.getInstance());
	
	}
	
	private void updateLeadInDb(Lead lead){

		// Every change to a lead's sync flags, retry count or stamp is persisted through this
		// UPDATE action.
		new LeadContentProviderAction(this, LeadContentProviderAction.LeadContentProviderActionOperations.UPDATE).execute(lead);
	}
	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	public boolean isSleeping() {
		return isSleeping;
	}

	public void setSleeping(boolean isSleeping) {
		this.isSleeping = isSleeping;
	}

}
