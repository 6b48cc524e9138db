// Part of the stand-in for the app's backend (see StubServer).
package server;

import java.util.List;
import java.util.Map;

/**
 * The JSON shapes the stub server reads and writes. Field names are the JSON names and equal the
 * field names of the app's Request classes and their responses.
 */
final class Dto {
    private Dto() {
    }

    /** Every request: the user (RequestBase) and the fields of each request class. */
    static class Request {
        Integer userId;
        String userIdentifier;
        Integer projectId;
        // RequestLogin, RequestRegister, RequestAction
        String identifier;
        String password;
        boolean isGuest;
        // RequestAction
        int actionId;
        String value;
        // RequestLike
        Like like;
        // RequestUserUpdate
        User user;
        // RequestMessagePost
        Message message;
    }

    static class Response {
        Integer statusCode;
    }

    static class Resource extends Response {
        String hash;
        String extension;
        long size;
        int pixelWidth;
        int pixelHeight;
    }

    static class User extends Response {
        Integer userId;
        String identifier;
        String name;
        Integer roleId;
        Boolean isConfirmed;
        Resource photo;
        List<Metadata> metadatas;
        List<Question> questions;
        List<Project> projects;
        String serverUrl;
        Integer gamePoints;
        Integer gameRanking;
        Integer gameNumberOfUsers;
        List<GameResult> gameResults;
    }

    static class Metadata {
        Integer id;
        String name;
        String value;
    }

    static class Question {
        String identifier;
        String text;
        Integer typeId;
        String condition;
        Integer selectTypeId;
        Integer dateTypeId;
        Integer keyboardTypeId;
        Integer inputTypeId;
        List<Answer> answers;
        String answer;
    }

    static class Answer {
        String identifier;
        String text;
    }

    static class Project {
        Integer projectId;
        String identifier;
        String name;
        Integer startsOn;
        Integer endsOn;
        String color1;
        String color2;
        String location;
        Boolean supportsGamification;
        Boolean supportsQRCodeScan;
    }

    static class GameResult {
        String game;
        String badge;
    }

    static class Like {
        String targetIdentifier;
        Integer createdOn;
        Boolean isLike;
    }

    static class Likes extends Response {
        Map<String, Integer> likesGlobal;
        List<Like> likes;
    }

    static class Shares extends Response {
        Map<String, Integer> shares;
    }

    static class Users extends Response {
        List<User> users;
    }

    static class Message {
        int id;
        int userId;
        Integer senderRoleId;
        Integer receiverRoleId;
        int receiverUserId;
        String targetIdentifier;
        String text;
        Resource resource;
        Map<String, Object> data;
        int visibleFrom;
        // kept on the server only
        transient Integer projectId;
    }

    static class Messages extends Response {
        List<Message> messages;
    }
}
