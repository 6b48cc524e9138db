package com.alsator.p865.valueObjects;

import java.util.Map;

import ftcore.valueObjects.FTResponseResource;

/**
 * A message as the server keeps it (the field names are the JSON names). A message to a user has
 * a receiverUserId, a comment has the targetIdentifier of the commented container, and a message
 * with neither is a notification of the project. visibleFrom is in epoch seconds; data holds extra
 * values by key, "1" being a link.
 */
public class Message {
    // region fields

    private int id;
    private int userId;
    private Integer senderRoleId;
    private Integer receiverRoleId;
    private int receiverUserId;
    private String targetIdentifier;
    private String text;
    private FTResponseResource resource;
    private Map<String, Object> data;
    private int visibleFrom;

    // endregion

    // region properties

    public int getId() {
        return id;
    }
    public void setId(int value) {
        id = value;
    }

    public int getUserId() {
        return userId;
    }
    public void setUserId(int value) {
        userId = value;
    }

    public Integer getSenderRoleId() {
        return senderRoleId;
    }
    public void setSenderRoleId(Integer value) {
        senderRoleId = value;
    }

    public Integer getReceiverRoleId() {
        return receiverRoleId;
    }
    public void setReceiverRoleId(Integer value) {
        receiverRoleId = value;
    }

    public int getReceiverUserId() {
        return receiverUserId;
    }
    public void setReceiverUserId(int value) {
        receiverUserId = value;
    }

    public String getTargetIdentifier() {
        return targetIdentifier;
    }
    public void setTargetIdentifier(String value) {
        targetIdentifier = value;
    }

    public String getText() {
        return text;
    }
    public void setText(String value) {
        text = value;
    }

    public FTResponseResource getResource() {
        return resource;
    }
    public void setResource(FTResponseResource value) {
        resource = value;
    }

    public Map<String, Object> getData() {
        return data;
    }
    public void setData(Map<String, Object> value) {
        data = value;
    }

    public int getVisibleFrom() {
        return visibleFrom;
    }

    // endregion
}
