/*
 * Provides a multi-line text field in which @mentions and #hashtags typed by the user are
 * completed from cursor adapters backed by a content provider. The MetadataTagsTokenizer reports
 * each token to the callback below. The callback swaps in the matching adapter, starts its local
 * filter, and asks the server for matches, which are bulk-inserted into the provider. Picking a
 * suggestion turns the token into a coloured MetadataTagSpan that carries its MetadataTag. A
 * TextWatcher drops a span once its text is edited, or deletes the whole token on deletion, and
 * getMetadataTags reads spans plus regex-found hashtags back out.
 */
package me.welretor.views;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.action.ApiCaller;
import me.welretor.api.ServerApi;
import me.welretor.api.model.activityfeed.MetadataTag;
import me.welretor.api.model.v2.Hashtag;
import me.welretor.api.model.v2.Mention;
import me.welretor.api.model.v2.User;
import me.welretor.api.services.ResponseException;
import me.welretor.db.tables.HashtagTable;
import me.welretor.db.tables.UserTable;
import me.welretor.ui.MetadataTagsTokenizer;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang.StringUtils;

public class SocialAutoCompleteTextView extends MultiAutoCompleteTextView {

    /**
     * Set only while addMetaDataString rewrites the text, so the watcher ignores that rewrite
     * instead of treating it as a user edit of a span.
     */
    private boolean mJustSelectedAutoComplete = false;
    private AtMentionUserCursorAdapter mAtMentionAdapter;
    private HashTagCursorAdapter mHashTagAdapter;
    /**
     * Shared by both searches, so asking again for the same filter, even switching between mention
     * and hashtag with identical text, starts no new filter or server call.
     */
    private String mLastSearchedFilter;
    /**
     * The tags in the text, read on the UI thread for the mention query that runs on the filter's
     * thread.
     */
    private volatile List<MetadataTag> mMetadataTagsInText = new ArrayList<MetadataTag>();
    private Context mContext;
    /**
     * Read once in setup and never refreshed; it decides whether mention searches may go to the
     * server.
     */
    private boolean mHasMoreUsers = false;

    private MetadataTagsTokenizer.MetadataTagsCallback mMetadataTagsCallback = new MetadataTagsTokenizer.MetadataTagsCallback() {
        // Kept across searches so that a longer filter can reuse what was learned from a shorter
        // one that it contains.
        private String previousServerFilter = "";
        private boolean gotResultsFromServer = true;

        @Override
        public void searchTag(final String filter) {
            // Snapshot taken on the UI thread before filtering, so the background mention query
            // can leave out users already mentioned.
            mMetadataTagsInText = getMetadataTags();
            if (!StringUtils.equals(mLastSearchedFilter, filter) && StringUtils.isNotBlank(filter)) {
                mLastSearchedFilter = filter;
                // The local filter runs its query off the UI thread, while setAdapter makes the
                // dropdown show mention rows.
                mAtMentionAdapter.getFilter().filter(filter);
                setAdapter(mAtMentionAdapter);

                ApiCaller<List<Mention>> caller = new ApiCaller<List<Mention>>(mContext, mContext.getString(R.string.mention)) {

                    @Override
                    protected List<Mention> callApi(Object... args) throws ResponseException {
                        return ServerApi.getMentions((String) args[0]);
                    }

                    @Override
                    protected void onCallback(List<Mention> result, Object... args) {
                        // Records whether this response was empty. The check below uses it to skip
                        // server calls for longer filters that extend this one.
                        gotResultsFromServer = result.size() > 0;
                        ContentValues[] mNewValues = new ContentValues[result.size()];

                        for (int i = 0; i < result.size(); i++) {
                            Mention currMention = result.get(i);
                            mNewValues[i] = new ContentValues();
                            mNewValues[i].put("first_name", currMention.getFirstName());
                            mNewValues[i].put("last_name", currMention.getLastName());
                            mNewValues[i].put("user_id", currMention.getUserId());
                            mNewValues[i].put("image_url", currMention.getImageUrl());
                            mNewValues[i].put("is_complete", false);
                        }

                        // Stores the returned users as rows marked incomplete in the provider's
                        // mention table, where the local mention query looks for matches.
                        mContext.getContentResolver().bulkInsert(UserTable.buildMentionUri(), mNewValues);
                    }
                };

                // If there are more people to search for then search specifically for more users, and filter like normal
                if (mHasMoreUsers && filter.length() >= 3) {

                    // if we haven't looked up previous letters then call it again.
                    // if we have looked it up but didn't get results back then
                    // there's no need to look it up again.
                    boolean shouldCallApi = true;
                    // Example: after "ann" returned nothing, "anna" contains "ann", so the call is
                    // skipped; had "ann" returned users, or were the new filter "bob", the call
                    // would go ahead. The flag holds the outcome of the most recent callback that
                    // has run.
                    if (StringUtils.isNotBlank(previousServerFilter) && filter.contains(previousServerFilter)) {
                        shouldCallApi = gotResultsFromServer;
                    }

                    if (shouldCallApi) {
                        caller.doCall(filter);
                    }
                    // Updated even when the call was skipped, so "annab" is then compared with
                    // "anna" while the flag still reflects the empty "ann" response.
                    previousServerFilter = filter;
                }
            }
        }

        @Override
        public void searchHashtag(final String filter) {
            if (!StringUtils.equals(mLastSearchedFilter, filter) && StringUtils.isNotBlank(filter)) {
                mLastSearchedFilter = filter;
                mHashTagAdapter.getFilter().filter(filter);
                setAdapter(mHashTagAdapter);

                // Unlike mentions, hashtag searches go to the server for every new non-blank
                // filter, with no length minimum or reuse of earlier empty results.
                ApiCaller<List<Hashtag>> caller = new ApiCaller<List<Hashtag>>(mContext, mContext.getString(R.string.mention)) {

                    @Override
                    protected List<Hashtag> callApi(Object... args) throws ResponseException {
                        return ServerApi.getHashtags((String)args[0]);
                    }

                    @Override
                    protected void onCallback(List<Hashtag> result, Object... args) {
                        ContentValues[] hashtagValues = new ContentValues[result.size()];

                        for (int i = 0; i < result.size(); i++) {
                            Hashtag currHashtag = result.get(i);
                            hashtagValues[i] = new ContentValues();
                            // Each hashtag is stored with its value as name and its count, which
                            // the hashtag search URI queries later.
                            hashtagValues[i].put("name", currHashtag.getValue());
                            hashtagValues[i].put("count", currHashtag.getCount());
                        }

                        mContext.getContentResolver().bulkInsert(HashtagTable.CONTENT_URI, hashtagValues);
                    }
                };

                caller.doCall(filter);
            }
        }
    };

