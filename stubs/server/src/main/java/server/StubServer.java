// Stand-in for the app's backend, written for this project: a small working server for tests and
// local runs. It keeps its state in memory, seeded from seed.json and the files in resources/
// beside it, and computes every answer from what was sent and stored.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The app's protocol over HTTP with JSON: every request class is POSTed to "/RequestClassName"
 * and answered with its response (statusCode 0 on success, 1 for an unknown user or wrong login, 3
 * for an invalid request, 4 for a project the user is not part of). "GET /resource/hash.extension"
 * serves a stored file; "POST /RequestResourceUpload?userId=..&userIdentifier=.." stores the body.
 * A mail registration prints the new account's password to standard output, where a mail would
 * bring it.
 */
public class StubServer {
    private static final int StatusOk = 0;
    private static final int StatusUnknownUser = 1;
    private static final int StatusInvalid = 3;
    private static final int StatusWrongProject = 4;

    private final HttpServer server;
    private final Store store;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();

    /** Binds to the loopback address; port 0 takes a free port. */
    public StubServer(int port) throws IOException {
        store = new Store();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        StubServer stubServer = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        stubServer.start();
        System.out.println("stub server listening on " + stubServer.getUrl());
    }

    // region HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (exchange.getRequestMethod().equals("GET") && path.startsWith("/resource/")) {
                sendResource(exchange, path.substring("/resource/".length()));
                return;
            }
            if (exchange.getRequestMethod().equals("POST") == false) {
                sendStatus(exchange, 405);
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.equals("/RequestResourceUpload")) {
                sendJson(exchange, upload(exchange.getRequestURI(), body));
                return;
            }
            Dto.Request request = gson.fromJson(new String(body, StandardCharsets.UTF_8), Dto.Request.class);
            if (request == null) {
                request = new Dto.Request();
            }
            Dto.Response response = answer(path.substring(1), request);
            if (response == null) {
                sendStatus(exchange, 404);
                return;
            }
            sendJson(exchange, response);
        } catch (JsonParseException e) {
            sendStatus(exchange, 400);
        } finally {
            exchange.close();
        }
    }

    private Dto.Response answer(String name, Dto.Request request) {
        switch (name) {
            case "RequestLogin":
                return login(request);
            case "RequestRegister":
                return register(request);
            case "RequestUser":
                return user(request);
            case "RequestUserUpdate":
                return userUpdate(request);
            case "RequestUsers":
                return users(request);
            case "RequestAction":
                return action(request);
            case "RequestLike":
                return like(request);
            case "RequestLikes":
                return likes(request);
            case "RequestShares":
                return shares(request);
            case "RequestMessages":
                return messages(request);
            case "RequestMessagePost":
                return messagePost(request);
            default:
                return null;
        }
    }

    private void sendJson(HttpExchange exchange, Object response) throws IOException {
        byte[] bytes = gson.toJson(response).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(bytes);
        }
    }

    private void sendStatus(HttpExchange exchange, int httpStatus) throws IOException {
        exchange.sendResponseHeaders(httpStatus, -1);
    }

    private void sendResource(HttpExchange exchange, String hashWithExtension) throws IOException {
        int positionDot = hashWithExtension.lastIndexOf('.');
        Store.StoredFile file = positionDot > 0 ? store.files.get(hashWithExtension.substring(0, positionDot)) : null;
        if (file == null || file.resource.extension.equalsIgnoreCase(hashWithExtension.substring(positionDot + 1)) == false) {
            sendStatus(exchange, 404);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", contentType(file.resource.extension));
        exchange.sendResponseHeaders(200, file.bytes.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(file.bytes);
        }
    }

    private static String contentType(String extension) {
        switch (extension.toLowerCase()) {
            case "png":
                return "image/png";
            case "jpg":
                return "image/jpeg";
            case "gif":
                return "image/gif";
            case "pdf":
                return "application/pdf";
            default:
                return "application/octet-stream";
        }
    }

    private static Dto.Response status(int statusCode) {
        Dto.Response response = new Dto.Response();
        response.statusCode = statusCode;
        return response;
    }

    // endregion

    // region Users

    /** Mail and password of an account: the whole user with projects and this server's URL. */
    private Dto.Response login(Dto.Request request) {
        Store.Account account = request.identifier != null ? store.findUserByMail(request.identifier) : null;
        if (account == null || account.password == null || account.password.equals(request.password) == false) {
            return status(StatusUnknownUser);
        }
        Dto.User response = ownUser(account, request.projectId);
        response.serverUrl = getUrl();
        return response;
    }

    /**
     * A guest gets an account (role 6, in every project) and is answered like a login. A mail
     * address gets an account with a new password, printed to standard output; a known address
     * gets its password printed again.
     */
    private Dto.Response register(Dto.Request request) {
        if (request.isGuest) {
            Store.Account account = createAccount(6);
            account.name = "Guest " + account.userId;
            Dto.User response = ownUser(account, request.projectId);
            response.serverUrl = getUrl();
            return response;
        }

        String mail = request.identifier != null ? request.identifier.trim() : "";
        if (mail.matches("[^@\\s]+@[^@\\s]+") == false) {
            return status(StatusInvalid);
        }
        Store.Account account = store.findUserByMail(mail);
        if (account == null) {
            account = createAccount(3);
            account.mail = mail;
            account.password = createPassword();
            account.metadatas.put(3, mail);
        }
        System.out.println("password for " + account.mail + ": " + account.password);
        return status(StatusOk);
    }

    private Store.Account createAccount(int roleId) {
        Store.Account account = new Store.Account();
        account.userId = store.users.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
        account.identifier = UUID.randomUUID().toString();
        account.roleId = roleId;
        for (Dto.Project project : store.projects) {
            account.projects.add(project.projectId);
        }
        store.users.put(account.userId, account);
        return account;
    }

    private String createPassword() {
        String characters = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder password = new StringBuilder();
        for (int index = 0; index < 8; index++) {
            password.append(characters.charAt(random.nextInt(characters.length())));
        }
        return password.toString();
    }

    private Dto.Response user(Dto.Request request) {
        Store.Account account = store.findUser(request.userId, request.userIdentifier);
        if (account == null) {
            return status(StatusUnknownUser);
        }
        return ownUser(account, request.projectId);
    }

    /**
     * Stores confirmation, the values of known metadata, the answers to known questions (an empty
     * value removes one) and the photo, which must be a stored file or none.
     */
    private Dto.Response userUpdate(Dto.Request request) {
        Store.Account account = store.findUser(request.userId, request.userIdentifier);
        if (account == null) {
            return status(StatusUnknownUser);
        }
        Dto.User user = request.user;
        if (user == null || (user.photo != null && store.files.containsKey(user.photo.hash) == false)) {
            return status(StatusInvalid);
        }

        if (user.isConfirmed != null) {
            account.isConfirmed = user.isConfirmed;
        }
        if (user.metadatas != null) {
            for (Dto.Metadata metadata : user.metadatas) {
                if (metadata.id != null && findMetadata(metadata.id) != null) {
                    putOrRemove(account.metadatas, metadata.id, metadata.value);
                }
            }
        }
        if (user.questions != null) {
            for (Dto.Question question : user.questions) {
                if (findQuestion(question.identifier) != null) {
                    putOrRemove(account.answers, question.identifier, question.answer);
                }
            }
        }
        account.photo = user.photo != null ? user.photo.hash : null;

        return ownUser(account, request.projectId);
    }

    private static <K> void putOrRemove(Map<K, String> map, K key, String value) {
        if (value == null || value.length() == 0) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
    }

    private Dto.Metadata findMetadata(int id) {
        for (Dto.Metadata metadata : store.metadatas) {
            if (metadata.id == id) {
                return metadata;
            }
        }
        return null;
    }

    private Dto.Question findQuestion(String identifier) {
        for (Dto.Question question : store.questions) {
            if (question.identifier.equals(identifier)) {
                return question;
            }
        }
        return null;
    }

    /** The project's users, each with metadata values, answers and game state. */
    private Dto.Response users(Dto.Request request) {
        Store.Account account = store.findUser(request.userId, request.userIdentifier);
        if (account == null) {
            return status(StatusUnknownUser);
        }
        if (request.projectId == null || account.projects.contains(request.projectId) == false) {
            return status(StatusWrongProject);
        }
        Dto.Users response = new Dto.Users();
        response.statusCode = StatusOk;
        response.users = new ArrayList<>();
        for (Store.Account item : store.usersOfProject(request.projectId)) {
            Dto.User user = publicUser(item, request.projectId);
            user.questions = new ArrayList<>();
            for (Map.Entry<String, String> answer : item.answers.entrySet()) {
                Dto.Question question = new Dto.Question();
                question.identifier = answer.getKey();
                question.answer = answer.getValue();
                user.questions.add(question);
            }
            response.users.add(user);
        }
        return response;
    }

    /** Profile, metadata (only those with a value) and, within a project of the user, game state. */
    private Dto.User publicUser(Store.Account account, Integer projectId) {
        Dto.User user = new Dto.User();
        user.userId = account.userId;
        user.identifier = account.identifier;
        user.name = store.displayName(account);
        user.roleId = account.roleId;
        user.isConfirmed = account.isConfirmed;
        user.photo = account.photo != null ? store.files.get(account.photo).resource : null;
        user.metadatas = new ArrayList<>();
        for (Dto.Metadata item : store.metadatas) {
            if (account.metadatas.containsKey(item.id)) {
                user.metadatas.add(metadata(item, account.metadatas.get(item.id)));
            }
        }
        if (projectId != null && account.projects.contains(projectId)) {
            user.gamePoints = store.points(account.userId, projectId);
            user.gameRanking = store.ranking(account.userId, projectId);
            user.gameNumberOfUsers = store.usersOfProject(projectId).size();
            user.gameResults = store.gameResults(account.userId, projectId);
        }
        return user;
    }

    /** The own user: every metadata and question with the user's values, and the projects. */
    private Dto.User ownUser(Store.Account account, Integer projectId) {
        Dto.User user = publicUser(account, projectId);
        user.statusCode = StatusOk;
        user.metadatas = new ArrayList<>();
        for (Dto.Metadata item : store.metadatas) {
            user.metadatas.add(metadata(item, account.metadatas.get(item.id)));
        }
        user.questions = new ArrayList<>();
        for (Dto.Question item : store.questions) {
            Dto.Question question = gson.fromJson(gson.toJson(item), Dto.Question.class);
            question.answer = account.answers.get(item.identifier);
            user.questions.add(question);
        }
        user.projects = new ArrayList<>();
        for (Dto.Project project : store.projects) {
            if (account.projects.contains(project.projectId)) {
                user.projects.add(project);
            }
        }
        return user;
    }

    private static Dto.Metadata metadata(Dto.Metadata item, String value) {
        Dto.Metadata metadata = new Dto.Metadata();
        metadata.id = item.id;
        metadata.name = item.name;
        metadata.value = value;
        return metadata;
    }

    // endregion

    // region Actions, likes, shares

    private Dto.Response action(Dto.Request request) {
        Store.Account account = store.findUser(request.userId, request.userIdentifier);
        if (account == null) {
            return status(StatusUnknownUser);
        }
        Store.Action action = new Store.Action();
        action.userId = account.userId;
        action.projectId = request.projectId;
        action.actionId = request.actionId;
        action.identifier = request.identifier;
        action.value = request.value;
        store.actions.add(action);
        return status(StatusOk);
    }

    /** Keeps, per user and target, the like with the latest createdOn. */
    private Dto.Response like(Dto.Request request) {
        Store.Account account = store.findUser(request.userId, request.userIdentifier);
        if (account == null) {
            return status(StatusUnknownUser);
        }
        if (request.projectId == null || account.projects.contains(request.projectId) == false) {
            return status(StatusWrongProject);
        }
        Dto.Like like = request.like;
        if (like == null || like.targetIdentifier == null || like.createdOn == null || like.isLike == null) {
            return status(StatusInvalid);
        }
        Store.LikeEntry entry = store.findLike(account.userId, request.projectId, like.targetIdentifier);
        if (entry == null) {
            entry = new Store.LikeEntry();
            entry.userId = account.userId;
            entry.projectId = request.projectId;
            entry.targetIdentifier = like.targetIdentifier;
            entry.createdOn = Integer.MIN_VALUE;
            store.likes.add(entry);
        }
        if (like.createdOn >= entry.createdOn) {
            entry.createdOn = like.createdOn;
            entry.isLike = like.isLike;
        }
        return status(StatusOk);
    }

    /**
     * The user's own likes, and per liked target of the project the number of other users who
     * like it (0 once they all took it back).
     */
    private Dto.Response likes(Dto.Request request) {
        Store.Account account = store.findUser(request.userId, request.userIdentifier);
        if (account == null) {
            return status(StatusUnknownUser);
        }
        if (request.projectId == null || account.projects.contains(request.projectId) == false) {
            return status(StatusWrongProject);
        }
        Dto.Likes response = new Dto.Likes();
        response.statusCode = StatusOk;
        response.likesGlobal = new HashMap<>();
        response.likes = new ArrayList<>();
        for (Store.LikeEntry entry : store.likes) {
            if (entry.projectId != request.projectId) {
                continue;
            }
            response.likesGlobal.putIfAbsent(entry.targetIdentifier, 0);
            if (entry.isLike == false) {
                continue;
            }
            if (entry.userId == account.userId) {
                Dto.Like like = new Dto.Like();
                like.targetIdentifier = entry.targetIdentifier;
                like.createdOn = entry.createdOn;
                like.isLike = true;
                response.likes.add(like);
            } else {
                response.likesGlobal.merge(entry.targetIdentifier, 1, Integer::sum);
            }
        }
        return response;
    }

    private Dto.Response shares(Dto.Request request) {
        Store.Account account = store.findUser(request.userId, request.userIdentifier);
        if (account == null) {
            return status(StatusUnknownUser);
        }
        if (request.projectId == null || account.projects.contains(request.projectId) == false) {
            return status(StatusWrongProject);
        }
        Dto.Shares response = new Dto.Shares();
        response.statusCode = StatusOk;
        response.shares = store.shares(request.projectId);
        return response;
    }

    // endregion

    // region Messages

    /**
     * The messages of the project already visible to the user, oldest first: those to or from the
     * user, those to the organizers (receiver role 2) where the user is one, the notifications (no
     * receiver, no target) and the comments (a target).
     */
    private Dto.Response messages(Dto.Request request) {
        Store.Account account = store.findUser(request.userId, request.userIdentifier);
        if (account == null) {
            return status(StatusUnknownUser);
        }
        if (request.projectId == null || account.projects.contains(request.projectId) == false) {
            return status(StatusWrongProject);
        }
        int now = Store.now();
        List<Dto.Message> visible = new ArrayList<>();
        for (Dto.Message message : store.messages) {
            if (message.projectId.equals(request.projectId) == false || message.visibleFrom > now) {
                continue;
            }
            boolean isChat = message.receiverUserId != 0 || message.receiverRoleId == 2;
            if (isChat == false || message.receiverUserId == account.userId || message.userId == account.userId
                    || (message.receiverUserId == 0 && account.roleId == 2)) {
                visible.add(message);
            }
        }
        visible.sort(Comparator.comparingInt((Dto.Message message) -> message.visibleFrom).thenComparingInt(message -> message.id));
        Dto.Messages response = new Dto.Messages();
        response.statusCode = StatusOk;
        response.messages = visible;
        return response;
    }

    /**
     * A message needs a text or a stored resource. With a receiver of the project it is a chat
     * message, with a target a comment, with receiver role 2 a message to the organizers; without
     * any only an organizer (role 2) may post, as a notification.
     */
    private Dto.Response messagePost(Dto.Request request) {
        Store.Account account = store.findUser(request.userId, request.userIdentifier);
        if (account == null) {
            return status(StatusUnknownUser);
        }
        if (request.projectId == null || account.projects.contains(request.projectId) == false) {
            return status(StatusWrongProject);
        }
        Dto.Message posted = request.message;
        if (posted == null) {
            return status(StatusInvalid);
        }
        boolean hasText = posted.text != null && posted.text.trim().length() > 0;
        if (posted.resource != null && store.files.containsKey(posted.resource.hash) == false) {
            return status(StatusInvalid);
        }
        if (hasText == false && posted.resource == null) {
            return status(StatusInvalid);
        }

        Dto.Message message = new Dto.Message();
        message.projectId = request.projectId;
        message.userId = account.userId;
        message.text = posted.text;
        message.resource = posted.resource != null ? store.files.get(posted.resource.hash).resource : null;
        message.data = posted.data;
        if (posted.receiverUserId != 0) {
            Store.Account receiver = store.users.get(posted.receiverUserId);
            if (receiver == null || receiver == account || receiver.projects.contains(request.projectId) == false) {
                return status(StatusInvalid);
            }
            message.receiverUserId = receiver.userId;
        } else if (posted.targetIdentifier != null && posted.targetIdentifier.length() > 0) {
            message.targetIdentifier = posted.targetIdentifier;
        } else if (posted.receiverRoleId != null && posted.receiverRoleId == 2) {
            message.receiverRoleId = 2;
        } else if (account.roleId != 2) {
            return status(StatusInvalid);
        }
        store.addMessage(message, Store.now());
        return status(StatusOk);
    }

    // endregion

    // region Resources

    /** Stores the body under its SHA-1 hash; the extension is read from the file's first bytes. */
    private Dto.Response upload(URI uri, byte[] body) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String part : uri.getRawQuery().split("&")) {
                int positionEquals = part.indexOf('=');
                if (positionEquals > 0) {
                    query.put(part.substring(0, positionEquals), URLDecoder.decode(part.substring(positionEquals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        Integer userId;
        try {
            userId = Integer.valueOf(query.get("userId"));
        } catch (NumberFormatException e) {
            return status(StatusUnknownUser);
        }
        if (store.findUser(userId, query.get("userIdentifier")) == null) {
            return status(StatusUnknownUser);
        }
        if (body.length == 0) {
            return status(StatusInvalid);
        }
        Dto.Resource response = gson.fromJson(gson.toJson(store.storeFile(body, extensionOf(body))), Dto.Resource.class);
        response.statusCode = StatusOk;
        return response;
    }

    private static String extensionOf(byte[] bytes) {
        if (startsWith(bytes, 0x89, 'P', 'N', 'G')) {
            return "png";
        }
        if (startsWith(bytes, 0xFF, 0xD8)) {
            return "jpg";
        }
        if (startsWith(bytes, 'G', 'I', 'F')) {
            return "gif";
        }
        if (startsWith(bytes, '%', 'P', 'D', 'F')) {
            return "pdf";
        }
        return "bin";
    }

    private static boolean startsWith(byte[] bytes, int... prefix) {
        if (bytes.length < prefix.length) {
            return false;
        }
        for (int index = 0; index < prefix.length; index++) {
            if ((bytes[index] & 0xFF) != prefix[index]) {
                return false;
            }
        }
        return true;
    }

    // endregion
}
