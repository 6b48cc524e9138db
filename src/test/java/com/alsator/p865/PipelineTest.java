/*
 * Drives the app end to end under Robolectric and checks both what the screens show and what the
 * server stored. Each test either works the screens through the base class's helpers or queues a
 * request object on the Model directly. It then waits until the request queue drains and reads the
 * server's state back with a fresh user, likes or shares request. The helpers build on one
 * another: send queues and waits, user sends a RequestUser and demands status 0, and question
 * picks one entry out of that answer. Every test begins by registering, signing in or continuing
 * as a guest, using the activity, Model and server the base class provides.
 */
package com.alsator.p865;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.alsator.p865.globals.Globals;
import com.alsator.p865.valueObjects.ObservableCollection;
import com.alsator.p865.valueObjects.ObservableCollectionListener;
import com.alsator.p865.valueObjects.RequestAction;
import com.alsator.p865.valueObjects.RequestBase;
import com.alsator.p865.valueObjects.RequestLike;
import com.alsator.p865.valueObjects.RequestLikes;
import com.alsator.p865.valueObjects.RequestLogin;
import com.alsator.p865.valueObjects.RequestResource;
import com.alsator.p865.valueObjects.RequestShares;
import com.alsator.p865.valueObjects.RequestUser;
import com.content.ContentResource;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import ftcore.valueObjects.FTResponseResource;

/**
 * Every request family goes through the app's own pipeline (the screens, or the Model's requests
 * where no simple screen sends it) to the in-process stub server and back; the server's stored
 * state is read back the way the app reads it.
 */
public class PipelineTest extends AppTestBase {
    /**
     * Queues the request as the app does and waits until its answer is back on the main thread.
     */
    private <T extends RequestBase> T send(T request) throws InterruptedException {
        model().getRequests().add(request);
        // This waits until the queue has stayed empty for four seconds of the app's clock; its
        // false result after ten seconds is ignored here.
        waitForRequests();
        // A request still queued, for example when waitForRequests timed out, fails the test here
        // rather than later as a null response.
        assertFalse(model().getRequests().contains(request));
        // The same object comes back with its response filled in, or null when none came, so
        // callers can chain getResponse.
        return request;
    }

    private RequestUser.ResponseUser user() throws InterruptedException {
        // Each call asks the server afresh, so the answer shows what the server stored rather than
        // what the app holds.
        RequestUser.ResponseUser response = (RequestUser.ResponseUser) send(new RequestUser()).getResponse();
        // Any status other than 0 fails here, before a caller reads fields of the answer.
        assertEquals(0, response.getStatusCode().intValue());
        return response;
    }

    /**
     * This is a linear search by identifier: the first match wins, and a missing identifier fails
     * with its name instead of a later NullPointerException.
     */
    private static RequestUser.ResponseQuestion question(RequestUser.ResponseUser user, String identifier) {
        for (RequestUser.ResponseQuestion question : user.getQuestions()) {
            if (question.getIdentifier().equals(identifier) == true) return question;
        }
        throw new AssertionError("no question " + identifier);
    }

    private void typePassword(String password) {
        // Tapping the Password label or field focuses the field, so type fills it even when other
        // fields are still empty.
        tap("Password");
        type(password);
    }

    /**
     * A guest in Harbour Summit, at the wizard's next step.
     */
    private void signInAsGuest() throws Exception {
        startToRegister();
        tap("Continue as guest");
        // Each wait lets the tap's request finish before the next tap looks for views that its
        // answer brings up.
        waitForRequests();
        tap("Harbour Summit");
        waitForRequests();
    }

    @Test
    public void registerByMailPrintsPasswordThatSignsIn() throws Exception {
        startToRegister();
        // The test learns the password only from register's return value, so a wrong value shows
        // up as a failed sign-in below.
        String password = register("new@example.org");
        // Screen.text prints an EditText as <hint|text>, so this is a Password field that is still
        // empty.
        assertTrue(screen(), screen().contains("<Password|>"));

        typePassword(password);
        tap("Sign in");
        waitForRequests();
        String screen = screen();
        assertTrue(screen, screen.contains("Harbour Summit") && screen.contains("Autumn Workshop"));
        assertTrue(model().getUser().getUserId() > 4);
        // The mail is read from a fresh server answer, so it must have been stored at registration
        // and not only kept by the app.
        assertEquals("new@example.org", metadata(user(), "E-mail"));
    }