    public SocialAutoCompleteTextView(Context context) {
        super(context);
        setup(context);
    }

    public SocialAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public SocialAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    /**
     * Sets up the adapters before any text is typed, which the tokenizer callback needs because it
     * dereferences both of them.
     */
    private void setup(Context context) {
        mContext = context;
        mHasMoreUsers = StateManager.getHasMoreUsers(context);

        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        setTokenizer(new MetadataTagsTokenizer(mMetadataTagsCallback, UIUtils.getPrimaryColor(mContext)));

        setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Both adapters extend MetadataTagAdapter, so the cast holds whichever one is
                // showing. The tag's start is worked out backwards from the cursor by its length,
                // so this assumes the cursor sits right after the completed token.
                addMetaDataString(((MetadataTagAdapter)getAdapter()).getMetadataTag(position));
            }
        });

        mAtMentionAdapter = new AtMentionUserCursorAdapter(mContext, null, 0);
        mHashTagAdapter = new HashTagCursorAdapter(mContext, null, 0);

        addTextChangedListener(new MetadataTagHandler());
        setAdapter(mHashTagAdapter);
        // A threshold of 1 lets one character after the prefix open the dropdown.
        setThreshold(1);
    }

    public void addReplyUserMention(User user) {
        MetadataTag userMetadata = new MetadataTag();
        userMetadata.setType("Mention");
        userMetadata.setValue(user.getUserId());
        userMetadata.setLength(user.getName().length() + 1);

        addMetaDataString(userMetadata, 0);
    }

    private void addMetaDataString(MetadataTag metadataTag) {
        addMetaDataString(metadataTag, getSelectionEnd() - metadataTag.getLength());
    }

    private void addMetaDataString(MetadataTag metadataTag, int startIndex) {
        mJustSelectedAutoComplete = true;

        metadataTag.setStartIndex(startIndex);
        // Throws if the start index and length reach outside the current text, for example when
        // the cursor is nearer the start than the tag's length.
        final String metaDataTagText = getText().subSequence(metadataTag.getStartIndex(), metadataTag.getStartIndex() + metadataTag.getLength()).toString();
        final SpannableString spannableString = new SpannableString(metaDataTagText);
        spannableString.setSpan(new MetadataTagSpan(UIUtils.getPrimaryColor(mContext), metadataTag), 0, metaDataTagText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Replaces the token with a spanned copy plus a trailing space and resets the whole text.
        // For start 0 and length 8 the span covers 0 to 8, the space sits at 8, and the cursor
        // goes to 9.
        setText(getText().replace(metadataTag.getStartIndex(), metadataTag.getStartIndex() + metadataTag.getLength(), TextUtils.concat(spannableString, " ")));
        setSelection(metadataTag.getStartIndex() + metadataTag.getLength() + 1);

        mJustSelectedAutoComplete = false;
    }

    public List<MetadataTag> getMetadataTags() {
        final List<MetadataTag> metadataTags = new ArrayList<MetadataTag>();
        final Editable text = getEditableText();

        MetadataTagSpan[] metadataTagSpans = text.getSpans(0, text.length(), MetadataTagSpan.class);
        for (MetadataTagSpan metadataTagSpan : metadataTagSpans) {
            MetadataTag metadataTag = metadataTagSpan.getMetadataTag();
            // Span positions move as text is edited, so the start index is refreshed from the
            // span, and the stored tag object is updated in place.
            metadataTag.setStartIndex(text.getSpanStart(metadataTagSpan));
            metadataTags.add(metadataTag);
        }

        // find all the hashtags in the text and add them to the metadata tags
        final Pattern hashtagPattern = Pattern.compile("#(\\w+)");
        final Matcher mat = hashtagPattern.matcher(text);
        while (mat.find()) {
            // create the metadatatag object
            final MetadataTag metadataTag = new MetadataTag();
            metadataTag.setValue(mat.group().substring(1));
            metadataTag.setType("Hashtag");
            metadataTag.setStartIndex(mat.start());
            metadataTag.setLength(mat.end() - mat.start());

            // if the hashtag isn't already added, then add it
            if (!metadataTags.contains(metadataTag)) {
                metadataTags.add(metadataTag);
            }
        }

        return metadataTags;
    }

    private class MetadataTagHandler implements TextWatcher {

        /**
         * Filled in beforeTextChanged and consumed in afterTextChanged of the same edit.
         */
        private final List<MetadataTagSpan> mMetadataTagSpansToRemove = new ArrayList<MetadataTagSpan>();
        private boolean deleteText = false;

        public void onTextChanged(CharSequence text, int start, int before, int count) {

        }

        public void beforeTextChanged(CharSequence text, int start, int count, int after) {

            // True only for a pure deletion; a replacement that inserts characters still unmarks
            // the span but leaves its text.
            deleteText = count > 0 && after == 0;

            if (!mJustSelectedAutoComplete) {
                final int end = start + count;
                final Editable message = getEditableText();
                // getSpans also returns spans that merely touch the edited range, which is why the
                // strict overlap test below is needed.
                final MetadataTagSpan[] list = message.getSpans(start, end, MetadataTagSpan.class);

                for (MetadataTagSpan metadataTagSpan : list) {

                    int spanStart = message.getSpanStart(metadataTagSpan);
                    int spanEnd = message.getSpanEnd(metadataTagSpan);

                    // For a span at 0 to 8, typing at 8 gives start 8 and end 8, and 8 > 8 fails,
                    // so appending after a tag keeps it; an edit at 3 overlaps and marks it.
                    if (spanStart < end && spanEnd > start) {
                        // span overlaps the changed text, mark it for removal
                        mMetadataTagSpansToRemove.add(metadataTagSpan);
                    }
                }
            }
        }

        public void afterTextChanged(Editable text) {

            if (!mJustSelectedAutoComplete) {
                final Editable message = getEditableText();
                // The deletes below come back through this watcher, so the marked spans are taken
                // out of the list before them.
                final List<MetadataTagSpan> metadataTagSpansToRemove = new ArrayList<MetadataTagSpan>(mMetadataTagSpansToRemove);
                mMetadataTagSpansToRemove.clear();

                for (MetadataTagSpan metadataTagSpan : metadataTagSpansToRemove) {

                    int spanStart = message.getSpanStart(metadataTagSpan);
                    int spanEnd = message.getSpanEnd(metadataTagSpan);
                    message.removeSpan(metadataTagSpan);

                    // Backspacing the last character of "@Ann Lee" shrinks the span to 0 to 7, and
                    // this deletes the rest so the whole mention disappears. A span whose text was
                    // fully deleted has equal ends and needs no delete.
                    if (deleteText && spanStart != spanEnd) {
                        message.delete(spanStart, spanEnd);
                    }
                }

                // Leaves the list empty for the next edit after the nested delete callbacks have
                // run.
                mMetadataTagSpansToRemove.clear();
            }
        }


    }

    /**
     * Carries the MetadataTag with the coloured text, so the tag follows its text through edits
     * and getMetadataTags can recover it.
     */
    private class MetadataTagSpan extends ForegroundColorSpan {
        private MetadataTag metadataTag;

        public MetadataTagSpan(int color, MetadataTag metadataTag) {
            super(color);
            this.metadataTag = metadataTag;
        }

        public MetadataTag getMetadataTag() {
            return metadataTag;
        }

        public void setMetadataTag(MetadataTag metadataTag) {
            this.metadataTag = metadataTag;
        }
    }

    protected class HashTagCursorAdapter extends MetadataTagAdapter {

        private LayoutInflater mLayoutInflater;

        public HashTagCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public CharSequence convertToString(Cursor cursor) {
            // Column 1 of the hashtag projection is the hashtag name; getMetadataTag and bindView
            // read the same column.
            return cursor.getString(1);
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            Cursor retVal = null;
            // A null constraint yields no cursor, so no query is made.
            if (constraint != null) {
                retVal = mContext.getContentResolver().query(HashtagTable.buildHashtagSearchUri(constraint.toString()), UtilCursor.IHashtagQuery.PROJECTION, null, null, null);
            }
            return retVal;
        }

        @Override
        public MetadataTag getMetadataTag(int position) {
            String hashtag = ((Cursor) getItem(position)).getString(1);

            MetadataTag metadataTag = new MetadataTag();
            metadataTag.setType("Hashtag");
            metadataTag.setValue(hashtag);
            // The extra one counts the '#' before the hashtag in the text.
            metadataTag.setLength(hashtag.length() + 1);

            return metadataTag;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return this.mLayoutInflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final TextView textView = (TextView) view.findViewById(android.R.id.text1);
            textView.setText(cursor.getString(1));
        }

    }

    protected class AtMentionUserCursorAdapter extends MetadataTagAdapter {

        private LayoutInflater mLayoutInflater;

        public AtMentionUserCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public CharSequence convertToString(Cursor cursor) {
            // Column 4 is the text inserted on completion; getMetadataTag bases the tag length on
            // it, so the two must match.
            return cursor.getString(4);
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            Cursor retVal = null;
            if (constraint != null) {
                final List<String> userIdsToIgnore = new ArrayList<String>();
                // Excludes the signed-in user and every tag value from the snapshot, hashtag
                // values included, since the snapshot holds both kinds.
                userIdsToIgnore.add(StateManager.getUserId(mContext));

                // ignore mentions that are already in the text
                final List<MetadataTag> metaDataTagList = mMetadataTagsInText;
                for (MetadataTag metadataTag : metaDataTagList) {
                    userIdsToIgnore.add(metadataTag.getValue());
                }

                // The LIMIT clause is appended to the sort order, so at most ten users come back,
                // ordered by first then last name.
                retVal = mContext.getContentResolver().query(UserTable.buildMentionSearchUri(constraint.toString(), userIdsToIgnore), UtilCursor.IMentionQuery.PROJECTION, null, null, "first_name,last_name COLLATE LOCALIZED LIMIT 10");
            }
            return retVal;
        }

        @Override
        public MetadataTag getMetadataTag(int position) {
            final Cursor cursor = (Cursor) getItem(position);

            final MetadataTag metadataTag = new MetadataTag();
            // Column 1 is taken as the tag value, the id that getMetadataTags reports and that
            // later queries exclude.
            metadataTag.setValue(cursor.getString(1));
            metadataTag.setType("Mention");
            // + 1 because we need to account for the '@' and start where the metadata first and last name starts.
            metadataTag.setLength(cursor.getString(4).length() + 1);

            return metadataTag;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final View view = this.mLayoutInflater.inflate(R.layout.user_autocomplete, parent, false);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final String firstAndLast = cursor.getString(4);

            final TextView textView = (TextView) view.findViewById(R.id.user_autocomplete_text);
            textView.setText(firstAndLast);

            final CircularPersonView circularPersonView = (CircularPersonView) view.findViewById(R.id.user_autocomplete_person_view);
            // Passes column 5 together with the displayed name to the person view.
            circularPersonView.setData(cursor.getString(5), firstAndLast);
        }
    }

    private abstract class MetadataTagAdapter extends CursorAdapter {
        public MetadataTagAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            // Delegates to the adapter's FilterQueryProvider; both adapters above override this
            // with their own provider queries.
            return getFilterQueryProvider().runQuery(constraint);
        }

        /**
         * Turns a dropdown row into a new tag whose length includes the one-character prefix;
         * addMetaDataString sets its start index afterwards.
         */
        public abstract MetadataTag getMetadataTag(int position);
    }
}
