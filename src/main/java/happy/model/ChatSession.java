package happy.model;

/**
 * The user's settings (table set_attribute, one row per uid) and the session's state flags.
 */
public class ChatSession {
    public boolean vibrateEnabled = true;
    /** Sound on new messages. */
    public boolean notifyEnabled = true;
    public boolean alarmEnabled = true;
    public boolean pushEnabled = true;
    public boolean cacheEnabled = true;
    /** Receive offline (private) messages. */
    public boolean messageTipEnabled = true;
    /** Set while a phone call has paused the room's audio. */
    public boolean audioPaused = false;
}
