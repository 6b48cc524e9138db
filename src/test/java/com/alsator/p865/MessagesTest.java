/*
 * Checks inbox, notifications, chats and comments against the stub server, which gets posts and
 * reads them back as any user. Tests post through the screen and then read the server's view with
 * serverMessages. That helper builds a /RequestMessages body for a user id and identifier and
 * sends it through call, a raw HTTP POST that bypasses the app. lastMessage takes the newest
 * entry. rowOf finds message rows by walking every view under each visible
 * ContainerPreviewMessageTemplate with descendants. The frame of a row shows whether it is
 * indented as an own message.
 */
package com.alsator.p865;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsator.p865.globals.Globals;
import com.alsator.p865.valueObjects.ContainerInbox;
import com.alsator.p865.valueObjects.ContainerMessages;
import com.alsator.p865.view.controls.CustomActivityIndicatorView;
import com.alsator.p865.view.templates.ContainerPreviewMessageTemplate;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Inbox, notifications, chat and comments: what they show, posting text and photos, and the
 * rows' indent, date and image.
 */
public class MessagesTest extends AppTestBase {
    /**
     * The second user's identifier, used to read and post as that user on the server.
     */
    private static final String BenIdentifier = "ben-okafor";

    @Test
    public void inboxButtonAndLinkShowMessagesAndNotificationsHaveNoPostBox() throws Exception {
        signIn();
        tap("Inbox");
        String screen = screen();
        // A message and its relative age are consecutive lines of one row.
        assertTrue(screen, screen.contains("Hi Anna, shall we meet after the keynote?\n30 min ago"));
        assertTrue(screen, screen.contains("<Your message|>") && screen.contains("[Send]"));
        assertFalse(screen, screen.contains("Hall B"));
        // A message row opens no screen of its own and offers no comments.
        tap("Hi Anna, shall we meet");
        // Tapping a message leaves the inbox on top, with no new container.
        assertTrue(model().getOpenedContainers().peek() instanceof ContainerInbox);
        assertFalse(screen(), screen().contains("Comments"));

        // An attendee's post goes to the organizers and shows as the own message.
        type("Fine, meet at the café");
        tap("Send");
        waitForRequests();
        screen = screen();
        assertTrue(screen, screen.contains("Fine, meet at the café\nJust now") && screen.contains("<Your message|>"));
        assertTrue("own message indented", rowOf("Fine, meet at the café").getFrame().left() > 0);
        // Read back as user 3: the post carries receiver role id 2 and does not appear among the
        // second user's messages.
        JsonObject sent = lastMessage(serverMessages(3, "org-team"));
        assertEquals("Fine, meet at the café", sent.get("text").getAsString());
        assertEquals(2, sent.get("receiverRoleId").getAsInt());
        assertFalse(serverMessages(2, BenIdentifier).toString().contains("meet at the café"));

        tap("Notifications");
        screen = screen();
        // Newest first; one not yet visible on the server is not there.
        assertTrue(screen, screen.indexOf("The keynote moves to Hall B.\n1 hour ago") >= 0);
        // Newest first: the later notification comes before the welcome.
        assertTrue(screen, screen.indexOf("Hall B") < screen.indexOf("Welcome to the Harbour Summit!"));
        assertFalse(screen, screen.contains("Lunch"));
        assertFalse(screen, screen.contains("<Your message") || screen.contains("[Send]") || screen.contains("shall we meet") || screen.contains("café"));

        tap("Home");
        tap("Scan");
        allow();
        // The scanned code "links" opens content with a link to the messages.
        assertTrue(Screen.scan(_activity, "links"));
        tap("Go to messages");
        screen = screen();
        assertTrue(screen, screen.contains("Hi Anna, shall we meet after the keynote?") && screen.contains("<Your message|>"));
    }

    @Test
    public void chatFromUserScreenPostsToThatUserAndIndentsOwnMessages() throws Exception {
        openChatWithBen();
        String screen = screen();
        assertTrue(screen, screen.contains("Hi Anna, shall we meet after the keynote?"));
        assertFalse(screen, screen.contains("Great opening talk!"));
        assertEquals(0, rowOf("Hi Anna, shall we meet").getFrame().left());

        type("Hello Ben");
        tap("Send");
        waitForRequests();
        screen = screen();
        assertTrue(screen, screen.contains("Hello Ben\nJust now"));
        assertTrue(screen, screen.contains("<Your message|>"));
        assertTrue("own message indented", rowOf("Hello Ben").getFrame().left() > 0);

        JsonObject sent = lastMessage(serverMessages(2, BenIdentifier));
        assertEquals("Hello Ben", sent.get("text").getAsString());
        // Sender id 1 and receiver user id 2 show the post went to that user and not to a role.
        assertEquals(1, sent.get("userId").getAsInt());
        assertEquals(2, sent.get("receiverUserId").getAsInt());
    }

