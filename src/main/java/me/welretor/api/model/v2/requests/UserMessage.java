package me.welretor.api.model.v2.requests;

/**
 * A private message to another attendee.
 */
public class UserMessage {
}
