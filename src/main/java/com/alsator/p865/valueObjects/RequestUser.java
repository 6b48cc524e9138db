/*
 * Requests the user's own full record. Besides what RequestBase sends, it only changes the answer
 * class, so the server's JSON is read into ResponseUser. The inner classes are plain data holders
 * that nest into each other: a user holds metadata, questions with their offered answers, projects
 * and game results. Setters exist only for a user's confirmation, photo, metadatas and questions,
 * a metadata's id and value, and a question's identifier and answer. Every other field is only
 * read after the answer arrives.
 */
package com.alsator.p865.valueObjects;

import com.alsator.p865.globals.Games;

import java.util.ArrayList;

import ftcore.valueObjects.FTResponseBase;
import ftcore.valueObjects.FTResponseResource;

/**
 * Asks for the whole user: profile, metadata names and values, the questions with the user's
 * answers, projects and game state. Status 1 or 2 means the server no longer knows the user.
 * Its inner classes are also the shapes of RequestLogin, RequestRegister, RequestUserUpdate and
 * RequestUsers.
 */
public class RequestUser extends RequestBase {
    @Override
    public Class<? extends FTResponseBase> getResponseClass() {
        // Without this override the base class would read the answer as a bare FTResponseBase with
        // a status only, dropping every user field.
        return ResponseUser.class;
    }

    /**
     * A user as the server sends it. serverUrl and projects come with the own user only; the
     * login fills serverUrl.
     */
    public class ResponseUser extends FTResponseBase {
        /**
         * Primitive, so a user id the answer leaves out stays 0 instead of null; the same holds
         * for roleId, and for isConfirmed, which stays false.
         */
        private int userId;
        private String identifier;
        private String name;
        private int roleId;
        private boolean isConfirmed;
        private FTResponseResource photo;
        private ArrayList<ResponseMetadata> metadatas;
        private ArrayList<ResponseQuestion> questions;
        private ArrayList<ResponseProject> projects;
        private String serverUrl;
        /**
         * The game fields are boxed and stay null when absent, so unboxing one into an int without
         * a check throws a NullPointerException.
         */
        private Integer gamePoints;
        private Integer gameRanking;
        private Integer gameNumberOfUsers;
        private ArrayList<ResponseGameResult> gameResults;

        public int getUserId() {
            return userId;
        }

        public String getIdentifier() {
            return identifier;
        }

        public String getName() {
            return name;
        }

        public int getRoleId() {
            return roleId;
        }

        public boolean getIsConfirmed() {
            return isConfirmed;
        }
        public void setIsConfirmed(boolean value) {
            isConfirmed = value;
        }

        public FTResponseResource getPhoto() {
            return photo;
        }
        /**
         * Stores the given resource as it is; nothing is uploaded or copied here.
         */
        public void setPhoto(FTResponseResource value) {
            photo = value;
        }

        public ArrayList<ResponseMetadata> getMetadatas() {
            return metadatas;
        }
        /**
         * Keeps the given list itself, not a copy, so later changes to that list show up in this
         * user.
         */
        public void setMetadatas(ArrayList<ResponseMetadata> value) {
            metadatas = value;
        }

        public ArrayList<ResponseQuestion> getQuestions() {
            return questions;
        }
        public void setQuestions(ArrayList<ResponseQuestion> value) {
            questions = value;
        }

        /**
         * Returns the held list itself, so a caller who changes it changes this response. It stays
         * null in answers that carry no projects, such as those for other users.
         */
        public ArrayList<ResponseProject> getProjects() {
            return projects;
        }

        public String getServerUrl() {
            return serverUrl;
        }

        public Integer getGamePoints() {
            return gamePoints;
        }

        public Integer getGameRanking() {
            return gameRanking;
        }

        public Integer getGameNumberOfUsers() {
            return gameNumberOfUsers;
        }

        public ArrayList<ResponseGameResult> getGameResults() {
            return gameResults;
        }
    }

