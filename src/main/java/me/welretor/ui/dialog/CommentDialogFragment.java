/*
 * Shows a context menu for one comment on an activity, offering view-profile, reply, copy and, for
 * the comment's own author, delete. newInstance stores the comment and activity id in the fragment
 * arguments, and onCreateDialog reads them back into the two fields before building the list.
 * Every click handler therefore depends on onCreateDialog having run first. Reply and delete are
 * announced to other parts of the app through local broadcasts that carry the whole comment, and
 * delete also asks the server to remove it through an ApiCaller.
 */
package me.welretor.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.action.ApiCaller;
import me.welretor.api.ServerApi;
import me.welretor.api.model.v2.CheckinComment;
import me.welretor.api.services.ResponseException;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;

import org.apache.commons.lang.StringUtils;

/**
 * Context menu for comment
 *
 */
public class CommentDialogFragment extends DialogFragment {

    /**
     * Indexes of the list entries as the click listener receives them. They have to match the
     * order of entries in both item array resources, or a tap runs the wrong action.
     */
    private static final int VIEW_PROFILE_POS = 0;
    private static final int REPLY_POS = 1;
    private static final int COPY_POS = 2;
    private static final int DELETE_POS = 3;

    /**
     * Argument keys. CHECKIN_COMMENT_KEY also names the extra that holds the comment in the reply
     * and delete broadcasts.
     */
    public static final String CHECKIN_COMMENT_KEY = "checkinCommentKey";
    public static final String ACTIVITY_ID_KEY = "activityIdKey";
    private CheckinComment mCheckinComment;

    private String mActivityId;

    /**
     * Both values are required, because onCreateDialog refuses to build the menu if either one is
     * null.
     */
    public static CommentDialogFragment newInstance(CheckinComment checkinComment, String activityId) {
        CommentDialogFragment f = new CommentDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(CHECKIN_COMMENT_KEY, checkinComment);
        args.putString(ACTIVITY_ID_KEY, activityId);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
        // Without a comment or an activity id, the fragment removes itself, shows a failure toast
        // and returns the plain base dialog. No menu or click handler is set up, so nothing
        // touches the null fields.
        if (getArguments() == null || getArguments().getSerializable(CHECKIN_COMMENT_KEY) == null
                || getArguments().getString(ACTIVITY_ID_KEY) == null) {
            getActivity().getFragmentManager().beginTransaction().remove(this).commit();
            Toast.makeText(WelreTorApplication.getInstance(),
                    getString(R.string.comment_dialog_open_failed), Toast.LENGTH_SHORT).show();
            dialog = super.onCreateDialog(savedInstanceState);
        } else {
            mCheckinComment = (CheckinComment) getArguments().getSerializable(CHECKIN_COMMENT_KEY);
            mActivityId = getArguments().getString(ACTIVITY_ID_KEY);

            String userId = StateManager.getUserId(getActivity());
            // StringUtils.equals treats two nulls as equal. Delete is offered whenever the
            // comment's user id and the stored user id match, including when both are null.
            boolean mCanDeleteComment = StringUtils.equals(mCheckinComment.getUser().getId(),
                    userId);

            // A comment with no updated value never offers delete, even to its author. For
            // example, if the ids match but getUpdated() is null, the not-user item list is used.
            if (mCheckinComment.getUpdated() == null) {
                mCanDeleteComment = false;
            }
            int itemsArrayRes = mCanDeleteComment ? R.array.comment_dialog_items_for_user
                    : R.array.comment_dialog_items_not_user;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.comment_options))
                    .setItems(itemsArrayRes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case VIEW_PROFILE_POS:
                                    viewProfileClick();
                                    break;
                                case REPLY_POS:
                                    replyToCommentClick();
                                    break;
                                case DELETE_POS:
                                    deleteComment();
                                    break;
                                case COPY_POS:
                                    copyCommentClick();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
            builder.setCancelable(true);
            dialog = builder.create();
        }
        return dialog;
    }

    /**
     * Start profile page
     */
    private void viewProfileClick() {
        // The activity id is passed into the profile intent together with the commenter's user id.
        Intent profileIntent = ProfileDisplayFragmentActivity.createProfileActivityIntent(
                mCheckinComment.getUser().getUserId(), getActivity(), mActivityId);
        getActivity().startActivity(profileIntent);
    }

    /**
     * Broadcast a request to reply to this comment
     */
    private void replyToCommentClick() {
        // Receivers registered with LocalBroadcastManager for this action string get the whole
        // comment under CHECKIN_COMMENT_KEY and handle the reply themselves.
        Intent intent = new Intent("INTENT_FILTER_REPLY");
        intent.putExtra(CHECKIN_COMMENT_KEY, mCheckinComment);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /*
     * Copy the comment text to the clipboard
     */
    private void copyCommentClick() {
        ClipboardManager clipboard = (ClipboardManager) getActivity()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The label "Comment" only describes the clip; the text placed on the clipboard is the
        // comment body.
        ClipData clip = ClipData.newPlainText("Comment",
                mCheckinComment.getComments());
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Delete
     */
    private void deleteComment() {
        // The delete broadcast is sent whatever the server call reports. A failed deletion shows
        // up only as the toast from onError.
        deleteCommentFromServer(mActivityId, mCheckinComment.getId());
        Intent intent = new Intent("INTENT_FILTER_DELETE_COMMENT");
        intent.putExtra(CHECKIN_COMMENT_KEY, mCheckinComment);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    private void deleteCommentFromServer(final String activityId, final String commmentId) {
        ApiCaller<CheckinComment> task = new ApiCaller<CheckinComment>(getActivity(),
                getActivity().getString(R.string.comment_activity)) {
            @Override
            protected CheckinComment callApi(Object... params) throws ResponseException {
                // The server's answer is not used; null is handed to onCallback, which adds
                // nothing beyond the base behaviour.
                ServerApi.deleteComment(activityId, commmentId);
                return null;
            }

            @Override
            protected void onCallback(CheckinComment result, Object... params) {
                super.onCallback(result, params);

            }

            @Override
            protected void onError(ResponseException e) {
                super.onError(e);
                // The toast uses the application context, so it does not rely on the activity that
                // started the call.
                Context context = WelreTorApplication.getInstance().getApplicationContext();
                Toast.makeText(context, context.getString(R.string.failed_to_delete_comment),
                        Toast.LENGTH_SHORT).show();
            }

        };
        task.doCall();
    }
}