    @Test
    public void commentButtonOpensCommentsAndCountFollowsThem() throws Exception {
        signIn();
        tap("Program");
        tap("Keynote");
        tap("Comments (1)");
        String screen = screen();
        assertTrue(screen, screen.contains("Great opening talk!") && screen.contains("<Your comment|>"));
        assertFalse(screen, screen.contains("shall we meet"));

        type("Nice talk");
        tap("Post");
        waitForRequests();
        screen = screen();
        // A new comment goes below the existing one.
        assertTrue(screen, screen.indexOf("Great opening talk!") < screen.indexOf("Nice talk"));
        assertEquals("session-keynote", lastMessage(serverMessages(2, BenIdentifier)).get("targetIdentifier").getAsString());

        tap("Back");
        screen = screen();
        // Going back shows the comment count on the button updated from 1 to 2.
        assertTrue(screen, screen.contains("[Comments (2)]"));
    }

    @Test
    public void photoFromPickerIsUploadedPostedAndShownWhileSendIsBusy() throws Exception {
        openChatWithBen();
        assertFalse("Send without text or photo", postButton().isEnabled());
        type("   ");
        // Blank text counts as empty, so Send stays disabled until a photo is added.
        assertFalse("Send with blank text", postButton().isEnabled());

        tap("Photo");
        tap("Take photo");
        // Screen.photo hands the file back as the camera's result.
        assertTrue(Screen.photo(_activity, photoFile()));
        Screen.idle();
        assertTrue("Send with a photo", postButton().isEnabled());

        ContainerMessages chat = (ContainerMessages) model().getOpenedContainers().peek();
        // Screen.tap does not idle, so the loading state can be seen before the upload finishes.
        assertTrue(Screen.tap(_activity, "Send"));
        assertTrue(chat.getIsLoading());
        // While loading, the Send label is swapped for a spinner, so no view shows the text.
        assertTrue("Send shows its spinner", Screen.find(_activity, "Send") == null);
        waitForRequests();

        assertFalse(chat.getIsLoading());
        // After a successful post the chosen image is cleared.
        assertEquals(null, chat.getImage());
        JsonObject resource = lastMessage(serverMessages(2, BenIdentifier)).getAsJsonObject("resource");
        assertEquals("png", resource.get("extension").getAsString());
        // rowOf(null) gives the last row, which is the photo message just posted.
        assertImageShown(rowOf(null));
    }

    @Test
    public void imageOfAnotherUsersMessageIsDownloadedThenShownWithoutSpinner() throws Exception {
        openChatWithBen();
        // Ben sends Anna a photo while her chat is open; the app reloads when it resumes.
        byte[] answer = call("/RequestResourceUpload?userId=2&userIdentifier=" + BenIdentifier, Files.readAllBytes(photoFile().toPath()));
        JsonObject resource = new Gson().fromJson(new String(answer, StandardCharsets.UTF_8), JsonObject.class);
        JsonObject message = new JsonObject();
        message.addProperty("receiverUserId", 1);
        message.addProperty("text", "Look at this");
        message.add("resource", resource);
        JsonObject request = new JsonObject();
        request.addProperty("userId", 2);
        request.addProperty("userIdentifier", BenIdentifier);
        request.addProperty("projectId", 1);
        request.add("message", message);
        call("/RequestMessagePost", request.toString().getBytes(StandardCharsets.UTF_8));

        // Pausing and resuming makes the app load the messages again, and waitForRequests lets the
        // image download finish.
        _controller.pause().resume();
        waitForRequests();
        // The downloaded file is named by the resource hash plus the png extension.
        assertTrue(new File(Globals.directoryFiles(), resource.get("hash").getAsString() + ".png").exists());
        assertImageShown(rowOf("Look at this"));
    }

