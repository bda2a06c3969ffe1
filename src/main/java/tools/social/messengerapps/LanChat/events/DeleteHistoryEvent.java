/*
 * Carries no data; the event type alone is the signal.
 */
package tools.social.messengerapps.LanChat.events;

public class DeleteHistoryEvent {
}
