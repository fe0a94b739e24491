package me.welretor.events;

/**
 * Posted by ImageUploadService when an upload run ends.
 */
public class PhotoUploadedEvent {
}