    @Test
    public void registerAsGuestIsAnsweredLikeALogin() throws Exception {
        startToRegister();
        tap("Continue as guest");
        waitForRequests();
        String screen = screen();
        assertTrue(screen, screen.contains("Harbour Summit") && screen.contains("Autumn Workshop"));

        RequestUser.ResponseUser user = user();
        assertEquals(model().getUser().getUserId(), user.getUserId());
        assertEquals(model().getUser().getIdentifier(), user.getIdentifier());
        // The name is built from the server's id; for example, user id 7 gives "Guest 7".
        assertEquals("Guest " + user.getUserId(), user.getName());
        assertEquals(6, user.getRoleId());
    }

    @Test
    public void loginWithWrongThenRightPassword() throws Exception {
        startToRegister();
        register("anna@example.org");
        // anna124 differs from anna123 in the last digit, so the login is refused and the sign-in
        // screen stays.
        typePassword("anna124");
        tap("Sign in");
        waitForRequests();
        assertEquals(_activity.getString(R.string.LoginDataWrongText), ShadowToast.getTextOfLatestToast());
        assertTrue(screen(), screen().contains("[Sign in]"));

        typePassword("anna123");
        tap("Sign in");
        waitForRequests();
        assertTrue(screen(), screen().contains("Autumn Workshop"));
        assertEquals(1, model().getUser().getUserId());
        assertEquals("anna-berg", model().getUser().getIdentifier());
        // Once the login succeeds, the settings must hold the URL of the server that answered.
        assertEquals(_server.getUrl(), settings().getString(SettingsKeyServerUrl, null));
    }

    /**
     * With the server gone the login comes back without a response, moved to the completed
     * requests on the main thread after leaving the queue, and the login screen says so.
     */
    @Test
    public void loginWithServerStoppedShowsServerNotAvailable() throws Exception {
        startToRegister();
        register("anna@example.org");
        // The server is stopped only after registering, so registration still works and it is the
        // login that finds no server.
        _server.stop();
        final List<Object> completed = new ArrayList<>();
        // The listener is attached before the tap so it sees the login arrive; its assertions
        // check the thread and queue state at the moment of the move.
        model().getCompletedRequests().addListener(new ObservableCollectionListener() {
            @Override
            public void observableCollectionDidAddObject(ObservableCollection<Object> collection, Object object) {
                assertTrue(Looper.getMainLooper().isCurrentThread());
                assertFalse(model().getRequests().contains(object));
                completed.add(object);
            }

            @Override
            public void observableCollectionDidRemoveObject(ObservableCollection<Object> collection, Object object) {
            }
        });

        typePassword("anna123");
        tap("Sign in");
        waitForRequests();
        // Exactly one completed request means the failed login was not retried or followed by
        // another request.
        assertEquals(1, completed.size());
        assertTrue(completed.get(0) instanceof RequestLogin);
        assertNull(((RequestLogin) completed.get(0)).getResponse());
        assertEquals(_activity.getString(R.string.GeneralServerNotAvailable), ShadowToast.getTextOfLatestToast());
        assertTrue(screen(), screen().contains("[Sign in]"));
    }

    @Test
    public void userBringsMetadataQuestionsWithAnswersAndProjects() throws Exception {
        signInToProfileStep("anna@example.org", "anna123", "Harbour Summit");
        String screen = screen();
        // Screen.text renders a label line, City, followed by a field with no hint that holds
        // Hamburg.
        assertTrue(screen, screen.contains("City\n<|Hamburg>"));
        // (x) marks a selected CustomCheckbox, so Design shows as the chosen option.
        assertTrue(screen, screen.contains("(x) Design"));

        RequestUser.ResponseUser user = user();
        assertEquals(10, user.getMetadatas().size());
        assertEquals("Designer", metadata(user, "Position"));
        // A metadata entry with no value reads as null here, not as an empty string.
        assertNull(metadata(user, "Phone"));
        assertEquals("a-design", question(user, "q-track").getAnswer());
        assertEquals(3, question(user, "q-track").getAnswers().size());
        // q-tools depends on the a-design answer of q-track, which is the answer checked just
        // above.
        assertEquals("q-track=a-design", question(user, "q-tools").getCondition());
        assertEquals(2, user.getProjects().size());
        assertEquals("Autumn Workshop", user.getProjects().get(1).getName());
        assertEquals(11, user.getGamePoints().intValue());
    }

