package com.alsator.p865.valueObjects;

/**
 * Sends one like or unlike of the user. The server keeps, per user and target, the one with the
 * latest createdOn. The answer is a status only.
 */
public class RequestLike extends RequestBase {
    // region fields

    private ResponseLike like;

    // endregion

    // region properties

    public ResponseLike getLike() {
        return like;
    }
    public void setLike(ResponseLike value) {
        like = value;
    }

    // endregion

    /**
     * One like: the liked target, when it was made (epoch seconds on the device) and whether it is
     * a like or its removal.
     */
    public class ResponseLike {
        private String targetIdentifier;
        private Integer createdOn;
        private Boolean isLike;

        public String getTargetIdentifier() {
            return targetIdentifier;
        }
        public void setTargetIdentifier(String value) {
            targetIdentifier = value;
        }

        public Integer getCreatedOn() {
            return createdOn;
        }
        public void setCreatedOn(Integer value) {
            createdOn = value;
        }

        public Boolean getIsLike() {
            return isLike;
        }
        public void setIsLike(Boolean value) {
            isLike = value;
        }
    }
}
