package me.welretor.analytics;

import java.util.HashMap;

/**
 * Analytics calls used across the app. DDTracker stores each one as a metric file and sends them
 * in batches.
 */
public interface IDDAnalyticsManager {
    /**
     * Generally used to track activity page name
     * @param page
     */
    void trackViewWithValue(String page);

    /**
     * In DDTracker, a null, blank or "null" targetId leaves the target unset.
     */
    void trackViewWithValue(String page, String targetId);

    void trackViewWithValue(String page, String targetId, HashMap<String, String> metadata);

    /**
     * Tracks a checkpoint of the given type
     * @param state Type of the checkpoint
     * @param metadata Additional data for the checkpoint. This is optional
     */
    void trackCheckpoint(String state, HashMap<String, String> metadata);

    /**
     * Tracks the start of the application session
     */
    void trackStartSession();

    /**
     * Tracks the end of the application session
      * This session will cause a sync to the api to eventually happen.
     */
    void trackEndSession();

    /**
     * Tracks the click of a button on a view
     */
    void trackAction(String type, String targetId);

    /**
     * Like trackAction, with optional metadata. A null or empty map adds nothing to the metric.
     */
    void trackActionWithMetadata(String controllerName, String buttonName, HashMap<String,String> metadata);

}