    @Test
    public void userUpdateIsStoredByTheServer() throws Exception {
        signInToProfileStep("anna@example.org", "anna123", "Harbour Summit");
        // Tapping the field that shows Hamburg focuses it, so type replaces its text with Kiel.
        tap("Hamburg");
        type("Kiel");
        tap("Development");
        tap("Save");
        waitForRequests();
        // Program on screen shows that the save was answered and the screen moved on.
        assertTrue(screen(), screen().contains("Program"));

        RequestUser.ResponseUser user = user();
        assertEquals("Kiel", metadata(user, "City"));
        // Fields the test did not touch, such as First name and q-years, must keep their stored
        // values after the update.
        assertEquals("Anna", metadata(user, "First name"));
        assertEquals("a-dev", question(user, "q-track").getAnswer());
        assertEquals("7", question(user, "q-years").getAnswer());
    }

    @Test
    public void photoUploadThenDownload() throws Exception {
        signInToProfileStep("anna@example.org", "anna123", "Harbour Summit");
        // A 3 by 2 image with one coloured pixel, written as PNG, gives a small file whose bytes
        // and size are known.
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 1, 0x3366cc);
        File photo = new File(_activity.getCacheDir(), "picked.png");
        ImageIO.write(image, "png", photo);
        // The exact bytes are kept to compare against the stored hash, the reported size and the
        // downloaded file.
        byte[] bytes = Files.readAllBytes(photo.toPath());
        tap("Choose from gallery");
        // Screen.photo answers the gallery request that the tap started with this file; it returns
        // false if no such request was started.
        assertTrue(Screen.photo(_activity, photo));
        // Idling lets the app handle the picked photo on the main thread before Save is tapped.
        Screen.idle();
        tap("Save");
        waitForRequests();

        FTResponseResource stored = user().getPhoto();
        // The stored resource is named by the SHA-1 of its bytes, and the download below addresses
        // it by that hash.
        assertEquals(sha1(bytes), stored.getHash());
        assertEquals("png", stored.getExtension());
        assertEquals(3, stored.getPixelWidth());
        assertEquals(2, stored.getPixelHeight());

        RequestResource download = new RequestResource();
        // The request names the resource as hash plus extension, that is, the stored hash followed
        // by .png.
        download.setHashWithExtension(stored.getHash() + ".png");
        download.setDownloadPath(new File(_activity.getCacheDir(), "downloaded"));
        send(download);
        // A resource download stays among the completed requests after its answer, unlike the
        // action in actionGivesPointsBadgeAndRanking.
        assertTrue(model().getCompletedRequests().contains(download));
        assertEquals(bytes.length, ((FTResponseResource) download.getResponse()).getSize());
        assertArrayEquals(bytes, Files.readAllBytes(download.getDownloadPath().toPath()));

