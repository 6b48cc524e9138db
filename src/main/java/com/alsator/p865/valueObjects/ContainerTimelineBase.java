package com.alsator.p865.valueObjects;

import com.content.ContentResource;

/**
 * An entry of the timeline: the date it shows from, its icon and image, and its text.
 */
public class ContainerTimelineBase extends ContainerBase {
    // region constructors

    public ContainerTimelineBase() {
    }

    // endregion

    // region properties

    /**
     * "yyyy-MM-dd HH:mm".
     */
    public String getTimelineDateShowString() {
        return this.readProperty("TimelineDateShow");
    }

    /**
     * Seconds since the epoch, held apart from the "TimelineDateShow" string. 0 until set.
     */
    private int _timelineDateShow;
    public int getTimelineDateShow() {
        return _timelineDateShow;
    }
    public void setTimelineDateShow(int value) {
        _timelineDateShow = value;
    }

    private ContentResource _timelineResourceIcon;
    public ContentResource getTimelineResourceIcon() {
        return _timelineResourceIcon;
    }
    public void setTimelineResourceIcon(ContentResource value) {
        _timelineResourceIcon = value;
    }

    private ContentResource _timelineResourceImage;
    public ContentResource getTimelineResourceImage() {
        return _timelineResourceImage;
    }
    public void setTimelineResourceImage(ContentResource value) {
        _timelineResourceImage = value;
    }

    public String getTimelineText() {
        return this.readProperty("TimelineText");
    }

    // endregion
}
