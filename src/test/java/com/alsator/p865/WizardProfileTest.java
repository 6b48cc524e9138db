/*
 * Tests that walk the sign-up wizard, login, the profile screen and signing out through the app's
 * screens against the stub server, checking the opened-container stack, the user's state and role,
 * toasts, and what the server stores. The current screen is read as the top of
 * model().getOpenedContainers(), and work is driven by queueing requests in model().getRequests()
 * and waiting for the queue to drain. serverUser reads the server's copy of the user by queueing
 * the app's own RequestUser. The resume tests control how old the last profile refresh looks
 * through a value in the settings.
 */
package com.alsator.p865;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerDashboard;
import com.alsator.p865.valueObjects.ContainerInbox;
import com.alsator.p865.valueObjects.ContainerLogin;
import com.alsator.p865.valueObjects.ContainerProfile;
import com.alsator.p865.valueObjects.ContainerSynchronization;
import com.alsator.p865.valueObjects.ContainerWizardBluetooth;
import com.alsator.p865.valueObjects.ContainerWizardPush;
import com.alsator.p865.valueObjects.ContainerWizardStorage;
import com.alsator.p865.valueObjects.ContainerWizardStorageDenied;
import com.alsator.p865.valueObjects.ObservableCollection;
import com.alsator.p865.valueObjects.ObservableCollectionListener;
import com.alsator.p865.valueObjects.RequestUser;
import com.alsator.p865.view.controls.CustomButton;
import com.alsator.p865.view.controls.CustomView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The sign-up wizard, login, the profile (wizard step and own profile), the refresh on resume and
 * signing out, worked through the screens against the stub server.
 */
public class WizardProfileTest extends AppTestBase {
    /**
     * The settings value is a string of whole seconds since the epoch; the resume test writes past
     * times into it to decide whether a refresh is due.
     */
    private static final String SettingsKeyLastProfileUpdate = "LoginHandlerLastProfileUpdate";

    private ContainerBase top() {
        return model().getOpenedContainers().peek();
    }

    /**
     * Expects the login screen to be open, with a field labelled "Password" and a "Sign in"
     * button.
     */
    private void signInWith(String password) throws Exception {
        tap("Password");
        type(password);
        tap("Sign in");
        waitForRequests();
    }

    /**
     * The user as the server keeps it, read through the app's own request.
     */
    private RequestUser.ResponseUser serverUser() throws Exception {
        // Adding the request to the model's queue is what makes the app send it; after the drain
        // its response holds the server's view of the signed-in user.
        RequestUser request = new RequestUser();
        model().getRequests().add(request);
        waitForRequests();
        return (RequestUser.ResponseUser) request.getResponse();
    }

    private static String answer(RequestUser.ResponseUser user, String identifier) {
        // Returns the answer of the first question with that identifier, and fails the test when
        // there is none.
        for (RequestUser.ResponseQuestion question : user.getQuestions()) {
            if (question.getIdentifier().equals(identifier) == true) return question.getAnswer();
        }
        throw new AssertionError("no question " + identifier);
    }

    /**
     * Returns the first visible view of the type, in the order Screen.visibleViews gives them, or
     * null.
     */
    private <T extends View> T findView(Class<T> type) {
        for (View view : Screen.visibleViews(_activity)) {
            if (type.isInstance(view) == true) return type.cast(view);
        }
        return null;
    }

    private void resume() {
        _controller.pause().resume();
        Screen.idle();
    }

