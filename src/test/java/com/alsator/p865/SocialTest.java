/*
 * Tests that drive the app's screens under Robolectric against the stub server and check likes and
 * shares in three places: the labels of the social bar, the LikesUser, LikesGlobal and Shares
 * tables of the app's database, and the counts the server reports. The private helpers post raw
 * JSON to the server, read its like and share counts, replace the server on the same port, and
 * pull the send intent out of the next chooser. The server, activity and controller come from
 * AppTestBase. Each test first gets a signed-in user, as a member or as a guest, and then taps
 * through the screens.
 */
package com.alsator.p865;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ScrollView;

import com.alsator.p865.controller.BaseHandler;
import com.alsator.p865.globals.Globals;
import com.alsator.p865.valueObjects.ContainerMessage;
import com.alsator.p865.valueObjects.ContainerTimeline;
import com.alsator.p865.valueObjects.Message;
import com.alsator.p865.valueObjects.RequestShares;
import com.content.ContentContainer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ftcore.valueObjects.FTResponseResource;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import server.StubServer;

/**
 * Likes, shares and the social bar: the bar's buttons and counts, liking and its sync with the
 * server, sharing each kind of content through the chooser and the share counts.
 */
public class SocialTest extends AppTestBase {
    /**
     * Both strings are JSON objects left open on purpose: callers close them with "}" or append
     * more fields first, as in Ben + ",\"like\":{...}}".
     */
    private static final String Visitor = "{\"userId\":4,\"userIdentifier\":\"visitor-desk\",\"projectId\":1";
    private static final String Ben = "{\"userId\":2,\"userIdentifier\":\"ben-okafor\",\"projectId\":1";

