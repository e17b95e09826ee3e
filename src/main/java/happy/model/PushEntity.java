/*
 * Holds one push notice's fields, filled one by one through plain setters that store each value
 * unchanged; being Serializable lets the whole object travel as a single Intent extra, with its
 * start and end times kept as unparsed strings.
 */
package happy.model;

import java.io.Serializable;

/**
 * A push notice, sent to receivers as the "extra" of a com.msg.push.action broadcast.
 */
public class PushEntity implements Serializable {
    /**
     * Fixed at 1 so an instance serialized before a compatible field change still reads back;
     * changing it makes reading older serialized copies fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private int type;
    private int level;
    private int status;
    private String title;
    private String content;
    private String iconUrl;
    private String imageUrl;
    private String targetUrl;
    private String startTime;
    private String endTime;

    public void setId(String id) { this.id = id; }
    public void setType(int type) { this.type = type; }
    public void setLevel(int level) { this.level = level; }
    public void setStatus(int status) { this.status = status; }
    public void setTitle(String title) { this.title = title; }
    public void setContent(String content) { this.content = content; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public void setTargetUrl(String targetUrl) { this.targetUrl = targetUrl; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
    public void setEndTime(String endTime) { this.endTime = endTime; }
}
