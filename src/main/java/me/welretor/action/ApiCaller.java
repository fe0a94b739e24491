/*
 * Runs one API request on a background thread and hands its outcome back to the thread that called
 * doCall, adding shared progress and error feedback. doCall posts a sticky started event and may
 * show a cancellable progress dialog. It then starts a CallerThread, which calls the subclass's
 * callApi. A result goes to onCallCallback and a ResponseException to onCallError. Each of these
 * posts a sticky completed event and, unless the thread was terminated, posts a step through the
 * Handler that dismisses the dialog and then calls onCallback or onError. The dialog, the action
 * name and the current thread are state shared by doCall, the back-key listener and these
 * callbacks.
 */
package me.welretor.action;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.util.Locale;

import me.welretor.WelreTorApplication;
import me.welretor.ProfileFillerActivity;
import me.welretor.R;
import me.welretor.api.RequestExecutor;
import me.welretor.api.services.ResponseException;
import me.welretor.events.ApiCallCompletedEvent;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.OnboardingFlowActivity;
import me.welretor.ui.dialog.GuestModeLogoutAlertDialog;
import me.welretor.util.CrashReportUtils;

/**
 * Abstract helper class that encapsulates the logic for calling api method and handling common
 * display logic.
 */
public abstract class ApiCaller<T> {
	private static final boolean DEBUG = false;
	
	private Context context;
	private String beforeMessage;
	private String afterMessage;
    private String actionName;
	private ProgressDialog dialog;
	private CallerThread thread;

    /**
     * Worker that owns one call. Its isRunning flag decides whether results still reach the UI
     * callbacks, and its synchronized methods keep that check from interleaving with terminate.
     */
    protected class CallerThread extends Thread {

        /**
         * Created along with the thread object, so it binds to the Looper of the thread that calls
         * doCall, and posted runnables run there rather than on the worker.
         */
        private Handler handler = new Handler();
        private Object[] args;
        // Running from its creation, so a cancel before run begins is kept.
        private boolean isRunning = true;

        public CallerThread(Object... args) {
            // The array is copied, so later writes into the caller's array slots do not reach
            // callApi.
            this.args = args.clone();
        }

        public void run() {
        	try {
                // callApi runs on the worker thread. Only ResponseException is routed to
                // onCallError, and the finally block clears isRunning after either callback has
                // already decided whether to post.
                T response = callApi(this.args);
                onCallCallback(response, args);
			} catch (ResponseException e) {
                CrashReportUtils.reportException(e);
				Log.w(getClass().getName(), "Handling " + actionName + " error " + e.getMessage());
				onCallError(e);
			} finally {
                terminateImpl();
            }
        }

        /**
         * Used both at the normal end of run and by terminate. Clearing isRunning is what stops a
         * later onCallCallback or onCallError from posting UI work.
         */
        private synchronized void terminateImpl() {
            isRunning = false;
            interrupt();
        }

        public synchronized void terminate() {
            // Posts completion at once so observers see the cancel; the event may be posted again
            // when callApi later returns.
            EventBus.getDefault().postSticky(new ApiCallCompletedEvent(true, actionName));
            terminateImpl();
        }
        
