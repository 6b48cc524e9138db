package com.alsator.p865.valueObjects;

import java.util.Map;

import ftcore.valueObjects.FTResponseBase;

/**
 * Asks for the project's share counts, which the server counts from share actions (1003).
 */
public class RequestShares extends RequestBase {
    @Override
    public Class<? extends FTResponseBase> getResponseClass() {
        return ResponseShares.class;
    }

    /**
     * shares maps a target identifier to its share count (Gson reads the numbers as Double).
     */
    public class ResponseShares extends FTResponseBase {
        private Map<String, Object> shares;

        public Map<String, Object> getShares() {
            return shares;
        }
    }
}
