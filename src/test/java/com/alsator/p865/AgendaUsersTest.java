/*
 * Drives the signed-in app through its screens to check the personal agenda, the dashboard built
 * from it, badges, the leaderboard, the users list with its search, and points earned by scanning.
 * Each test starts with signIn and then works the screen by its visible text, using tap and the
 * local assert helpers, which match against the full screen text from screen(). Some results must
 * outlast the view. The tests check these in two ways: by counting rows in the Agenda table, or by
 * tearing the activity controller down and calling start again. Two tests delete the stored users
 * or stop the stub server to show what the app keeps locally.
 */
package com.alsator.p865;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import org.junit.Test;

/**
 * The personal agenda, the dashboard with its sessions, badges and leaderboard, the project's
 * users and their points, as a signed-in attendee (Anna, 11 points, second of four) sees them.
 */
public class AgendaUsersTest extends AppTestBase {
    /**
     * Scrolls the page down until the text shows: the folder pages build only the rows in view.
     */
    private void scrollTo(String text) {
        // Runs at most 40 rounds and stops as soon as the text is found, so a page that already
        // shows it is never scrolled. If the text never appears, the method returns quietly and
        // the next tap fails with the screen dump.
        for (int i = 0; i < 40 && Screen.find(_activity, text) == null; i++) {
            for (View view : Screen.visibleViews(_activity)) {
                if (view instanceof ScrollView) {
                    view.scrollBy(0, view.getHeight() / 2);
                    // Only the first visible ScrollView is scrolled in each round, by half of its
                    // height.
                    break;
                }
            }
            // Lets the main looper run so that rows scrolled into view are built before the next
            // search.
            Screen.idle();
        }
    }

    private void assertShows(String text) {
        String screen = screen();
        // The failure message includes the whole screen text, so a failing run shows what was on
        // screen.
        assertTrue("\"" + text + "\" not on\n" + screen, screen.contains(text));
    }

    private void assertShowsNot(String text) {
        String screen = screen();
        assertFalse("\"" + text + "\" on\n" + screen, screen.contains(text));
    }

    private void openSession(String day, String title) {
        tap("Program");
        tap(day);
        tap(title);
    }

    private long agendaRows() {
        // Counts every row of the Agenda table with no filter, not just the rows of the session on
        // screen.
        return _activity.getDatabase().rowCount("Agenda", null);
    }

    @Test
    public void agendaButtonsFollowTheAgendaAndSurviveARestart() throws Exception {
        signIn();
        openSession("Tuesday", "Opening");
        // Square brackets mark a button in the screen text, so this checks for the button and not
        // just for its words.
        assertShows("[Add to my agenda]");
        assertShowsNot("Remove from my agenda");

        tap("Add to my agenda");
        assertShows("[Remove from my agenda]");
        assertShowsNot("Add to my agenda");
        // Adding the session writes exactly one agenda row.
        assertEquals(1, agendaRows());

        // A session whose agenda is not enabled offers neither button.
        tap("Back");
        tap("Wednesday");
        tap("Prototype lab");
        // Both button labels contain the lowercase word, so one check rules out both.
        assertShowsNot("agenda");

        // The activity is fully destroyed and built again, so the remove button shown afterwards
        // can only come from stored state.
        _controller.pause().stop().destroy();
        start();
        openSession("Tuesday", "Opening");
        assertShows("[Remove from my agenda]");

        tap("Remove from my agenda");
        assertShows("[Add to my agenda]");
        assertEquals(0, agendaRows());
    }

    @Test
    public void dashboardListsTheAgendaByDayAndFollowsIt() throws Exception {
        signIn();
        openSession("Tuesday", "Design workshop");
        tap("Add to my agenda");
        tap("Back");
        tap("Opening");
        tap("Add to my agenda");
        tap("Home");
        openSession("Wednesday", "Keynote: Harbours of tomorrow");
        tap("Add to my agenda");

        tap("Profile");
        assertShows("My event");
        // The profile opens on its sessions tab.
        assertTrue(Screen.find(_activity, "My sessions").isSelected());
        tap("Tuesday");
        // A day reads by start time, whatever order the sessions were added in.
        String screen = screen();
        // Opening was added after the workshop, so it can only appear first if the list is sorted
        // by start time. The contains check stops an indexOf of -1 from passing the comparison.
        assertTrue(screen, screen.contains("Opening") && screen.indexOf("Opening") < screen.indexOf("Design workshop"));
        assertShowsNot("Keynote");

        tap("Wednesday");
        assertShows("Keynote: Harbours of tomorrow");
        assertShowsNot("Prototype lab");

        // Removed from its page, the session leaves the dashboard below it.
        tap("Keynote: Harbours of tomorrow");
        tap("Remove from my agenda");
        tap("Back");
        assertShows("My event");
        assertShowsNot("Keynote");
        // With its only session gone, the Wednesday heading disappears from the dashboard as well.
        assertShowsNot("Wednesday");

        // The user header opens the own profile.
        tap("Anna Berg");
        assertShows("[Save]");
        // The field notation puts the hint before the bar and the value after it, so this is an
        // editable field holding Anna.
        assertShows("<|Anna>");
    }