    @Test
    public void failedPostKeepsTheText() throws Exception {
        signIn();
        tap("Inbox");
        type("Hello everyone");
        // The server stops after typing, so only the post fails.
        _server.stop();
        tap("Send");
        waitForRequests();
        String screen = screen();
        // The text stays in the field and Send stays enabled, so the post can be tried again.
        assertTrue(screen, screen.contains("<Your message|Hello everyone>"));
        assertTrue(postButton().isEnabled());
    }

    @Test
    public void chatIsOfferedOnlyForAnotherConfirmedUser() throws Exception {
        openAttendees();
        tap("Visitor desk");
        assertTrue(screen(), Screen.find(_activity, "Chat") == null);
        tap("Back");
        tap("Anna Berg");
        assertTrue(screen(), Screen.find(_activity, "Chat") == null);
        tap("Back");
        tap("Ben Okafor");
        assertNotNull(screen(), Screen.find(_activity, "Chat"));
    }

    // region helpers

    private void openAttendees() throws Exception {
        signIn();
        tap("Scan");
        allow();
        // The scanned code "attendees" opens the users list.
        assertTrue(Screen.scan(_activity, "attendees"));
        waitForRequests();
    }

    private void openChatWithBen() throws Exception {
        openAttendees();
        tap("Ben Okafor");
        tap("Chat");
        waitForRequests();
    }

    private File photoFile() {
        // A relative path, so it only resolves when the tests run from the directory that holds
        // the stub sources.
        return new File("stubs/server/src/main/resources/server/resources/ben.png");
    }

    private View postButton() {
        View label = Screen.find(_activity, "Send");
        assertNotNull(screen(), label);
        // The label's parent is the button view, whose enabled state the tests check.
        return (View) label.getParent();
    }

    /**
     * The message row showing the text; with null the last row.
     */
    private ContainerPreviewMessageTemplate rowOf(String text) {
        ContainerPreviewMessageTemplate result = null;
        for (View view : Screen.visibleViews(_activity)) {
            if (view instanceof ContainerPreviewMessageTemplate == false) continue;
            for (View child : descendants(view, new ArrayList<View>())) {
                // With a null text every row matches, so the result ends up as the last visible
                // row.
                if (text == null || (child instanceof TextView && ((TextView) child).getText().toString().contains(text))) {
                    result = (ContainerPreviewMessageTemplate) view;
                }
            }
            // Stops at the first matching row only when a text was given.
            if (result != null && text != null) break;
        }
        assertNotNull(screen(), result);
        return result;
    }

    private static List<View> descendants(View view, List<View> views) {
        // Depth-first and pre-order, so the view itself comes before its children.
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) descendants(((ViewGroup) view).getChildAt(i), views);
        }
        return views;
    }

    /**
     * The row's image shows a bitmap and its spinner has stopped.
     */
    private static void assertImageShown(View row) {
        ImageView image = null;
        CustomActivityIndicatorView spinner = null;
        for (View view : descendants(row, new ArrayList<View>())) {
            if (view instanceof ImageView) image = (ImageView) view;
            if (view instanceof CustomActivityIndicatorView) spinner = (CustomActivityIndicatorView) view;
        }
        assertNotNull("row has an image", image);
        assertTrue("image shows a bitmap", image.getDrawable() instanceof BitmapDrawable);
        assertTrue("spinner stopped", spinner.getVisibility() != View.VISIBLE);
    }

    private byte[] call(String path, byte[] body) throws Exception {
        // Posts straight to the stub server, outside the app.
        HttpURLConnection connection = (HttpURLConnection) new URL(_server.getUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream output = connection.getOutputStream()) {
            output.write(body);
        }
        try (InputStream input = connection.getInputStream()) {
            // getInputStream throws on an error status, which fails the test.
            return input.readAllBytes();
        }
    }

    /**
     * The messages the server shows that user in Harbour Summit, oldest first.
     */
    private JsonArray serverMessages(int userId, String userIdentifier) throws Exception {
        JsonObject request = new JsonObject();
        request.addProperty("userId", userId);
        request.addProperty("userIdentifier", userIdentifier);
        request.addProperty("projectId", 1);
        byte[] answer = call("/RequestMessages", request.toString().getBytes(StandardCharsets.UTF_8));
        return new Gson().fromJson(new String(answer, StandardCharsets.UTF_8), JsonObject.class).getAsJsonArray("messages");
    }

    private static JsonObject lastMessage(JsonArray messages) {
        // The list is oldest first, so the last element is the newest. An empty array throws.
        return messages.get(messages.size() - 1).getAsJsonObject();
    }

    // endregion
}