    @Test
    public void storageRefusalShowsDeniedScreenWhoseNextOpensSettings() throws Exception {
        start();
        assertTrue(top() instanceof ContainerWizardStorage);
        tap("Next");
        // The request for the storage permission is read back and answered with a denial by
        // calling the activity's result callback directly.
        String[] permissions = shadowOf(_activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissions[0]);
        _activity.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        Screen.idle();
        assertTrue(top() instanceof ContainerWizardStorageDenied);
        // The denied screen offers no way to skip the step.
        assertFalse(screen(), screen().contains("[Skip]"));

        tap("Next");
        // Next on the denied screen opens this app's details page in the system settings.
        Intent intent = shadowOf(_activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + _activity.getPackageName(), intent.getData().toString());

        // Granted in the settings: back in the app the wizard goes on to register.
        shadowOf(_activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        resume();
        assertTrue(screen(), screen().contains("[Register]"));
        // The whole stack is checked, so the denied screen must be removed, not just covered by
        // the register screen.
        for (ContainerBase container : model().getOpenedContainers()) assertFalse(container instanceof ContainerWizardStorageDenied);
    }

    /**
     * Scrolls the page to its end, so that a folder lays out its last rows.
     */
    private void scrollToEnd() {
        ScrollView scroll = findView(ScrollView.class);
        // Scrolls to the content's set height; ScrollView clamps the position, so this lands at
        // the end however tall the visible part is.
        scroll.scrollTo(0, scroll.getChildAt(0).getLayoutParams().height);
        Screen.idle();
    }

    @Test
    public void mailLoginWithPrintedPasswordAfterWrongOneAndCodeRestart() throws Exception {
        startToRegister();
        // register returns the password the stub server printed for this mail address.
        String password = register("new@example.org");

        // The Code button lies below Sign in and inside the content.
        View buttonCode = Screen.find(_activity, "Sign in with code");
        while (buttonCode instanceof CustomButton == false) buttonCode = (View) buttonCode.getParent();
        // The button's bottom edge, taken from its layout params, must not pass the height of the
        // content that holds it.
        assertTrue(CustomView.Rect.fromLayoutParams(buttonCode.getLayoutParams()).bottom()
                <= ((View) buttonCode.getParent()).getLayoutParams().height);

        // Appending "x" gives a wrong password: the app shows its wrong-data toast and stays on
        // the login screen, whose container is the user object itself.
        signInWith(password + "x");
        assertEquals(_activity.getString(R.string.LoginDataWrongText), ShadowToast.getTextOfLatestToast());
        assertTrue(top() == model().getUser());

        // The code button restarts at the wizard's storage step with exactly two containers on the
        // stack.
        tap("Sign in with code");
        assertTrue(top() instanceof ContainerWizardStorage);
        assertEquals(2, model().getOpenedContainers().size());
        tap("Next");
        // Registering the same mail again yields the same password.
        assertEquals(password, register("new@example.org"));
        signInWith(password);
        String screen = screen();
        // This user has two projects, so the app lists them for a choice.
        assertTrue(screen, screen.contains("Harbour Summit") && screen.contains("Autumn Workshop"));

        tap("Autumn Workshop");
        waitForRequests();
        assertTrue(top() instanceof ContainerWizardPush);
        assertEquals("Autumn Workshop", model().getProject().getName());
        assertTrue(model().getUser().getIsAuthenticated());
    }

    @Test
    public void singleProjectIsChosenAndSynchronizationMovesOnThreeSecondsAfterTheQueueDrains() throws Exception {
        startToRegister();
        String password = register("ben@example.org");
        tap("Password");
        type(password);
        tap("Sign in");
        // Polls for up to 10 s until the request queue is empty; idle() runs only what is due on
        // the main looper, so the delayed move on from the synchronization screen stays pending.
        long end = System.currentTimeMillis() + 10000;
        while (model().getRequests().isEmpty() == false && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(top() instanceof ContainerSynchronization);
        ContainerSynchronization synchronization = (ContainerSynchronization) top();
        // More than one item was synchronized, and all of them are done.
        assertTrue(synchronization.getCountItemsTotal() > 1);
        assertEquals(synchronization.getCountItemsTotal(), synchronization.getCountItemsDone());
        // This user has one project, and it is chosen without asking.
        assertEquals("Harbour Summit", model().getProject().getName());

        // After 1.9 s the synchronization screen is still open; after 3.1 s in all the wizard has
        // moved on, so the delay lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(top() == synchronization);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertTrue(top() instanceof ContainerWizardPush);

        // Skipping the push and Bluetooth steps leads this registered user to the profile step, in
        // the profile state.
        tap("Skip");
        assertEquals(ContainerWizardBluetooth.class, top().getClass());
        tap("Skip");
        assertEquals(ContainerProfile.class, top().getClass());
        assertEquals(ContainerLogin.StateProfile, model().getUser().getState());
    }

    @Test
    public void guestIsSignedInAtOnceAndSkipsTheProfileStep() throws Exception {
        startToRegister();
        tap("Continue as guest");
        waitForRequests();
        String screen = screen();
        assertTrue(screen, screen.contains("Harbour Summit") && screen.contains("Autumn Workshop"));
        // The tab bar shows only once the wizard is complete.
        assertFalse(screen, screen.contains("[Inbox]"));

        tap("Harbour Summit");
        waitForRequests();
        tap("Skip");
        tap("Skip");
        // The guest gets role 6 and a completed state right after the two skips, with no profile
        // step; one container stays on the stack and the tab bar appears.
        assertEquals(6, model().getUser().getRoleId());
        assertEquals(ContainerLogin.StateCompleted, model().getUser().getState());
        assertEquals(1, model().getOpenedContainers().size());
        assertTrue(screen(), screen().contains("Program") && screen().contains("[Inbox]"));
    }

    /**
     * A small PNG of its own colour, so that the server has no file of its hash yet.
     */
    private File newPhoto() throws Exception {
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 2, 0x12ab34);
        // The file has a fixed name in the cache folder, so each call overwrites it.
        File file = new File(_activity.getCacheDir(), "picked.png");
        ImageIO.write(image, "png", file);
        return file;
    }

    @Test
    public void profileStepEditsAreSavedWithThePhoto() throws Exception {
        signInToProfileStep("anna@example.org", "anna123", "Harbour Summit");
        ContainerProfile profile = (ContainerProfile) top();
        // The tools answer the server holds for this user is shown filled in.
        assertTrue(screen(), screen().contains("Which design tools do you use?\n<|Sketchbook, pencil>"));

        tap("Anna");
        type("Anne");
        // Choosing Development hides the design-tools question, and choosing Design brings it back
        // with its answer emptied.
        tap("Development");
        assertFalse(screen(), screen().contains("Which design tools"));
        tap("Design");
        assertTrue(screen(), screen().contains("Which design tools do you use?\n<|>"));
        tap("Day 2");
        tap("Which design tools do you use?");
        type("Pens");
        tap("Mail address for the newsletter");
        type("anne@example.org");
        // Clicking the first visible check box leaves the profile unconfirmed, as the saved user
        // shows later.
        findView(CheckBox.class).performClick();
        assertFalse(profile.getIsConfirmed());

        File photo = newPhoto();
        // Each photo action is answered by handing the file to the screen; Remove clears both the
        // image and the photo, so the save has to send the gallery pick.
        tap("Take photo");
        assertTrue(Screen.photo(_activity, photo));
        Screen.idle();
        assertNotNull(profile.getPhotoImage());
        tap("Remove photo");
        assertNull(profile.getPhotoImage());
        assertNull(profile.getPhoto());
        tap("Choose from gallery");
        assertTrue(Screen.photo(_activity, photo));
        Screen.idle();
        assertNotNull(profile.getPhotoImage());

        tap("Save");
        waitForRequests();
        assertEquals(ContainerLogin.StateCompleted, model().getUser().getState());
        RequestUser.ResponseUser user = serverUser();
        // The server keeps the photo under the SHA-1 of its bytes, so the hash must equal that of
        // the picked file.
        assertEquals(sha1(Files.readAllBytes(photo.toPath())), user.getPhoto().getHash());
        assertEquals("Anne", metadata(user, "First name"));
        assertEquals("a-design", answer(user, "q-track"));
        assertEquals("a-day1", answer(user, "q-days"));
        assertEquals("Pens", answer(user, "q-tools"));
        // The years answer was not touched on screen and is saved as it was.
        assertEquals("7", answer(user, "q-years"));
        assertEquals("anne@example.org", answer(user, "q-mail"));
        assertFalse(user.getIsConfirmed());
    }

    /**
     * The own user screen's Edit opens the profile; an untouched answer survives a save, and a
     * failed save keeps the edits on screen.
     */
    @Test
    public void profileFromOwnUserScreenSavesAndKeepsEditsOnFailure() throws Exception {
        signIn();
        // Scrolling to the end makes the folder lay out its last rows, among them "Attendees".
        scrollToEnd();
        tap("Attendees");
        waitForRequests();
        tap("Anna Berg");
        waitForRequests();
        tap("Edit profile");
        waitForRequests();
        assertEquals(ContainerProfile.class, top().getClass());
        tap("Hamburg");
        type("Kiel");
        tap("Save");
        waitForRequests();
        // A successful save closes the profile.
        assertFalse(top() instanceof ContainerProfile);
        RequestUser.ResponseUser user = serverUser();
        assertEquals("Kiel", metadata(user, "City"));
        // The tools answer, not edited here, reaches the server unchanged.
        assertEquals("Sketchbook, pencil", answer(user, "q-tools"));

        tap("Edit profile");
        waitForRequests();
        tap("Kiel");
        type("Bremen");
        // With the server stopped the save fails: a toast shows, the profile stays open with the
        // typed city, and its loading state is cleared.
        _server.stop();
        tap("Save");
        waitForRequests();
        assertEquals(_activity.getString(R.string.GeneralCouldNotCompleteAction), ShadowToast.getTextOfLatestToast());
        assertEquals(ContainerProfile.class, top().getClass());
        assertTrue(screen(), screen().contains("<|Bremen>"));
        assertFalse(((ContainerProfile) top()).getIsLoading());
    }

    @Test
    public void logoutFromProfileAsksAndCancelKeepsTheUser() throws Exception {
        signIn();
        tap("Profile");
        tap("Anna Berg");
        assertEquals(ContainerProfile.class, top().getClass());
        // Sign out first asks for confirmation; Cancel keeps both the profile screen and user 1.
        tap("Sign out");
        assertTrue(screen(), screen().contains(_activity.getString(R.string.ProfileLogoutConfirmText)));
        tap("Cancel");
        assertEquals(ContainerProfile.class, top().getClass());
        assertEquals(1, model().getUser().getUserId());

        tap("Sign out");
        // Confirming with the positive button resets the user id to 0, ends authentication and
        // returns to the storage step.
        Screen.shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.idle();
        assertEquals(0, model().getUser().getUserId());
        assertFalse(model().getUser().getIsAuthenticated());
        assertTrue(top() instanceof ContainerWizardStorage);
    }

    /**
     * A role 6 user has sign-out on the dashboard, the profile and the inbox, and nowhere else.
     */
    @Test
    public void roleSixSignsOutOnDashboardProfileAndInbox() throws Exception {
        startToRegister();
        String password = register("visitor@example.org");
        signInWith(password);
        tap("Skip");
        tap("Skip");
        assertEquals(ContainerLogin.StateCompleted, model().getUser().getState());
        // The screen reached after the wizard offers no sign-out of its own.
        assertFalse(screen(), screen().contains("[Sign out]"));

        tap("Profile");
        assertTrue(top() instanceof ContainerDashboard);
        assertTrue(screen(), screen().contains("[Sign out]"));
        tap("Visitor desk");
        assertEquals(ContainerProfile.class, top().getClass());
        // The profile's register command can run when it is given no argument.
        assertTrue(top().getCommandRegister().canExecute(null));
        // Until the privacy agreement is ticked and saved, the account is not approved for the
        // inbox.
        tap("Inbox");
        // While unapproved, tapping the inbox shows a toast and leaves the profile open.
        assertEquals(_activity.getString(R.string.LoginNotApproved), ShadowToast.getTextOfLatestToast());
        assertEquals(ContainerProfile.class, top().getClass());
        findView(CheckBox.class).performClick();
        tap("Save");
        waitForRequests();
        tap("Inbox");
        waitForRequests();
        assertTrue(top() instanceof ContainerInbox);
        // On the inbox, sign-out acts at once with no dialog: the user id is 0 right after the
        // tap.
        tap("Sign out");
        assertEquals(0, model().getUser().getUserId());
        assertTrue(top() instanceof ContainerWizardStorage);
    }

    /**
     * On resume the user is asked for again only when the last answer is 10 s old; an answer with
     * status 1 signs the user out.
     */
    @Test
    public void resumeRefreshesTheUserAtMostEveryTenSeconds() throws Exception {
        signIn();
        final List<Object> added = new ArrayList<>();
        // The listener records every RequestUser added to the queue, which is how the test counts
        // the refreshes.
        model().getRequests().addListener(new ObservableCollectionListener() {
            @Override
            public void observableCollectionDidAddObject(ObservableCollection<Object> collection, Object object) {
                if (object instanceof RequestUser) added.add(object);
            }

            @Override
            public void observableCollectionDidRemoveObject(ObservableCollection<Object> collection, Object object) {
            }
        });
        // The app compares in seconds, so the stored time is in seconds too.
        long now = System.currentTimeMillis() / 1000;
        // An answer 5 s old is too recent, so the resume queues no RequestUser.
        settings().edit().putString(SettingsKeyLastProfileUpdate, String.valueOf(now - 5)).commit();
        resume();
        assertEquals(0, added.size());

        // At 11 s old one refresh is queued, and the known user stays signed in.
        settings().edit().putString(SettingsKeyLastProfileUpdate, String.valueOf(now - 11)).commit();
        resume();
        waitForRequests();
        assertEquals(1, added.size());
        assertEquals(1, model().getUser().getUserId());

        // The server no longer knows the user: status 1.
        model().getUser().setIdentifier("gone");
        // Setting the time back to 11 s makes sure the refresh runs again; the answer for the
        // unknown identifier resets the user id to 0 and opens the wizard.
        settings().edit().putString(SettingsKeyLastProfileUpdate, String.valueOf(now - 11)).commit();
        resume();
        waitForRequests();
        assertEquals(2, added.size());
        assertEquals(0, model().getUser().getUserId());
        assertTrue(top() instanceof ContainerWizardStorage);
    }
}
