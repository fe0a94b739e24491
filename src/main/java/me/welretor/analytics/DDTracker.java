/*
 * Records analytics events as JSON files in a cache directory and uploads them in batches. Each
 * track method builds a Metric through createBaseMetric (timestamp, session data, global user id
 * or persisted anonymous id, event id), sets a type number, and track writes it to a file named
 * from System.nanoTime before calling processApiSync. An upload starts when at least
 * MAX_REQUEST_BATCH files exist or a sync is forced at session end, none is running and a server
 * provider exists; on success or a non-connection error the batch is deleted and the check
 * repeats, draining a backlog batch by batch. mIsProcessing, behind synchronized accessors, keeps
 * uploads from overlapping.
 */
package me.welretor.analytics;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import me.welretor.WelreTorApplication;
import me.welretor.EventConfigManager;
import me.welretor.StateManager;
import me.welretor.action.ApiCaller;
import me.welretor.api.RequestExecutor;
import me.welretor.api.ServerApi;
import me.welretor.api.model.Admin;
import me.welretor.api.model.GlobalUser;
import me.welretor.api.model.v2.Metric;
import me.welretor.api.model.v2.ViewData;
import me.welretor.api.model.v2.requests.CheckPointData;
import me.welretor.api.model.v2.requests.SessionData;
import me.welretor.api.model.v2.requests.UserActionData;
import me.welretor.api.services.ResponseException;
import me.welretor.image.Utils;
import me.welretor.util.ISO8601;
import me.welretor.util.LogUtils;

import org.apache.commons.lang.StringUtils;

public class DDTracker implements IDDAnalyticsManager {

    /**
     * Both the upload threshold and the batch size: with 29 files no sync starts unless forced;
     * with 45, the first 30 are sent and the other 15 wait, since the follow-up check after
     * deletion sees fewer than 30.
     */
    private static final int MAX_REQUEST_BATCH = 30;
    private static final String ANON_ID = "anon_id";
    private static final String TAG = LogUtils.getTag(DDTracker.class);


    /**
     * One parser both writes metric files and reads them back, so the two formats match.
     */
    private static Gson sGsonSerializer = Utils.createV2GsonParser();
    private static DDTracker sAnalytics = null;

    /**
     * Loaded from persistent storage; makeAnonymousId fills and saves it when missing, so the id
     * stays the same across launches.
     */
    String mAnonymousId = StateManager.getPersistedString(WelreTorApplication.getInstance(), ANON_ID);

    private Context mContext;

    private DDTracker(Context context) {
        mContext = context;
        makeAnonymousId();
    }

    /**
     * Lazy singleton built on the application instance, so its Context is not tied to any
     * activity.
     */
    public static DDTracker getInstance() {
        if (sAnalytics == null) {
            sAnalytics = new DDTracker(WelreTorApplication.getInstance());
        }

        return sAnalytics;
    }

    private boolean track(Metric metric) {
        return track(metric, false);
    }

