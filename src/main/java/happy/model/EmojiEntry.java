package happy.model;

/**
 * An emoticon from the face table: hot key (HK), image file (FP) and name (FN).
 */
public class EmojiEntry {
    public String hotKey;
    public String filePath;
    public String fileName;
}
