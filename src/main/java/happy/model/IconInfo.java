package happy.model;

/**
 * A badge icon from raw/icon.xml (idx, name, gif, type) with the drawable found for its gif.
 */
public class IconInfo {
    public String idx;
    public String name;
    public String gif;
    public String type;
    /** Drawable resource id of the icon. */
    public int resId;

    @Override
    public String toString() {
        return idx + "," + name + "," + gif + "," + type + "," + resId;
    }
}
