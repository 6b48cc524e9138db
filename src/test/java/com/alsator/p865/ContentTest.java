/*
 * Checks the bundled content after sign-in: what home, folders, the live banner, sessions, links,
 * web views, external launches, search, scan and the agreement show, and which requests they send.
 * signInAndRecord attaches a listener to the model's request collection. From then on, each
 * request added is stored in _sent as its simple class name followed by its Gson JSON, and sent()
 * finds an entry by prefix and JSON fragment. Navigation depth is read from the model's stack of
 * opened containers, with top() as its peek. External launches are read back through started(),
 * which empties Robolectric's queue of started activities.
 */
package com.alsator.p865;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsator.p865.globals.Globals;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerLiveBanner;
import com.alsator.p865.valueObjects.ContainerSession;
import com.alsator.p865.valueObjects.ContainerSpeaker;
import com.alsator.p865.valueObjects.ContainerUser;
import com.alsator.p865.valueObjects.ObservableCollection;
import com.alsator.p865.valueObjects.ObservableCollectionListener;
import com.alsator.p865.view.controls.CustomButton;
import com.alsator.p865.view.templates.ContainerPreviewLiveBannerTemplate;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The bundled content after sign-in: home, folders, the live banner, sessions and speakers, links,
 * websites, the PDF, phone and map, categories, agreements, search and scan. The screen is tall, so
 * every row of a folder is on it.
 */
@Config(qualifiers = "w360dp-h2000dp")
public class ContentTest extends AppTestBase {
    /**
     * Filled only after signInAndRecord, one entry per request added. Each test runs on a new
     * instance, so the list starts empty.
     */
    private final List<String> _sent = new ArrayList<>();

    /**
     * Signs in and from then on records every request the app sends, as its class name and JSON.
     */
    private void signInAndRecord() throws Exception {
        signIn();
        model().getRequests().addListener(new ObservableCollectionListener() {
            @Override
            public void observableCollectionDidAddObject(ObservableCollection<Object> collection, Object object) {
                // Each entry is the class name immediately followed by the JSON, for example
                // RequestAction{"actionId":1012,...}, which is the shape sent() matches.
                _sent.add(object.getClass().getSimpleName() + new Gson().toJson(object));
            }

            @Override
            public void observableCollectionDidRemoveObject(ObservableCollection<Object> collection, Object object) {
            }
        });
    }

    private boolean sent(String request, String json) {
        // The fragment must match Gson's field order and its compact spacing exactly, because
        // contains does a plain substring match.
        for (String item : _sent) if (item.startsWith(request) && item.contains(json)) return true;
        return false;
    }

    /**
     * Taps a bar button by its label (a page's title can show the same text).
     */
    private void tapButton(String text) {
        for (View view : Screen.visibleViews(_activity)) {
            // Only a CustomButton whose label text equals the text exactly counts, so a page title
            // with the same words is skipped.
            if (view instanceof CustomButton && ((CustomButton) view).getTextLabel().getText().toString().equals(text)) {
                view.performClick();
                Screen.idle();
                return;
            }
        }
        throw new AssertionError("no button " + text + " on\n" + screen());
    }

    private <T extends View> T visible(Class<T> viewClass) {
        // Returns the first match in the order Screen.visibleViews gives the views.
        for (View view : Screen.visibleViews(_activity)) if (viewClass.isInstance(view)) return viewClass.cast(view);
        throw new AssertionError("no " + viewClass.getSimpleName() + " on\n" + screen());
    }