        protected synchronized void onCallCallback(final T response, final Object... args) {
            EventBus.getDefault().postSticky(new ApiCallCompletedEvent(true, actionName));
            // Checked under the same lock as terminate, so a cancel that takes the lock first
            // stops the dialog dismissal and onCallback.
            if (isRunning) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    	// A failed dismiss is reported and logged, but onCallback still runs.
                    	if (getDialog() != null) {
                    		try {
                                getDialog().dismiss();
                    		} catch (Exception ex) {
                    		    CrashReportUtils.reportException(ex);
                    			Log.d(getClass().getName(), "Error dismissing dialog!", ex);
                    		}
                    	}
                    	onCallback(response, args);
                    }
                });
            }
        }
        protected synchronized void onCallError(final ResponseException e) {
            EventBus.getDefault().postSticky(new ApiCallCompletedEvent(true, actionName));
            if (isRunning) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    	if (getDialog() != null) {
                    		try {
                                getDialog().dismiss();
                    		} catch (Exception ex) {
                                CrashReportUtils.reportException(ex);
                    		}
                    	}
                        onError(e);
                    }
                });
            }
        }
    }

    public ProgressDialog getDialog() {
        return dialog;
    }

    /**
     * dialog must be non-null. The one flag sets both back-key and outside-touch cancelling.
     */
    public void setDialog(ProgressDialog dialog, boolean cancelable) {
		this.dialog = dialog;
        this.dialog.setCancelable(cancelable);
        this.dialog.setCanceledOnTouchOutside(cancelable);
	}

	/**
	 * A resource id of 0 means no message. A null beforeMessage skips the progress dialog in
	 * doCall, and a null afterMessage skips the toast in onCallback. For example, ids (0, nonzero)
	 * show no dialog but do toast on success.
	 */
	public ApiCaller(Context context, String actionName, int beforeMessageResourceId, int afterMessageResourceId) {
		this.context = context;
		this.actionName = actionName;
		this.beforeMessage = beforeMessageResourceId == 0 ? null : context.getString(beforeMessageResourceId);
		this.afterMessage = afterMessageResourceId == 0 ? null : context.getString(afterMessageResourceId);
	}

    public ApiCaller(Context context, String actionName, int beforeMessageResourceId, int afterMessageResourceId, boolean itemRefresh) {
        this.context = context;
        this.actionName = actionName;
        this.beforeMessage = beforeMessageResourceId == 0 ? null : context.getString(beforeMessageResourceId);
        this.afterMessage = afterMessageResourceId == 0 ? null : context.getString(afterMessageResourceId);
    }

	public ApiCaller(Context context, String actionName) {
		this.context = context;
		this.actionName = actionName;
	}

	public ApiCaller(Context context, String actionName, int beforeMessageResourceId) {
		this.context = context;
		this.actionName = actionName;
		this.beforeMessage = beforeMessageResourceId == 0 ? null : context.getString(beforeMessageResourceId);
	}

	
	public ApiCaller(Context context, String actionName, String beforeMessage, String afterMessage) {
		this.context = context;
		this.actionName = actionName;
		this.beforeMessage = beforeMessage;
		this.afterMessage = afterMessage;
	}
	
	public Context getContext() {
		return context;
	}

    protected boolean isDialogCancellable() {
        return true;
    }

	@SuppressWarnings("deprecation")
	public void doCall(Object... args) {

        if (context instanceof BaseNavigationDrawerFragmentActivity) {
            ((BaseNavigationDrawerFragmentActivity) context).hideNetworkErrorFrame();
        }
        // Sticky, so a subscriber that registers later still sees that this action is in progress.
        // The matching completed event is posted from the worker.
        EventBus.getDefault().postSticky(new ApiCallCompletedEvent(false, actionName));
        if (beforeMessage != null) {
            // The dialog is shown only for an Activity that is not finishing; with any other
            // context the call runs with no dialog.
            if (context != null && (context instanceof Activity)) {
                if (!((Activity) context).isFinishing()) {
                    setDialog(ProgressDialog.show(context, "", beforeMessage, true), isDialogCancellable());
                    getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Back terminates the worker, dismisses the dialog and calls
                            // onUserCancelation. Returning true for every key consumes all keys
                            // while the dialog is up.
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                thread.terminate();
                                try {
                                    dialog.dismiss();
                                } catch (Exception ex) {
                                    CrashReportUtils.reportException(ex);
                                }
                                onUserCancelation();
                            }
                            return true;
                        }
                    });
                }
            }
        }
        // Each doCall replaces this field, so the back-key listener reaches only the most recent
        // call.
        thread = new CallerThread(args);
		thread.start();
	}

	/**
     * Called when user intentionally canceling api operation.  Should not
     * display anything to the user.  Default implementation hides progress
     * screen should it be shown.
     */
    protected void onUserCancelation() {
		if (getDialog() != null) {
			getDialog().dismiss();
		}
	}

    /**
     * Called on after api call completion.  Toasts {afterMessage} string resource when available
     * or could be overriden to display other visual or audio feedback.
     * @param response  callback result
     * @param args  original call arguments
     */
    protected void onCallback(T response, Object... args) {
        if (afterMessage != null) {
            Toast.makeText(context, afterMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called when api call is terminated due to error.  Notifies user about issue on error details.
     * Could be overriden to handle call error conditions by performing recovery logic and notifying
     * user with other means.
     * @param e  call error including details
     */
    protected void onError(ResponseException e) {
        // Codes 115, 117 and 1400 mark the app logged out, start onboarding with
        // FLAG_ACTIVITY_CLEAR_TOP and finish the activity, but only when context is an Activity.
        // The session-expired toast is shown in either case.
        if (e.getErrorCode() == 115 || e.getErrorCode() == 117 || e.getErrorCode() == 1400){
            Intent intent = OnboardingFlowActivity.createIntent(context);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (context instanceof Activity) {
                WelreTorApplication app = (WelreTorApplication) ((Activity) context).getApplication();
                app.setLoggedOut(true);
                context.startActivity(intent);
                ((Activity) context).finish();
            }
            Toast.makeText(context, R.string.session_expired_please_login_again_, Toast.LENGTH_LONG).show();
        } else if (e.getErrorCode() == RequestExecutor.ERROR_NO_CONNECTION) {
            if (context instanceof BaseNavigationDrawerFragmentActivity) {
                ((BaseNavigationDrawerFragmentActivity) context).showNetworkErrorFrame();
            }
        } else if (e.getErrorCode() == 2000) {
            Intent filler = ProfileFillerActivity.createIntent(context);
            context.startActivity(filler);
        } else if (e.getErrorCode() == 2001) {
            GuestModeLogoutAlertDialog dialog = new GuestModeLogoutAlertDialog(context);
            dialog.show();
        } else if (!e.getMessage().toLowerCase(Locale.US).contains("peer") && e.getErrorCode() != RequestExecutor.ERROR_NO_CONNECTION) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
	}

    /**
     * Runs on the worker thread. Its return value reaches onCallback on the Handler thread, and a
     * thrown ResponseException reaches onError there.
     */
    protected abstract T callApi(Object... params) throws ResponseException;
}
