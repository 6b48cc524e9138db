package com.alsator.p865.valueObjects;

import java.util.ArrayList;

import ftcore.valueObjects.FTResponseBase;

/**
 * Asks for the users of the project, each with profile, metadata values, question answers and
 * game state (points, ranking among the project's users, number of users, badges).
 */
public class RequestUsers extends RequestBase {
    @Override
    public Class<? extends FTResponseBase> getResponseClass() {
        return ResponseUsers.class;
    }

    /**
     * The users, each a RequestUser.ResponseUser whose questions carry only identifier and answer.
     */
    public class ResponseUsers extends FTResponseBase {
        private ArrayList<RequestUser.ResponseUser> users;

        public ArrayList<RequestUser.ResponseUser> getUsers() {
            return users;
        }
    }
}