    @Test
    public void linksOpenTheBadgesAndTheLeaderboard() throws Exception {
        signIn();
        // Shortcuts lies below the visible part of the home page, so the test scrolls to it first.
        scrollTo("Shortcuts");
        tap("Shortcuts");
        scrollTo("Go to badges");
        tap("Go to badges");
        assertTrue(Screen.find(_activity, "Badges").isSelected());
        // One badge per game; Anna has shared once.
        assertShows("Social sharer\nBronze");

        tap("Back");
        tap("Go to leaderboard");
        assertTrue(Screen.find(_activity, "Leaderboard").isSelected());
        assertShows("#2");
        assertShows("11 points");
        assertShows("Ben Okafor");
        assertShows("Organizer team");
        assertShows("Visitor desk");

        tap("Ben Okafor");
        assertShows("Attendee");
        // The ranking is shown as place over number of users, here first of four.
        assertShows("Ranking\n1/4");
        assertShows("Points\n50");
        assertShows("Code breaker\nBronze");
        // Another user's profile has no edit button, unlike the own profile further down.
        assertShowsNot("Edit profile");
    }

    @Test
    public void usersListShowsEachUserAndSearchFindsThemByName() throws Exception {
        signIn();
        scrollTo("Attendees");
        tap("Attendees");
        for (String name : new String[] { "Anna Berg", "Ben Okafor", "Organizer team", "Visitor desk" }) {
            assertShows(name);
        }

        tap("Ben Okafor");
        assertShows("Which track interests you most?\nDevelopment");
        assertShows("Points\n50");
        tap("Back");

        tap("Anna Berg");
        // The own entry offers editing and shows the ranking of second of four.
        assertShows("[Edit profile]");
        assertShows("Ranking\n2/4");
        tap("Edit profile");
        assertShows("<|Anna>");

        tap("Home");
        // Runs the current content's search command directly with a null argument, then idles so
        // the search page is built before typing.
        model().getContainerContent().getCommandSearch().execute(null);
        Screen.idle();
        // The uppercase term still finds the organizer entry, and the other attendee does not
        // match.
        type("ORGAN");
        assertShows("Organizer team");
        assertShowsNot("Ben Okafor");
    }

    @Test
    public void pointsBadgesAndRankingFollowTheLoggedActions() throws Exception {
        signIn();
        // A scan logs action 1012: 20 points and the code breaker's bronze badge.
        tap("Scan");
        // Only the first scan asks for the camera, so the later scans in the loop do not call
        // allow.
        allow();
        assertTrue(Screen.scan(_activity, "booth-7"));
        waitForRequests();
        // The 11 points from the fixture plus the 20 from the scan give 31.
        assertEquals(31, model().getUser().getGamePoints().intValue());

        tap("Profile");
        tap("Leaderboard");
        assertShows("31 points");
        tap("Badges");
        assertShows("Code breaker\nBronze");

        // Five codes give the gold badge, drawn with its own image.
        for (String code : new String[] { "booth-1", "booth-2", "booth-3", "booth-4" }) {
            tap("Scan");
            assertTrue(Screen.scan(_activity, code));
            waitForRequests();
        }
        tap("Home");
        tap("Profile");
        tap("Badges");
        View label = Screen.find(_activity, "Code breaker\nGold");
        // The badge image is taken to be the first child of the row that holds the label.
        ImageView image = (ImageView) ((ViewGroup) label.getParent()).getChildAt(0);
        // Robolectric records which resource a drawable was created from, so this checks that the
        // gold level uses its own image.
        assertEquals(R.drawable.badge_qrcode_3, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void usersListShownBeforeTheUsersArriveIsFilledWithThem() throws Exception {
        signIn();
        // Deletes the stored user-project records after sign-in, so the list opens without the
        // other users.
        _activity.getDatabase().remove("UsersProject");
        scrollTo("Attendees");
        tap("Attendees");
        assertShowsNot("Ben Okafor");

        // Back in the app, the users are fetched again.
        _controller.pause().resume();
        waitForRequests();
        assertShows("Ben Okafor");
        assertShows("Visitor desk");
    }

    @Test
    public void usersAreKeptWhenTheServerCannotBeReached() throws Exception {
        signIn();
        // The server stops after the activity is destroyed, so every request of the new start
        // fails. The list and the ranking must then come from what was stored at sign-in.
        _controller.pause().stop().destroy();
        _server.stop();

        start();
        // Lets the failed fetches be handled before the screen is checked.
        waitForRequests();
        scrollTo("Attendees");
        tap("Attendees");
        assertShows("Ben Okafor");

        tap("Home");
        tap("Profile");
        tap("Leaderboard");
        assertShows("#2");
        assertShows("11 points");
    }
}
