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
    /**
     * As the call listeners use it: set while the room's audio plays (openAudio sets it, a call's
     * cancelAudio clears it), so a call can mute the room only while it is set.
     */
    public boolean audioPaused = true;
}