    /**
     * A metadata field: its id, its name and the user's value.
     */
    public class ResponseMetadata {
        private Integer id;
        private String name;
        private String value;

        public Integer getId() {
            return id;
        }
        public void setId(Integer value) {
            id = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
        /**
         * The parameter shares the field's name, so this.value is needed; a plain value = value
         * would leave the field unchanged.
         */
        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * A profile question with the user's answer. Type ids: 1 select (selectTypeId 2 multi), 2 date
     * (dateTypeId 2 date and time), 3 input (inputTypeId 2 multi-line; keyboardTypeId 2 numbers, 3
     * mail, 4 phone), 4 text. The condition reads "questionId=answerId,answerId AND ...".
     */
    public class ResponseQuestion {
        private String identifier;
        private String text;
        /**
         * Null when the answer leaves it out, so compare with equals or check for null before
         * unboxing, since a switch on a null Integer throws.
         */
        private Integer typeId;
        /**
         * Kept as the raw string; nothing here parses it or checks that the named questions and
         * answers exist.
         */
        private String condition;
        private Integer selectTypeId;
        private Integer dateTypeId;
        private Integer keyboardTypeId;
        private Integer inputTypeId;
        private ArrayList<ResponseQuestionAnswer> answers;
        /**
         * The user's answer as one string, whatever the question type; it is the field a
         * RequestUserUpdate carries back.
         */
        private String answer;

        public String getIdentifier() {
            return identifier;
        }
        public void setIdentifier(String value) {
            identifier = value;
        }

        public String getText() {
            return text;
        }

        public Integer getTypeId() {
            return typeId;
        }

        public String getCondition() {
            return condition;
        }

        public Integer getSelectTypeId() {
            return selectTypeId;
        }

        public Integer getDateTypeId() {
            return dateTypeId;
        }

        public Integer getKeyboardTypeId() {
            return keyboardTypeId;
        }

        public Integer getInputTypeId() {
            return inputTypeId;
        }

        public ArrayList<ResponseQuestionAnswer> getAnswers() {
            return answers;
        }

        public String getAnswer() {
            return answer;
        }
        public void setAnswer(String value) {
            answer = value;
        }
    }

    /**
     * One answer a select question offers.
     */
    public class ResponseQuestionAnswer {
        private String identifier;
        private String text;

        public String getIdentifier() {
            return identifier;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * A project the user belongs to. startsOn and endsOn are epoch seconds.
     */
    public class ResponseProject {
        private Integer projectId;
        private String identifier;
        private String name;
        /**
         * Epoch seconds in an Integer reach at most 2147483647. To turn them into milliseconds,
         * multiply by 1000L rather than 1000, or the int product overflows.
         */
        private Integer startsOn;
        private Integer endsOn;
        private String color1;
        private String color2;
        private String location;
        /**
         * Three-valued, and null when absent, so test with Boolean.TRUE.equals rather than
         * unboxing.
         */
        private Boolean supportsGamification;
        private Boolean supportsQRCodeScan;

        public Integer getProjectId() {
            return projectId;
        }

        public String getIdentifier() {
            return identifier;
        }

        public String getName() {
            return name;
        }

        public Integer getStartsOn() {
            return startsOn;
        }

        public Integer getEndsOn() {
            return endsOn;
        }

        public String getColor1() {
            return color1;
        }

        public String getColor2() {
            return color2;
        }

        public String getLocation() {
            return location;
        }

        public Boolean getSupportsGamification() {
            return supportsGamification;
        }

        public Boolean getSupportsQRCodeScan() {
            return supportsQRCodeScan;
        }
    }

    /**
     * The badge the user has reached in one game.
     */
    public class ResponseGameResult {
        /**
         * Both stay null when the answer leaves them out; GameResult holds the same pair of types
         * outside this response.
         */
        private Games.games game;
        private Games.badges badge;

        public Games.games getGame() {
            return game;
        }

        public Games.badges getBadge() {
            return badge;
        }
    }
}
