// Part of the stand-in for the app's backend (see StubServer).
package server;

import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * The server's state, in memory: seeded from seed.json and the files of the resources folder
 * beside this class, then changed by the requests. Points, badges, ranking, share and like counts
 * are derived from the stored actions and likes whenever they are asked for.
 */
final class Store {
    /** The seed file's shape. Times of messages are seconds relative to the server's start. */
    static class Seed {
        List<SeedProject> projects;
        List<Dto.Metadata> metadatas;
        List<Dto.Question> questions;
        List<Account> users;
        List<Action> actions;
        List<LikeEntry> likes;
        List<SeedMessage> notifications;
        List<SeedMessage> messages;
        Map<String, Integer> actionPoints;
        List<Game> games;
        List<Badge> badges;
    }

    static class SeedProject {
        int projectId;
        String identifier;
        String name;
        String startsOn;
        String endsOn;
        String color1;
        String color2;
        String location;
        boolean supportsGamification;
        boolean supportsQRCodeScan;
    }

    static class SeedMessage {
        int projectId;
        int userId;
        int receiverUserId;
        String targetIdentifier;
        int visibleFrom;
        String text;
        Map<String, Object> data;
    }

    static class Game {
        String game;
        Integer actionId;
    }

    static class Badge {
        String badge;
        int count;
    }

    /** A user account. In the seed, photo is a file name; once loaded it is the file's hash. */
    static class Account {
        int userId;
        String identifier;
        String mail;
        String password;
        int roleId;
        boolean isConfirmed;
        String name;
        String photo;
        Set<Integer> projects = new HashSet<>();
        Map<Integer, String> metadatas = new HashMap<>();
        Map<String, String> answers = new HashMap<>();
    }

    static class Action {
        int userId;
        Integer projectId;
        int actionId;
        String identifier;
        String value;
    }

    static class LikeEntry {
        int userId;
        int projectId;
        String targetIdentifier;
        int createdOn;
        boolean isLike = true;
    }

    static class StoredFile {
        byte[] bytes;
        Dto.Resource resource;
    }

    final int startedAt = now();
    final List<Dto.Project> projects = new ArrayList<>();
    final List<Dto.Metadata> metadatas;
    final List<Dto.Question> questions;
    final Map<Integer, Account> users = new LinkedHashMap<>();
    final Map<String, StoredFile> files = new HashMap<>();
    final List<Action> actions;
    final List<LikeEntry> likes;
    final List<Dto.Message> messages = new ArrayList<>();
    final Map<String, Integer> actionPoints;
    final List<Game> games;
    final List<Badge> badges;

