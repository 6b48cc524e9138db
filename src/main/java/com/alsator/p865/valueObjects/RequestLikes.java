package com.alsator.p865.valueObjects;

import java.util.ArrayList;
import java.util.Map;

import ftcore.valueObjects.FTResponseBase;

/**
 * Asks for the likes of the project: the user's own current likes and, per target, how many other
 * users like it.
 */
public class RequestLikes extends RequestBase {
    @Override
    public Class<? extends FTResponseBase> getResponseClass() {
        return ResponseLikes.class;
    }

    /**
     * likesGlobal maps a target identifier to the number of other users who like it (Gson reads
     * the numbers as Double); likes are the targets the user likes.
     */
    public class ResponseLikes extends FTResponseBase {
        private Map<String, Object> likesGlobal;
        private ArrayList<RequestLike.ResponseLike> likes;

        public Map<String, Object> getLikesGlobal() {
            return likesGlobal;
        }

        public ArrayList<RequestLike.ResponseLike> getLikes() {
            return likes;
        }
    }
}