        RequestResource unknown = new RequestResource();
        // No upload in this test produced this hash, so the server has nothing to send for it.
        unknown.setHashWithExtension(sha1(new byte[1]) + ".png");
        unknown.setDownloadPath(new File(_activity.getCacheDir(), "unknown"));
        assertNull(send(unknown).getResponse());
        // An unanswered download leaves no file at its path.
        assertFalse(unknown.getDownloadPath().exists());
    }

    /**
     * The server keeps per target the like with the latest createdOn and counts the other users'
     * likes.
     */
    @Test
    public void likeAndLikes() throws Exception {
        signInAsGuest();
        // These are seconds since the epoch; the likes below are placed one second after and ten
        // seconds before this moment.
        int now = (int) (System.currentTimeMillis() / 1000);
        assertEquals(0, sendLike("speaker-anna", now, true).getResponse().getStatusCode().intValue());
        sendLike("session-keynote", now, true);
        // The dislike at now + 1 has the latest createdOn for the keynote, so the like at now -
        // 10, sent afterwards, does not replace it.
        sendLike("session-keynote", now + 1, false);
        sendLike("session-keynote", now - 10, true);

        RequestLikes.ResponseLikes likes = (RequestLikes.ResponseLikes) send(new RequestLikes()).getResponse();
        // Only speaker-anna remains as this user's like, because the keynote's kept entry is the
        // dislike.
        assertEquals(1, likes.getLikes().size());
        assertEquals("speaker-anna", likes.getLikes().get(0).getTargetIdentifier());
        // The map holds Double values, so whole counts are compared as 2.0 and 1.0.
        assertEquals(2.0, likes.getLikesGlobal().get("session-keynote"));
        assertEquals(1.0, likes.getLikesGlobal().get("speaker-anna"));
    }

    private RequestLike sendLike(String target, int createdOn, boolean isLike) throws InterruptedException {
        RequestLike request = new RequestLike();
        // ResponseLike is an inner class, so it is created through the request instance.
        RequestLike.ResponseLike like = request.new ResponseLike();
        like.setTargetIdentifier(target);
        like.setCreatedOn(createdOn);
        like.setIsLike(isLike);
        request.setLike(like);
        return send(request);
    }

    /**
     * The user's action command queues the action; the server counts every share action.
     */
    @Test
    public void sharesCountShareActions() throws Exception {
        signInAsGuest();
        // The values are copied into a new map so they stay as they were when first read.
        Map<String, Object> before = new HashMap<>(((RequestShares.ResponseShares) send(new RequestShares()).getResponse()).getShares());
        assertEquals(1.0, before.get("session-workshop"));

        model().getUser().getCommandAction().execute(new RequestAction(1003, "session-workshop", null));
        // The same action is executed twice and both are counted, so the count goes from 1 to 1 +
        // 2 = 3.
        model().getUser().getCommandAction().execute(new RequestAction(1003, "session-workshop", null));
        // execute only queues the action, so the wait lets both actions reach the server before
        // the shares are read again.
        waitForRequests();

        Map<String, Object> shares = ((RequestShares.ResponseShares) send(new RequestShares()).getResponse()).getShares();
        assertEquals(3.0, shares.get("session-workshop"));
        // Shares of other targets must be unchanged.
        assertEquals(before.get("session-keynote"), shares.get("session-keynote"));
    }

    /**
     * An action leaves the completed requests once answered; points, badge and ranking follow the
     * distinct actions.
     */
    @Test
    public void actionGivesPointsBadgeAndRanking() throws Exception {
        signInAsGuest();
        RequestUser.ResponseUser user = user();
        assertEquals(0, user.getGamePoints().intValue());

        RequestAction action = new RequestAction(1012, "booth-7", null);
        model().getUser().getCommandAction().execute(action);
        // A second, identical action checks that points follow distinct actions rather than every
        // action sent.
        model().getUser().getCommandAction().execute(new RequestAction(1012, "booth-7", null));
        waitForRequests();
        assertEquals(0, action.getResponse().getStatusCode().intValue());
        // The executed action itself is expected to have left the completed requests, even though
        // its response was read above.
        assertFalse(model().getCompletedRequests().contains(action));

        user = user();
        assertEquals(20, user.getGamePoints().intValue());
        assertEquals(2, user.getGameRanking().intValue());
        for (RequestUser.ResponseGameResult result : user.getGameResults()) {
            // Games are matched by their enum name, and only GameCodebreaker's badge is checked.
            if (result.getGame().name().equals("GameCodebreaker") == true) assertEquals("BadgeBronze", result.getBadge().name());
        }
    }

    /**
     * Content resources that are neither on the device nor among the assets are fetched from the
     * server once the content loads, and leave the missing list when their file is there.
     */
    @Test
    public void missingResourcesAreDownloaded() throws Exception {
        signInAsGuest();
        final List<String> missing = new ArrayList<>();
        // The listener is attached before the content loads, so the hashes added while it loads
        // are recorded.
        model().getProject().getMissingResources().addListener(new ObservableCollectionListener() {
            @Override
            public void observableCollectionDidAddObject(ObservableCollection<Object> collection, Object object) {
                missing.add(((ContentResource) object).getHash());
            }

            @Override
            public void observableCollectionDidRemoveObject(ObservableCollection<Object> collection, Object object) {
            }
        });
        // The two skips pass the remaining steps of the wizard, after which the project's content
        // loads.
        tap("Skip");
        tap("Skip");
        waitForRequests();
        assertTrue(missing.contains("63988735c8b01f8cfb82cf887c4897feccc41403"));
        // The list is empty again once the downloads finished, which shows the recorded hash was
        // fetched.
        assertTrue(model().getProject().getMissingResources().isEmpty());
        File banner = new File(Globals.directoryFiles(), "banner_background");
        // The file is stored under the resource's name rather than its hash, and its bytes must
        // hash to the recorded value.
        assertEquals("63988735c8b01f8cfb82cf887c4897feccc41403", sha1(Files.readAllBytes(banner.toPath())));
    }
}