    /**
     * Posts a request to the stub server as another user would and returns the answer.
     */
    private JsonObject post(String request, String json) throws IOException {
        // Enabling output and writing a body makes HttpURLConnection send a POST; the whole answer
        // is read and parsed as one JSON object, and an error status makes getInputStream throw an
        // IOException that fails the test.
        HttpURLConnection connection = (HttpURLConnection) new URL(_server.getUrl() + "/" + request).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        return JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * How many users besides the visitor like the target, as the server counts them.
     */
    private int serverLikes(String targetIdentifier) throws IOException {
        // A target missing from likesGlobal reads as 0, so a target nobody has liked yet gives a
        // count rather than an exception.
        JsonObject likesGlobal = post("RequestLikes", Visitor + "}").getAsJsonObject("likesGlobal");
        return likesGlobal.has(targetIdentifier) ? likesGlobal.get(targetIdentifier).getAsInt() : 0;
    }

    /**
     * Works like serverLikes, but reads the "shares" object of the RequestShares answer.
     */
    private int serverShares(String targetIdentifier) throws IOException {
        JsonObject shares = post("RequestShares", Visitor + "}").getAsJsonObject("shares");
        return shares.has(targetIdentifier) ? shares.get(targetIdentifier).getAsInt() : 0;
    }

    /**
     * A new server with the seed's state on the same port, as after a restart of the backend.
     */
    private void restartServer() throws IOException {
        String url = _server.getUrl();
        _server.stop();
        _server = new StubServer(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
        _server.start();
    }

    /**
     * The ACTION_SEND the last share wrapped in a chooser.
     */
    private Intent shared() {
        Intent intent;
        // Started activities are drained in order, and any that is not a chooser is dropped;
        // because each call consumes what it reads, two shares in a row are checked by two calls.
        while ((intent = shadowOf(_activity).getNextStartedActivity()) != null) {
            if (Intent.ACTION_CHOOSER.equals(intent.getAction()) == true) {
                Intent send = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_SEND, send.getAction());
                return send;
            }
        }
        throw new AssertionError("no chooser was started");
    }

    private ContentValues likeRow(String targetIdentifier) {
        // The where clause is built from the identifier, and the assertion requires exactly one
        // row, so a duplicate like row for the target fails here.
        ArrayList<ContentValues> rows = _activity.getDatabase().select("LikesUser", "targetIdentifier='" + targetIdentifier + "'");
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    private void scrollTo(String text) {
        // Scrolls every visible ScrollView by 150 px for at most 20 rounds, idling after each so
        // that newly reached rows get laid out; if the text never shows up it returns quietly and
        // the next tap fails instead.
        for (int i = 0; i < 20 && Screen.find(_activity, text) == null; i++) {
            for (View view : Screen.visibleViews(_activity)) if (view instanceof ScrollView) view.scrollBy(0, 150);
            Screen.idle();
        }
    }

    private void openKeynote() {
        tap("Program");
        tap("Wednesday");
        tap("Keynote");
    }

    @Test
    public void likeOnSessionTogglesCountAndReachesServer() throws Exception {
        signIn();
        // The keynote's counts come from the sign-in sync, before any tap on this screen.
        openKeynote();
        // The counts were synced at sign-in: two others like the keynote, two shared it.
        String screen = screen();
        assertTrue(screen, screen.contains("[Like (2)]"));
        assertTrue(screen, screen.contains("[Share (2)]"));

        // The tapped label shows the own like at once: 2 others plus this user gives "Liked (3)",
        // and the server count reaches 3 only once the request has drained.
        tap("Like (2)");
        assertTrue(screen(), screen().contains("[Liked (3)]"));
        waitForRequests();
        assertTrue(likeRow("session-keynote").getAsBoolean("isSynced"));
        assertEquals(3, serverLikes("session-keynote"));

        // A second tap within the same second of the device's clock is ignored.
        Thread.sleep(1000);
        // Tapping again withdraws the like, so the label goes back to 2 and so does the server's
        // count.
        tap("Liked (3)");
        assertTrue(screen(), screen().contains("[Like (2)]"));
        waitForRequests();
        assertEquals(2, serverLikes("session-keynote"));
    }

    @Test
    public void unsyncedLikeIsKeptAndSentWithTheLikesOnResume() throws Exception {
        signIn();
        openKeynote();
        // With the server stopped, the like request cannot be answered, which is what leaves the
        // row unsynced.
        _server.stop();
        tap("Like (2)");
        waitForRequests();
        // The server never confirmed it: the row stays unsynced and the like is still shown.
        assertFalse(likeRow("session-keynote").getAsBoolean("isSynced"));
        assertTrue(screen(), screen().contains("[Liked (3)]"));

        restartServer();
        // Ben's like on the workshop goes straight to the server, so the only way the app can
        // learn of it is the likes sync that the resume starts.
        post("RequestLike", Ben + ",\"like\":{\"targetIdentifier\":\"session-workshop\",\"createdOn\":1,\"isLike\":true}}");
        // Pausing and resuming is what resends the unsynced like and fetches everyone's likes in
        // the same round.
        _controller.pause().resume();
        waitForRequests();
        assertTrue(likeRow("session-keynote").getAsBoolean("isSynced"));
        assertEquals(3, serverLikes("session-keynote"));
        assertTrue(screen(), screen().contains("[Liked (3)]"));
        // The likes of the others came with it.
        ArrayList<ContentValues> workshop = _activity.getDatabase().select("LikesGlobal", "targetIdentifier='session-workshop'");
        // A count of 1 is Ben's single like, posted above.
        assertEquals(Integer.valueOf(1), workshop.get(0).getAsInteger("count"));
    }

    @Test
    public void messagesAreLikeableByTheirRolesAndCommentsAlways() throws Exception {
        signIn();
        // Ben (role 3) to Anna (role 3).
        tap("Inbox");
        waitForRequests();
        tap("Like (0)");
        assertTrue(screen(), screen().contains("[Liked (1)]"));

        // Sent by the organizers (role 2).
        tap("Notifications");
        waitForRequests();
        String screen = screen();
        assertTrue(screen, screen.contains("The keynote moves to Hall B."));
        // Looking for "Like (" with any count shows that the notification has no like button at
        // all, not just one with a different count.
        assertFalse(screen, screen.contains("Like ("));

        // A comment has no receiver role, but comments can always be liked.
        tap("Home");
        openKeynote();
        tap("Comments (1)");
        waitForRequests();
        screen = screen();
        assertTrue(screen, screen.contains("Great opening talk!"));
        assertTrue(screen, screen.contains("[Like (0)]"));
    }

    @Test
    public void speakerWebsiteAndPdfShareAreLoggedAndCountedAtOnce() throws Exception {
        signIn();
        tap("Speakers");
        tap("Anna Berg");
        // The count goes from 1 to 2 before any request has been answered, so the increment is
        // local and happens when the share starts.
        tap("Share (1)");
        assertTrue(screen(), screen().contains("[Share (2)]"));
        // A speaker share carries only the hashtag as its text.
        assertEquals("#HarbourSummit", shared().getStringExtra(Intent.EXTRA_TEXT));

        tap("Back");
        tap("Back");
        scrollTo("On the web");
        tap("On the web");
        tap("Event website");
        tap("Share");
        Intent send = shared();
        assertEquals("text/plain", send.getType());
        // The website is shared as plain text of its URL.
        assertEquals("https://example.org/harbour-summit", send.getStringExtra(Intent.EXTRA_TEXT));

        tap("Back");
        tap("Back");
        scrollTo("Info and services");
        tap("Info and services");
        tap("Programme guide");
        tap("Share");
        send = shared();
        // The PDF goes as a stream through the app's content provider authority, and the
        // read-grant flag is what lets the receiving app open that URI.
        assertEquals("application/pdf", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.alsator.p865.provider", uri.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // The local Shares row for the guide is already counted before the queue drains.
        assertEquals(Integer.valueOf(1), _activity.getDatabase().select("Shares", "targetIdentifier='guide'").get(0).getAsInteger("count"));
        waitForRequests();
        // After the drain the server holds speaker-anna at 2, its seeded 1 plus this share, and
        // the website and guide at 1 each.
        assertEquals(2, serverShares("speaker-anna"));
        assertEquals(1, serverShares("website-event"));
        assertEquals(1, serverShares("guide"));
    }

    @Test
    public void shareCountsComeFromServerHalfASecondAfterResume() throws Exception {
        signIn();
        // Ben's action on the workshop is posted straight to the server; the "Share (2)" checked
        // at the end of this test comes from it, through the app's share sync.
        post("RequestAction", Ben + ",\"actionId\":1003,\"identifier\":\"session-workshop\"}");
        _controller.pause().resume();
        // Right after the resume no RequestShares is queued; it appears only once 500 ms of
        // main-looper time have passed, so the share sync is delayed rather than started at once.
        assertFalse(model().getRequests().stream().anyMatch(request -> request instanceof RequestShares));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(model().getRequests().stream().anyMatch(request -> request instanceof RequestShares));
        waitForRequests();

        tap("Program");
        tap("Tuesday");
        tap("Design workshop");
        assertTrue(screen(), screen().contains("[Share (2)]"));
    }

    @Test
    public void timelineMessageSharesImageWithPlainTextOrItsLink() throws Exception {
        signIn();
        // The image file has no extension and only three bytes; the resource's hash is set to its
        // path so that the message resolves to this file.
        File image = new File(Globals.directoryFiles(), "harbour");
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        FTResponseResource resource = new FTResponseResource();
        resource.setHash(image.getPath());

        Message withImage = new Message();
        withImage.setText("<b>Boats</b> &amp; bikes");
        withImage.setSenderRoleId(3);
        withImage.setReceiverRoleId(3);
        withImage.setResource(resource);
        Message withLink = new Message();
        withLink.setText("Map of the venue");
        withLink.setSenderRoleId(3);
        withLink.setReceiverRoleId(6);
        withLink.setData(Collections.singletonMap("1", "https://example.org/map"));

        // Nothing opens a timeline yet: it is pushed as a selection would push it.
        ContainerTimeline timeline = new ContainerTimeline();
        timeline.setTitle("Timeline");
        List<ContentContainer> children = new ArrayList<>();
        for (Message message : new Message[] {withImage, withLink}) {
            ContainerMessage child = new ContainerMessage();
            child.setMessage(message);
            child.setParent(timeline);
            children.add(BaseHandler.initializeContainerAll(child));
        }
        timeline.setChildren(new ArrayList<>(children));
        model().getOpenedContainers().push(BaseHandler.initializeContainerAll(timeline));
        Screen.idle();

        // Only the message to a role-3 receiver can be liked.
        String screen = screen();
        // Splitting with limit -1 keeps trailing empty parts, so the number of parts minus one is
        // the number of matches: one "Like (0)" gives two parts.
        assertEquals(screen, 1, screen.split("Like \\(0\\)", -1).length - 1);

        // The first "Share (0)" belongs to the image message; its HTML text is shared with the
        // tags removed and the entity decoded, "<b>Boats</b> &amp; bikes" becoming "Boats &
        // bikes", and the hashtag appended.
        tap("Share (0)");
        Intent send = shared();
        assertEquals("Boats & bikes #HarbourSummit", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(uri);
        // The shared stream ends in "harbour.jpg" even though the file on disk has no extension.
        assertTrue(uri.getPath(), uri.getPath().endsWith("harbour.jpg"));

        // The first message no longer reads "Share (0)" after its share, so this tap reaches the
        // link message, which shares its URL as the text.
        tap("Share (0)");
        assertEquals("https://example.org/map", shared().getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(screen(), screen().contains("Share (0)"));
    }

    @Test
    public void errorAnswersLeaveTheCountsAsTheyWere() throws Exception {
        // The guest path sets up a user that the restarted server will not know.
        startToRegister();
        tap("Continue as guest");
        waitForRequests();
        tap("Harbour Summit");
        waitForRequests();
        tap("Skip");
        tap("Skip");
        // The guest's sync during setup stored two LikesGlobal rows.
        assertEquals(2, _activity.getDatabase().select("LikesGlobal").size());

        // The restarted server no longer knows the guest and answers the syncs with an error.
        restartServer();
        _controller.pause().resume();
        waitForRequests();
        // The error answers neither clear nor change the stored rows: still 2 like rows and 3
        // share rows, and the keynote shows the same counts as before the restart.
        assertEquals(2, _activity.getDatabase().select("LikesGlobal").size());
        assertEquals(3, _activity.getDatabase().select("Shares").size());
        tap("Program");
        tap("Wednesday");
        tap("Keynote");
        String screen = screen();
        assertTrue(screen, screen.contains("[Like (2)]"));
        assertTrue(screen, screen.contains("[Share (2)]"));
    }
}