    private void idleFor(int millis) {
        // Advances the main looper's clock by the given time, which runs timed steps such as the
        // banner's cross-fade.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The bitmap of the banner's first image view, its background.
     */
    private Bitmap bannerBackground(ContainerPreviewLiveBannerTemplate banner) {
        // Relies on the layout: the banner's first child is a group whose first child is the
        // background image.
        ImageView background = (ImageView) ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
        // The test expects null here when the background file is missing, and a bitmap once it has
        // arrived.
        return ((BitmapDrawable) background.getDrawable()).getBitmap();
    }

    /**
     * The banner row unloaded and loaded again, as the folder does when it scrolls out and back
     * in: it starts again from its first image and reads its files anew.
     */
    private ContainerPreviewLiveBannerTemplate bannerReloaded() {
        ContainerPreviewLiveBannerTemplate banner = visible(ContainerPreviewLiveBannerTemplate.class);
        // Hidden and unloaded before it is loaded and shown again, so it restarts at its first
        // image and reads its files again.
        banner.hide();
        banner.unload();
        banner.load();
        banner.show();
        return banner;
    }

    private ContainerBase top() {
        // The container on top of the stack, the one on screen.
        return model().getOpenedContainers().peek();
    }

    /**
     * The last activity the app started since the previous call.
     */
    private Intent started() {
        Intent last = null;
        // Each call empties the queue, so a later call sees only launches made after it. Returns
        // null when nothing was started.
        for (Intent intent; (intent = shadowOf(_activity).getNextStartedActivity()) != null; ) last = intent;
        return last;
    }

    private void assertShows(String... texts) {
        String screen = screen();
        for (String text : texts) assertTrue(text + " not on\n" + screen, screen.contains(text));
    }

    @Test
    public void homeShowsLanguageInItsColoursAndBannerOpensShownImage() throws Exception {
        signInAndRecord();
        assertShows("Program", "Two days, two stages", "Speakers", "About the summit",
                "Hello Anna Berg! The Harbour Summit brings designers", "On the web", "Info and services", "Shortcuts",
                "Photo moments", "Attendees");
        // The colours come from the content and are compared as packed ARGB integers.
        assertEquals(Color.rgb(0, 94, 184), ((TextView) Screen.find(_activity, "Scan")).getCurrentTextColor());
        assertEquals(Color.rgb(255, 166, 0), ((TextView) Screen.find(_activity, "Two days, two stages")).getCurrentTextColor());
        // Home is the only opened container.
        assertEquals(1, model().getOpenedContainers().size());
        tap("Speakers");
        assertShows("Anna Berg", "Designer, Berg Design", "Ben Okafor", "Developer, Okafor Labs");
        tap("Back");
        // Back from the speakers folder pops the stack to home again.
        assertEquals(1, model().getOpenedContainers().size());

        // The banner shows the target of the image shown: first the first one.
        bannerReloaded().performClick();
        Screen.idle();
        assertShows("Welcome to the summit", "Hello Anna Berg, welcome to two days by the water.");
        tap("Back");

        // After one cross-fade the second image is shown.
        bannerReloaded();
        idleFor(5600);
        visible(ContainerPreviewLiveBannerTemplate.class).performClick();
        Screen.idle();
        assertEquals("Venue guide", top().getTitle());
        tap("Home");
        assertEquals(1, model().getOpenedContainers().size());

        // After two the third: its speaker names another speaker by UserIdentifier and is shown as that one.
        bannerReloaded();
        idleFor(11200);
        visible(ContainerPreviewLiveBannerTemplate.class).performClick();
        Screen.idle();
        // The third image targets a speaker that names another speaker by UserIdentifier, so the
        // container that opens is the other speaker's.
        assertEquals("speaker-ben", top().getIdentifier());
        assertShows("Ben Okafor", "Design workshop", "Keynote: Harbours of tomorrow", "Ben builds software");

        // The banner's background is not shipped: it was listed as missing and downloaded. Once
        // more, with the banner shown without it: the banner shows it when it arrives.
        File background = new File(Globals.directoryFiles(), "banner_background");
        // The delete must succeed, which proves the file was downloaded earlier.
        assertTrue(background.delete());
        tap("Home");
        ContainerPreviewLiveBannerTemplate banner = bannerReloaded();
        // The reloaded banner reads its files again and finds no background.
        assertNull(bannerBackground(banner));
        // Adding the resource to the project's missing list leads to its download, and
        // waitForRequests lets it arrive.
        model().getProject().getMissingResources().add(((ContainerLiveBanner) banner.getContainer()).getResourceBackground());
        waitForRequests();
        assertTrue(background.exists());
        // The same banner instance now shows the bitmap without being reloaded.
        assertNotNull(bannerBackground(banner));
    }

    /**
     * A new version of the content without a language is loaded without a crash: the transaction
     * is closed and the home keeps its rows.
     */
    @Test
    public void reloadOfContentWithoutALanguageKeepsTheHome() throws Exception {
        signIn();
        File data = model().getProject().getFilePathDataXML();
        String xml = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
        // Retypes the Language element as a Folder. Setting the timestamp to 2 then makes the app
        // load this changed content.
        Files.write(data.toPath(), xml.replace("type=\"Language\"", "type=\"Folder\"").getBytes(StandardCharsets.UTF_8));
        model().getProject().setTimestamp(2);
        // The load must not leave a database transaction open.
        assertFalse(_activity.getDatabase().getWritableDatabase().inTransaction());
        assertShows("Program", "Speakers");
    }

    @Test
    public void sessionFolderFiltersDaysAndSectionsAndSessionsShowSpeakers() throws Exception {
        signInAndRecord();
        tap("Program");
        // The day tabs show a weekday and its day number, and the bracketed entry is the section
        // picker button.
        assertShows("Tuesday", "15", "Wednesday", "16", "[All sections]");

        tap("Tuesday");
        assertShows("9:00", "30 min", "Opening", "10:00", "2 h", "Design workshop");
        // The keynote is on Wednesday, so the Tuesday list leaves it out.
        assertFalse(screen().contains("Keynote"));

        tap("All sections");
        // Indented dash lines are the choices of the opened picker.
        assertShows("  - All sections", "  - Main stage", "  - Workshop room");
        tap("Workshop room");
        assertShows("[Workshop room]", "Design workshop");
        assertFalse(screen().contains("Opening"));

        tap("Design workshop");
        assertShows("15.09.", "About the workshop", "Sketch, build and test", "Anna Berg", "Ben Okafor");

        tap("Ben Okafor");
        assertShows("Design workshop", "Keynote: Harbours of tomorrow", "About Ben");
        // Home, program, workshop and speaker make four containers on the stack.
        assertEquals(4, model().getOpenedContainers().size());
        tap("Home");
        // Home pops back to the root from any depth.
        assertEquals(1, model().getOpenedContainers().size());
    }

    @Test
    public void linksOpenTheirTargetsAndQAndAComesBack() throws Exception {
        signInAndRecord();
        tap("Shortcuts");
        tap("Go to program");
        assertShows("[All sections]", "Tuesday");
        tap("Back");
        tap("Go to FAQ");
        assertShows("Frequently asked questions", "Is there Wi-Fi?");
        tap("Back");
        tap("Go to survey");
        assertEquals("Feedback survey", top().getTitle());
        assertEquals("http://localhost:8080/survey", shadowOf(visible(WebView.class)).getLastLoadedUrl());
        tap("Back");
        tap("Go to moments");
        assertShows("On stage", "Harbour view");
        tap("Back");
        // Empties earlier launches so the next started() sees only the news page.
        started();
        tap("Open news page");
        assertEquals("https://example.org/harbour-summit/news", started().getDataString());

        // Q&A opens its personalized website; a second tap, also after polling, brings it back.
        tapButton("Q&A");
        assertEquals("Q&A", top().getTitle());
        // The personalized address carries the user and project identifiers as the u and p query
        // parameters.
        assertEquals("http://localhost:8080/qanda?u=anna-berg&p=harbour-summit", shadowOf(visible(WebView.class)).getLastLoadedUrl());
        ContainerBase qAndA = top();
        tapButton("Q&A");
        // A second Q&A tap, even after Polling, leaves three containers (home, the shortcuts
        // folder and Q&A) and puts the same Q&A instance back on top.
        assertEquals(3, model().getOpenedContainers().size());
        tapButton("Polling");
        assertEquals("Polling", top().getTitle());
        tapButton("Q&A");
        assertEquals(3, model().getOpenedContainers().size());
        assertTrue(qAndA == top());

        tap("Back");
        tap("Log out of the app");
        assertShows("Do you really want to sign out?");
        tap("Sign out");
        waitForRequests();
        assertFalse(model().getUser().getIsAuthenticated());
    }

    @Test
    public void websitesPdfPhoneAndMapOpenInsideOrOutside() throws Exception {
        signInAndRecord();
        tap("On the web");
        tap("Event website");
        assertEquals("https://example.org/harbour-summit", shadowOf(visible(WebView.class)).getLastLoadedUrl());
        tap("Back");
        started();
        tap("Tickets");
        assertEquals("https://example.org/harbour-summit/tickets", started().getDataString());
        tap("Write to us");
        assertEquals("mailto:info@example.org", started().getDataString());
        // The ticket page and the mail address open outside the app, so the stack stays at home
        // plus the folder.
        assertEquals(2, model().getOpenedContainers().size());
        tap("My badge");
        assertEquals("https://example.org/harbour-summit/badge?u=anna-berg&p=harbour-summit", shadowOf(visible(WebView.class)).getLastLoadedUrl());
        tap("Home");

        tap("Info and services");
        tap("Programme guide (PDF)");
        Intent viewer = started();
        assertEquals("application/pdf", viewer.getType());
        // The first 35 characters are exactly the content scheme plus the app's provider
        // authority, so the PDF is handed over through its file provider.
        assertEquals("content://com.alsator.p865.provider", viewer.getDataString().substring(0, 35));
        // The read grant lets the outside viewer open the content URI.
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        tap("Back");

        // A line number is set on the telephony shadow. The call still goes to the hotline number
        // from the content.
        shadowOf((TelephonyManager) _activity.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+4940555");
        tap("Hotline");
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
        assertEquals("+49401234567", call.getData().getSchemeSpecificPart());
        tap("Harbour Hall, Pier 3");
        // The coordinates are written with six decimals in a maps query.
        assertEquals("http://maps.google.com/maps?q=53.544400,9.966300", started().getDataString());

        // Without an app for them, a toast says so.
        shadowOf(_activity.getApplication()).checkActivities(true);
        tap("Programme guide (PDF)");
        assertEquals(_activity.getString(R.string.NoAppForPDF), ShadowToast.getTextOfLatestToast());
        tap("Back");
        tap("Harbour Hall, Pier 3");
        assertEquals(_activity.getString(R.string.NoAppForMap), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchListsSessionsThenUsersAndLogsTheTermAfterASecond() throws Exception {
        signInAndRecord();
        tap("Search");
        Screen.type(_activity, "Ann");
        Screen.type(_activity, "Anna");
        // Both terms were typed without idling, so the delayed logging has not run yet.
        assertFalse(sent("RequestAction", "\"actionId\":1007"));
        Screen.idle();
        // Idling runs the delayed step once, with the final term. The shorter term is never sent.
        assertTrue(_sent.toString(), sent("RequestAction", "\"actionId\":1007,\"value\":\"Anna\""));
        assertFalse(sent("RequestAction", "\"value\":\"Ann\""));

        // The sessions naming Anna's speaker, then the users: the speaker (her title scores) before
        // the attendee, who has no score.
        List<?> results = top().getChildren();
        assertEquals(results.toString(), 4, results.size());
        assertTrue(results.get(0) instanceof ContainerSession && results.get(1) instanceof ContainerSession);
        assertTrue(results.get(2) instanceof ContainerSpeaker);
        // The last result is a user who is not a speaker.
        assertTrue(results.get(3) instanceof ContainerUser && (results.get(3) instanceof ContainerSpeaker) == false);
        assertShows("Opening", "Design workshop", "Anna Berg");

        tap("Design workshop");
        assertEquals("session-workshop", top().getIdentifier());
    }

    @Test
    public void scanAsksForTheCameraThenOpensUrlOrContainer() throws Exception {
        signInAndRecord();
        tap("Scan");
        // The first scan asks for the camera permission before anything is scanned.
        assertNotNull(shadowOf(_activity).getLastRequestedPermission());
        assertEquals(android.Manifest.permission.CAMERA, shadowOf(_activity).getLastRequestedPermission().requestedPermissions[0]);
        allow();
        assertTrue(Screen.scan(_activity, "booth-7"));
        Screen.idle();
        assertShows("Booth 7", "You found booth 7.");
        assertTrue(sent("RequestAction", "\"actionId\":1012,\"identifier\":\"booth-7\""));

        tapButton("Scan");
        assertTrue(Screen.scan(_activity, "https://example.org/harbour-summit/map"));
        Screen.idle();
        // The leading newline lets a Scan line at the very top of the screen match as well. The
        // page keeps the Scan title while the web view loads the scanned address.
        assertTrue(screen(), ("\n" + screen()).contains("\nScan\n"));
        assertEquals("https://example.org/harbour-summit/map", shadowOf(visible(WebView.class)).getLastLoadedUrl());
        // Scanned addresses are logged under action 1012 too, with the address as the identifier.
        assertTrue(sent("RequestAction", "\"actionId\":1012,\"identifier\":\"https://example.org/harbour-summit/map\""));
    }

    @Test
    public void agreementIsStoredAndSentAndCategoriesFollowMetadata15() throws Exception {
        signInAndRecord();
        assertShows("Design lounge");

        tap("Info and services");
        // (x) marks a ticked checkbox and ( ) an empty one.
        assertShows("(x) I agree");
        tap("I agree");
        assertShows("( ) I agree");
        // Unticking stores "0" in metadata 30 and sends a user update for id 30.
        assertEquals("0", model().getUser().getValueForMetadata(30));
        assertTrue(sent("RequestUserUpdate", "{\"id\":30,\"value\":\"0\"}"));
        // Lets the first update finish before the box is ticked again.
        waitForRequests();
        tap("I agree");
        assertEquals("1", model().getUser().getValueForMetadata(30));
        assertTrue(sent("RequestUserUpdate", "{\"id\":30,\"value\":\"1\"}"));
        waitForRequests();

        // Metadata 15 without Design or Sports leaves the lounge out; with Sports it is back.
        tap("Home");
        // Setting metadata 15 on the model is enough to rebuild the home rows, with no reload of
        // the content.
        model().getUser().setValueForMetadata("Technology", 15);
        assertFalse(screen().contains("Design lounge"));
        assertShows("Program", "Shortcuts");
        model().getUser().setValueForMetadata("Sports", 15);
        assertShows("Design lounge");
    }
}