    Store() throws IOException {
        Seed seed;
        try (Reader reader = new InputStreamReader(resource("seed.json"), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(reader, Seed.class);
        }

        for (SeedProject item : seed.projects) {
            Dto.Project project = new Dto.Project();
            project.projectId = item.projectId;
            project.identifier = item.identifier;
            project.name = item.name;
            project.startsOn = epochSeconds(item.startsOn);
            project.endsOn = epochSeconds(item.endsOn);
            project.color1 = item.color1;
            project.color2 = item.color2;
            project.location = item.location;
            project.supportsGamification = item.supportsGamification;
            project.supportsQRCodeScan = item.supportsQRCodeScan;
            projects.add(project);
        }
        metadatas = seed.metadatas;
        questions = seed.questions;

        // Every file in the resources folder beside this class is served under its hash; seed users
        // name their photo by file name.
        Map<String, String> hashByFileName = new HashMap<>();
        File[] resourceFiles;
        try {
            resourceFiles = new File(Store.class.getResource("resources").toURI()).listFiles();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        for (File resourceFile : resourceFiles) {
            String fileName = resourceFile.getName();
            byte[] bytes = Files.readAllBytes(resourceFile.toPath());
            hashByFileName.put(fileName, storeFile(bytes, fileName.substring(fileName.lastIndexOf('.') + 1)).hash);
        }
        for (Account account : seed.users) {
            account.photo = account.photo != null ? hashByFileName.get(account.photo) : null;
            users.put(account.userId, account);
        }

        actions = seed.actions;
        likes = seed.likes;
        for (int index = 0; index < likes.size(); index++) {
            likes.get(index).createdOn = startedAt - likes.size() + index;
        }
        addSeedMessages(seed.notifications);
        addSeedMessages(seed.messages);

        actionPoints = seed.actionPoints;
        games = seed.games;
        badges = seed.badges;
    }

    private static InputStream resource(String name) throws IOException {
        InputStream input = Store.class.getResourceAsStream(name);
        if (input == null) {
            throw new IOException("missing resource server/" + name);
        }
        return input;
    }

    private static Integer epochSeconds(String date) {
        return date != null ? (int) LocalDate.parse(date).atStartOfDay(ZoneOffset.UTC).toEpochSecond() : null;
    }

    static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private void addSeedMessages(List<SeedMessage> items) {
        for (SeedMessage item : items) {
            Dto.Message message = new Dto.Message();
            message.projectId = item.projectId;
            message.userId = item.userId;
            message.receiverUserId = item.receiverUserId;
            message.targetIdentifier = item.targetIdentifier;
            message.text = item.text;
            message.data = item.data;
            addMessage(message, startedAt + item.visibleFrom);
        }
    }

    /**
     * Stores a message under the next id, with sender name and roles as they are now.
     */
    void addMessage(Dto.Message message, int visibleFrom) {
        Account sender = users.get(message.userId);
        Account receiver = users.get(message.receiverUserId);
        message.id = messages.size() + 1;
        message.senderRoleId = sender.roleId;
        message.receiverRoleId = receiver != null ? receiver.roleId : message.receiverRoleId != null ? message.receiverRoleId : 0;
        message.visibleFrom = visibleFrom;
        messages.add(message);
    }

    /**
     * Keeps the bytes under their SHA-1 hash and describes them; images get their pixel size.
     */
    Dto.Resource storeFile(byte[] bytes, String extension) throws IOException {
        StoredFile file = new StoredFile();
        file.bytes = bytes;
        file.resource = new Dto.Resource();
        file.resource.hash = sha1(bytes);
        file.resource.extension = extension;
        file.resource.size = bytes.length;
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        if (image != null) {
            file.resource.pixelWidth = image.getWidth();
            file.resource.pixelHeight = image.getHeight();
        }
        files.put(file.resource.hash, file);
        return file.resource;
    }

    private static String sha1(byte[] bytes) {
        try {
            StringBuilder result = new StringBuilder();
            for (byte item : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                result.append(String.format("%02x", item));
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user the request names, when both its id and identifier match. */
    Account findUser(Integer userId, String userIdentifier) {
        Account account = userId != null ? users.get(userId) : null;
        if (account == null || Objects.equals(account.identifier, userIdentifier) == false) {
            return null;
        }
        return account;
    }

    Account findUserByMail(String mail) {
        for (Account account : users.values()) {
            if (account.mail != null && account.mail.equalsIgnoreCase(mail.trim())) {
                return account;
            }
        }
        return null;
    }

    /** First and last name (metadata 1 and 2) when given, else the account's name or mail. */
    String displayName(Account account) {
        String name = (Objects.toString(account.metadatas.get(1), "") + " " + Objects.toString(account.metadatas.get(2), "")).trim();
        if (name.length() > 0) {
            return name;
        }
        return account.name != null ? account.name : account.mail;
    }

    List<Account> usersOfProject(int projectId) {
        List<Account> result = new ArrayList<>();
        for (Account account : users.values()) {
            if (account.projects.contains(projectId)) {
                result.add(account);
            }
        }
        return result;
    }

    /** The user's actions in the project, each distinct action (id, identifier, value) once. */
    private Set<String> distinctActions(int userId, int projectId) {
        Set<String> result = new HashSet<>();
        for (Action action : actions) {
            if (action.userId == userId && Objects.equals(action.projectId, projectId)) {
                result.add(action.actionId + "\n" + action.identifier + "\n" + action.value);
            }
        }
        return result;
    }

    int points(int userId, int projectId) {
        int points = 0;
        for (String action : distinctActions(userId, projectId)) {
            points += actionPoints.getOrDefault(action.substring(0, action.indexOf('\n')), 0);
        }
        return points;
    }

    /** 1 for the most points; users with equal points share a rank. */
    int ranking(int userId, int projectId) {
        int points = points(userId, projectId);
        int ranking = 1;
        for (Account account : usersOfProject(projectId)) {
            if (points(account.userId, projectId) > points) {
                ranking++;
            }
        }
        return ranking;
    }

    /** Per game, the highest badge whose count the user's distinct actions of that game reach. */
    List<Dto.GameResult> gameResults(int userId, int projectId) {
        Set<String> distinct = distinctActions(userId, projectId);
        List<Dto.GameResult> results = new ArrayList<>();
        for (Game game : games) {
            int count = 0;
            for (String action : distinct) {
                if (game.actionId != null && action.startsWith(game.actionId + "\n")) {
                    count++;
                }
            }
            Dto.GameResult result = new Dto.GameResult();
            result.game = game.game;
            result.badge = "BadgeNone";
            for (Badge badge : badges) {
                if (count >= badge.count) {
                    result.badge = badge.badge;
                }
            }
            results.add(result);
        }
        return results;
    }

    /** Share actions (1003) per shared identifier in the project, by every user. */
    Map<String, Integer> shares(int projectId) {
        Map<String, Integer> result = new HashMap<>();
        for (Action action : actions) {
            if (action.actionId == 1003 && action.identifier != null && Objects.equals(action.projectId, projectId)) {
                result.merge(action.identifier, 1, Integer::sum);
            }
        }
        return result;
    }

    LikeEntry findLike(int userId, int projectId, String targetIdentifier) {
        for (LikeEntry like : likes) {
            if (like.userId == userId && like.projectId == projectId && like.targetIdentifier.equals(targetIdentifier)) {
                return like;
            }
        }
        return null;
    }
}
