/*
 * Turns rows of a poll cursor into Poll objects and records a load status for the poll screens.
 * The cursor constructor walks every row once and reads columns by the PollQuery indices. It
 * decodes the options and response-options JSON with Gson, then sets LOADED with a list, or
 * NOT_FOUND with a null list. The int constructor builds a result with a status and no polls,
 * which the loader uses for ERROR and NOT_FOUND outcomes.
 */
package me.welretor.ui.poll;

import android.database.Cursor;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import me.welretor.api.model.PollOption;
import me.welretor.api.model.v2.Poll;
import me.welretor.api.model.v2.PollResponses;
import me.welretor.image.Utils;

import org.apache.commons.lang.StringUtils;

public class PollViewModelList {
    /**
     * The cursor constructor fills polls only when it sets LOADED; every other constructor path
     * leaves the list null.
     */
    public static final int LOADED = 1;
    public static final int ERROR = 2;
    public static final int NOT_FOUND = 3;
    private Gson sGson = Utils.createV2GsonParser();
    private List<Poll> polls;
    private int status;


    PollViewModelList(int status) {
        this.status = status;
    }

    PollViewModelList(Cursor cursor) {
        // A null cursor, an empty cursor or one that cannot move to its first row all give
        // NOT_FOUND. The cursor is not closed here; in the loader the caller closes it.
        if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
            status = LOADED;
            polls = new ArrayList<Poll>();
            do {
                Poll poll = new Poll();

                poll.setId(cursor.getString(PollQuery.POLL_ID));
                poll.setItemId(cursor.getString(PollQuery.ITEM_ID));
                poll.setName(cursor.getString(PollQuery.POLL_NAME));
                poll.setPoints(cursor.getInt(PollQuery.POINTS));
                // Dates are stored as longs, and Date(long) reads them as milliseconds since the
                // epoch.
                poll.setStartDate(new Date(cursor.getLong(PollQuery.START_DATE)));
                poll.setEndDate(new Date(cursor.getLong(PollQuery.END_DATE)));

                String options = cursor.getString(PollQuery.OPTIONS);
                if (StringUtils.isNotBlank(options)) {
                    // Blank options leave the poll's options unset. Options are sorted by display
                    // order, so stored orders 3, 1, 2 come out as 1, 2, 3. Collections.sort is
                    // stable, so options with equal orders keep their JSON order.
                    List<PollOption> pollOptions = sGson.fromJson(options, new TypeToken<List<PollOption>>() {
                    }.getType());
                    Collections.sort(pollOptions, new Comparator<PollOption>() {
                        @Override
                        public int compare(PollOption lhs, PollOption rhs) {
                            return lhs.getDisplayOrder() - rhs.getDisplayOrder();
                        }
                    });
                    poll.setOptions(pollOptions);
                }

                PollResponses pollResponses = new PollResponses();
                // The response count comes from its own column, whether or not any response-option
                // JSON is present.
                pollResponses.setCount(cursor.getInt(PollQuery.POLL_RESPONSE_COUNT));

                String responseOptions = cursor.getString(PollQuery.RESPONSE_OPTIONS);
                Log.d("DD","Response Options " + responseOptions);

                String userResponses = cursor.getString(PollQuery.USER_RESPONSE);
                if (StringUtils.isNotBlank(responseOptions)) {
                    List<PollResponses.PollResponseOption> pollResponseOptions = sGson.fromJson(responseOptions, new TypeToken<List<PollResponses.PollResponseOption>>() {
                    }.getType());
                    pollResponses.setOptions(pollResponseOptions);
                }

                if (StringUtils.isNotBlank(userResponses)) {
                }

                poll.setResponses(pollResponses);

                polls.add(poll);
            } while (cursor.moveToNext());
        } else {
            status = NOT_FOUND;
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<Poll> getPolls() {
        return polls;
    }

    public void setPolls(List<Poll> polls) {
        this.polls = polls;
    }



    /**
     * The index constants below must match the PROJECTION order, because the constructor reads
     * columns by position; reordering or inserting a column means shifting these constants too.
     */
    public interface PollQuery {
        public String[] PROJECTION = {
                "poll._id",
                "poll.poll_id",
                "poll.item_id",
                "poll.poll_name",
                "poll.poll_start_date",
                "poll.poll_end_date",
                "poll.poll_options",
                "poll.poll_response_options",
                "poll.poll_points",
                "poll.poll_user_response",
                "poll.poll_response_count"
        };
        public int _ID = 0;
        public int POLL_ID = 1;
        public int ITEM_ID = 2;
        public int POLL_NAME = 3;
        public int START_DATE = 4;
        public int END_DATE = 5;
        public int OPTIONS = 6;
        public int RESPONSE_OPTIONS = 7;
        public int POINTS = 8;
        public int USER_RESPONSE = 9;
        public int POLL_RESPONSE_COUNT = 10;


    }
}