    /**
     * Metrics with neither id are rejected; otherwise each metric becomes one file and a sync
     * check follows. forceSync only skips the batch threshold, not the in-progress or provider
     * checks. Returns false when writing fails.
     */
    private boolean track(Metric metric, boolean forceSync) {
        if (metric == null
                || !isValidMetric(metric)) {
            return false;
        }

        File file = getFileForMetric(metric);
        try (JsonWriter jw = new JsonWriter(new FileWriter(file))) {
            sGsonSerializer.toJson(metric, new TypeToken<Metric>() {}.getType(), jw);
            jw.flush();
            jw.close();
            processApiSync(forceSync);
            return true;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return false;
    }

    /**
     * The flag is set under this lock before the upload starts, so a concurrent caller sees
     * isProcessing and returns; syncMetric's callbacks clear it.
     */
    public synchronized void processApiSync(boolean forceSync) {
        File dir = getDeviceCacheDirectory();
        File[] files = getFilesInDir(dir);
        int size = files.length;

        if ((forceSync || size >= MAX_REQUEST_BATCH) && !isProcessing() && ServerApi.getProvider() != null) {
            setIsProcessing(true);
            File[] toProcessFiles = getFilesToSync(dir, files);
            List<Metric> metrics = getMetricListFromFiles(toProcessFiles);
            syncMetric(metrics, toProcessFiles);
        }
    }

    /**
     * Success and every error other than ERROR_NO_CONNECTION delete the batch, so a rejected batch
     * is dropped, not retried; a connection failure only clears the flag and keeps the files for
     * the next threshold or forced sync.
     */
    private void syncMetric(List<Metric> metrics, final File[] processedFiles) {
        final ApiCaller<Boolean> caller = new ApiCaller<Boolean>(mContext, "Syncing Metric") {

            @Override
            protected final Boolean callApi(Object... o) throws ResponseException {
                return ServerApi.syncMetric((List<Metric>) o[0]);
            }

            @Override
            protected final void onCallback(Boolean result, Object... params) {
                deleteSyncedFiles(processedFiles);
            }

            @Override
            protected void onError(ResponseException e) {
                Log.e(TAG, e.getMessage(), e);
                // 1000: the request could not be made, keep the files for a later sync
                if (e.getErrorCode() == RequestExecutor.ERROR_NO_CONNECTION) {
                    setIsProcessing(false);
                } else {
                    deleteSyncedFiles(processedFiles);
                }
            }
        };

        caller.doCall(metrics);
    }

    /**
     * A file that cannot be deleted throws a RuntimeException. After deletion,
     * processApiSync(false) starts the next batch only if a full one is already waiting.
     */
    private void deleteSyncedFiles(File[] processedFiles) {
        for (int i = 0; i < processedFiles.length; i++) {
            File f = processedFiles[i];
            if (!f.delete()) {
                throw new RuntimeException("Can't delete files.Analytics will not work");
            }
        }
        setIsProcessing(false);
        processApiSync(false);
    }

    @Override
    public void trackViewWithValue(String type, String targetId) {
        trackViewWithValue(type, targetId, null);
    }

    @Override
    public void trackViewWithValue(String type, String targetId, HashMap<String,String> metadata) {

        // The literal string "null" is treated like a missing target id; blank ids are also left
        // unset below.
        if (StringUtils.equals(targetId, "null")) {
            targetId = null;
        }

        Metric metric = createBaseMetric();
        // Views are type 3; the other methods use 1 for session start, 2 session end, 5 action, 6
        // checkpoint, 8 state and 9 notification.
        metric.setMetricType(3);

        if (metadata != null && !metadata.isEmpty()) {
            metric.setMetadata(sGsonSerializer.toJson(metadata));
        }

        ViewData viewData = new ViewData();
        viewData.setController(type);
        if (!StringUtils.isBlank(targetId)) {
            viewData.setTargetId(targetId);
        }

        metric.setViewData(viewData);

        track(metric);


    }

    @Override
    public void trackViewWithValue(String type) {
        trackViewWithValue(type, null);
    }

    @Override
    public void trackStartSession() {
        Metric metric = createBaseMetric();
        metric.setMetricType(1);
        // createBaseMetric already attached default session data; this replaces it with another
        // freshly generated default.
        SessionData sessionData = SessionData.generateDefault();
        metric.setSessionData(sessionData);
        track(metric);
    }

    @Override
    public void trackEndSession() {
        Metric metric = createBaseMetric();
        metric.setMetricType(2);
        // Only session end forces a sync, so metrics below the batch size are uploaded when a
        // session closes.
        track(metric, true);
    }

    @Override
    public void trackAction(String type, String targetId) {
        trackActionWithMetadata(type, targetId, null);
    }

    @Override
    public void trackActionWithMetadata(String type, String targetId, HashMap<String, String> metadata) {
        Metric metric = createBaseMetric();
        metric.setMetricType(5);

        if (metadata != null && !metadata.isEmpty()) {
            metric.setMetadata(sGsonSerializer.toJson(metadata));
        }

        UserActionData userActionData = new UserActionData();
        userActionData.setType(type);
        userActionData.setTargetId(targetId);

        metric.setUserActionData(userActionData);
        track(metric);
    }

    public void trackStateWithMetadata(String type, HashMap<String, String> metadata) {
        Metric metric = createBaseMetric();
        metric.setMetricType(8);

        if (metadata != null && !metadata.isEmpty()) {
            // State and notification metrics put the metadata JSON into context data, not the
            // metadata field the other methods use.
            metric.setContextData(sGsonSerializer.toJson(metadata));
        }

        track(metric);
    }

    public void trackNotificationWithMetadata(String type, HashMap<String, String> metadata) {
        Metric metric = createBaseMetric();
        metric.setMetricType(9);

        if (metadata != null && !metadata.isEmpty()) {
            metric.setContextData(sGsonSerializer.toJson(metadata));
        }

        track(metric);
    }

    @Override
    public void trackCheckpoint(String type, HashMap<String, String> metadata) {
        Metric metric = createBaseMetric();
        metric.setMetricType(6);

        if (metadata != null && !metadata.isEmpty()) {
            metric.setMetadata(sGsonSerializer.toJson(metadata));
        }

        CheckPointData checkPointData = new CheckPointData();
        checkPointData.setType(type);

        metric.setCheckPointData(checkPointData);
        track(metric);
    }

    private Metric createBaseMetric() {
        Metric metric = new Metric();
        metric.setCreated(ISO8601.now());

        SessionData sessionData = SessionData.generateDefault();
        metric.setSessionData(sessionData);
        GlobalUser globalUser = StateManager.getGlobalUser(WelreTorApplication.getInstance());


        // A stored global user is identified by its id alone; the anonymous id is sent only
        // without one, which satisfies isValidMetric's rule that one of the two be present.
        if (globalUser != null) {
            metric.setGlobalUserId(globalUser.getId());
        } else {
            metric.setAnonymousId(mAnonymousId);
        }


        Admin selectedEvent = EventConfigManager.getInstance(mContext).getEventConfig();

        if (selectedEvent != null) {
            metric.setApplicationId(selectedEvent.getId());
        }

        return metric;
    }

    private void makeAnonymousId() {

        // Generates a random UUID once and saves it under ANON_ID; an existing value is kept.
        if (StringUtils.isEmpty(mAnonymousId)) {
            mAnonymousId = UUID.randomUUID().toString();
            StateManager.keepString(mContext, ANON_ID, mAnonymousId);
        }

    }

    private boolean isValidMetric(Metric metric) {
        if (StringUtils.isBlank(metric.getAnonymousId()) && StringUtils.isBlank(metric.getGlobalUserId())) {
            Log.e(TAG, "Either annoymous id or global user id must be given");
            return false;
        }

        return true;
    }

    private File getDeviceCacheDirectory() {
        // Lives under cacheDir/"Welretor", which the system may clear, dropping unsent metrics.
        // Throws if the directory cannot be created.
        File file = new File(mContext.getCacheDir(), "Welretor");
        if (!file.exists()) {
            boolean dirMade = file.mkdir();
            if (!dirMade) {
                throw new RuntimeException("Could not make keen cache directory at: " + file.getAbsolutePath());
            }
        }
        return file;
    }

    private List<Metric> getMetricListFromFiles(File[] files) {
        List<Metric> metricList = new ArrayList<Metric>();

        final int numberOfFiles = files.length;
        for (int i = 0; i < numberOfFiles; i++) {
            Metric metric = getMetricFromFile(files[i]);
            if (metric != null) {
                metricList.add(metric);
            }
        }

        return metricList;
    }

    /**
     * Returns null on a read failure or a corrupt file. The caller skips that metric, but the
     * file stays in the batch and is deleted with it.
     */
    private Metric getMetricFromFile(File file) {
        try (JsonReader jsonReader = new JsonReader(new FileReader(file))) {
            return sGsonSerializer.fromJson(jsonReader, new TypeToken<Metric>() {}.getType());
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (IOException | JsonParseException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return null;
    }

    private long mCurrentTimeStamp;

    private File getFileForMetric(Metric metric) {
        //in the case the time between the metrics is too short and has equal timestamps
        long timeNow = System.nanoTime();
        // Example: if the first call reads 1000 and a second call also reads 1000, the second file
        // is named 1001.
        if (mCurrentTimeStamp == timeNow) {
            timeNow += 1;
        }

        mCurrentTimeStamp = timeNow;

        long identifier = mCurrentTimeStamp;
        File file = new File(getDeviceCacheDirectory(), String.valueOf(identifier));

        return file;
    }

    private File[] getFilesToSync(File dir, File[] allFiles) {
        // Arrays.asList is backed by the array, so sorting fileList also reorders allFiles.
        List<File> fileList = Arrays.asList(allFiles);

        Collections.sort(fileList, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return lhs.getAbsolutePath().compareToIgnoreCase(rhs.getAbsolutePath());
            }
        });

        // Takes at most MAX_REQUEST_BATCH files from the front of the sorted list. For names of
        // equal length, string order matches numeric order, so those files go out oldest first.
        int numfilesToSync = Math.min(MAX_REQUEST_BATCH, fileList.size());
        File[] toBatchFiles = new File[numfilesToSync];

        for (int i = 0; i < numfilesToSync; i++) {
            toBatchFiles[i] = fileList.get(i);
        }

        return toBatchFiles;
    }

    /**
     * Only regular files count toward the batch threshold; subdirectories are ignored.
     */
    private File[] getFilesInDir(File dir) {
        return dir.listFiles(new NonDirFileFilter());
    }

    static class NonDirFileFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            return pathname.isFile();
        }
    }

    //synchronized state

    private boolean mIsProcessing;

    /**
     * Both accessors lock the tracker, the same lock processApiSync holds, so the flag stays
     * consistent between the tracking thread and whatever thread runs the ApiCaller callbacks.
     */
    public synchronized boolean isProcessing() {
        return mIsProcessing;
    }

    public synchronized void setIsProcessing(boolean isProcessing) {
        mIsProcessing = isProcessing;
    }
}
