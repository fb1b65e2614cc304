/*
 * Robolectric tests that drive the browsing screens (home list, search, categories, event details,
 * likes) against the seeded stub server that BackendTestBase provides. Each test builds activities
 * with buildActivity, then polls with waitFor on conditions that lay out and scroll RecyclerViews
 * through count, scrolled and row, so that scroll listeners can request further pages while the
 * test waits. What the screens show is checked against server state read or seeded directly over
 * HttpURLConnection through call, liked and bookmark, bypassing the app's own request queue.
 * Static flags on HomeActivity and SettingActivity are reset before every test because static
 * fields outlive the activities that set them.
 */
package com.ralralix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ralralix.activity.CategoryDetailsActivity;
import com.ralralix.activity.DescriptionEventActivity;
import com.ralralix.activity.EventDetailsActivity;
import com.ralralix.activity.FCViewPager;
import com.ralralix.activity.HomeActivity;
import com.ralralix.activity.LoginActivity;
import com.ralralix.activity.SettingActivity;
import com.ralralix.activity.TicketDetailsActivity;
import com.ralralix.helper.SessionManager;
import com.ralralix.helper.VolleySingleton;
import com.ralralix.volleyHelper.Api;
import com.ralralix.volleyHelper.HomeEventListApi;
import com.varunest.sparkbutton.SparkButton;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Browsing events and likes, run from the screens that open them on the seeded stub server. */
public class BrowsingTest extends BackendTestBase {

    @Before
    public void resetStatics() {
        // Static fields persist across tests in the same JVM, so a flag raised by an earlier test
        // could otherwise carry over into the next test's screens.
        HomeActivity.isHomepage = HomeActivity.islikepage = HomeActivity.iseditprofile = false;
        SettingActivity.isSettingUpdate = false;
    }

    @Test
    public void homeTabPagesToTheEndAndCardOpensDetails() {
        HomeActivity home = buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.home_eventList);
        // Each poll scrolls to the last row, which can trigger the next page load. The wait ends
        // only when all 14 seeded events are bound and the static nextpage holds the literal
        // string "null".
        waitFor(() -> scrolled(list) == 14 && "null".equals(HomeEventListApi.nextpage));
        assertEquals(Arrays.asList("Late Night Jazz Session", "Night Run by the River", "Late Show Comedy Night",
                "Modern Art Exhibition", "Open Air Festival", "City Football Derby", "Chamber Orchestra Evening",
                "City Half Marathon", "Shakespeare in the Park", "Indoor Music Festival", "Symphony Under the Stars",
                "Football Cup Final", "Harvest Folk Weekend", "Sculpture Biennale"), names(list, R.id.txt_home_title));
        // One extra scroll past the end, then a one-second settle: if another page were requested,
        // the count would grow past 14 or an error toast would appear.
        scrolled(list);
        settle();
        assertEquals("paging stopped at the last page", 14, scrolled(list));
        assertNull(ShadowToast.getTextOfLatestToast());
        View card = row(list, 0);
        assertEquals("Riverside Hall, Springfield", text(card, R.id.txt_home_location));
        // The seeded first event starts today. The card splits day and month into two views, so
        // they are joined with a space to compare against today's date formatted as "dd MMM" in
        // the default locale.
        assertEquals(new SimpleDateFormat("dd MMM", Locale.getDefault()).format(new Date()),
                text(card, R.id.txt_home_date) + " " + text(card, R.id.txt_home_month));
        // No user is logged in, so every one of the 14 rows must show its like button unchecked.
        for (int i = 0; i < 14; i++) {
            assertFalse("a guest sees nothing liked", ((SparkButton) row(list, i).findViewById(R.id.iv_home_like)).isChecked());
        }
        // Row 4 is "Open Air Festival", whose seeded id is 104.
        row(list, 4).findViewById(R.id.cv_home).performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("104", details.getStringExtra("unique_id"));
    }

    @Test
    public void homeSearchIsCaseInsensitiveAndEmptyRestores() {
        HomeActivity home = buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.home_eventList);
        waitFor(() -> scrolled(list) == 14);
        EditText search = home.findViewById(R.id.ed_home_search);
        // Mixed case on purpose: "fESTIVAL" must still match both titles that contain "Festival".
        search.setText("fESTIVAL");
        waitFor(() -> count(list) == 2);
        assertEquals(Arrays.asList("Open Air Festival", "Indoor Music Festival"), names(list, R.id.txt_home_title));
        row(list, 1).findViewById(R.id.cv_home).performClick();
        // The filtered row 1 is "Indoor Music Festival", id 110, so the click must follow the
        // filtered list and not the full one.
        assertEquals("110", shadowOf(home).getNextStartedActivity().getStringExtra("unique_id"));
        row(list, 1).findViewById(R.id.iv_home_share).performClick();
        // The share button starts a chooser, which carries the actual share intent inside
        // EXTRA_INTENT, so the subject is read from that nested intent.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Indoor Music Festival", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // Clearing the search must bring back all 14 rows.
        search.setText("");
        waitFor(() -> count(list) == 14);
    }

    @Test
    public void searchTabListsCategoriesWithSubcategoriesAndOpensThem() {
        HomeActivity home = buildActivity(HomeActivity.class).setup().get();
        // Tab 1 holds the category search.
        tab(home, 1);
        RecyclerView list = home.findViewById(R.id.search_categoryList);
        waitFor(() -> count(list) == 4);
        assertEquals(Arrays.asList("Music", "Sports", "Arts", "Workshops"), names(list, R.id.txt_searchcetegory));
        RecyclerView music = row(list, 0).findViewById(R.id.sub_categoryList);
        RecyclerView sports = row(list, 1).findViewById(R.id.sub_categoryList);
        row(list, 0).findViewById(R.id.drop_down).performClick();
        row(list, 1).findViewById(R.id.drop_down).performClick();
        assertEquals(View.VISIBLE, music.getVisibility());
        assertEquals(View.VISIBLE, sports.getVisibility());
        // Lays the outer list out again so the nested sub-lists that were just expanded bind their
        // rows.
        count(list);
        assertEquals(Arrays.asList("Running", "Football"), names(sports, R.id.txt_subcategory));
        // Row 1 of Sports is Football, whose category id is 22.
        row(sports, 1).performClick();
        assertCategory(shadowOf(home).getNextStartedActivity(), 22, "Football");
        row(list, 0).findViewById(R.id.drop_down).performClick();
        assertEquals(View.GONE, music.getVisibility());

        // A row reused for another category binds collapsed.
        row(list, 0).findViewById(R.id.drop_down).performClick();
        ((EditText) home.findViewById(R.id.ed_search_category)).setText("sport");
        waitFor(() -> count(list) == 1);
        // The one row left after filtering reuses a view that was expanded just before, yet it
        // must show its sub-list as GONE.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.sub_categoryList).getVisibility());

        ((EditText) home.findViewById(R.id.ed_search_category)).setText("aRT");
        waitFor(() -> count(list) == 1);
        assertEquals(Arrays.asList("Arts"), names(list, R.id.txt_searchcetegory));
        row(list, 0).findViewById(R.id.cv_searchCategory).performClick();
        // Arts opens with category id 3, not its list position.
        assertCategory(shadowOf(home).getNextStartedActivity(), 3, "Arts");
    }

    @Test
    public void categoryEventsListEachPeriodOfThatCategoryWithLikesFilterAndDetails() {
        String token = login("ada@example.com", "secret1").getToken();
        // Liking 104 (Open Air Festival) makes the second row of the Music list the only liked
        // one.
        bookmark(token, "104");
        ActivityController<CategoryDetailsActivity> controller = buildActivity(CategoryDetailsActivity.class,
                new Intent().putExtra("eventid", 1).putExtra("subtitle", "Music")).setup();
        CategoryDetailsActivity screen = controller.get();
        RecyclerView list = screen.findViewById(R.id.category_eventlist);
        // Baseline toast count, since toasts from other tests in the same run stay counted.
        int toasts = ShadowToast.shownToastCount();
        List<String> all = Arrays.asList("Late Night Jazz Session", "Open Air Festival", "Chamber Orchestra Evening",
                "Indoor Music Festival", "Symphony Under the Stars", "Harvest Folk Weekend");
        waitFor(() -> scrolled(list) == 6);
        assertEquals(all, names(list, R.id.txt_event_name));
        scrolled(list);
        settle();
        assertEquals("paging stopped at the last page", 6, scrolled(list));
        assertEquals("no failed request", toasts, ShadowToast.shownToastCount());
        // Only index 1 (Open Air Festival, 104) is liked, matching the bookmark seeded above.
        assertEquals(Arrays.asList(false, true, false, false, false, false), likes(list));
        // In the seeded data the jazz session is today, the open-air festival tomorrow, and the
        // first three Music events fall within this week.
        screen.findViewById(R.id.txt_category_today).performClick();
        waitFor(() -> names(list, R.id.txt_event_name).equals(Arrays.asList("Late Night Jazz Session")));
        screen.findViewById(R.id.txt_category_tomorrow).performClick();
        waitFor(() -> names(list, R.id.txt_event_name).equals(Arrays.asList("Open Air Festival")));
        assertEquals(Arrays.asList(true), likes(list));
        screen.findViewById(R.id.txt_category_thisweek).performClick();
        waitFor(() -> names(list, R.id.txt_event_name).equals(all.subList(0, 3)));

        screen.findViewById(R.id.txt_category_all).performClick();
        waitFor(() -> scrolled(list) == 6);
        ((EditText) screen.findViewById(R.id.ed_category_search)).setText("FESTIVAL");
        waitFor(() -> count(list) == 2);
        assertEquals(Arrays.asList("Open Air Festival", "Indoor Music Festival"), names(list, R.id.txt_event_name));
        // Filtering keeps each row's like state: Open Air (104) liked, Indoor (110) not.
        assertEquals(Arrays.asList(true, false), likes(list));
        row(list, 1).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals("110", open.getStringExtra("unique_id"));

        // A like made on the details screen shows on the row after Back.
        controller.pause().stop();
        EventDetailsActivity details = buildActivity(EventDetailsActivity.class, open).setup().get();
        waitFor(() -> text(details, R.id.txt_details_eventnm).length() > 0);
        details.findViewById(R.id.btn_like).performClick();
        // Waits for the server to record the like before returning, so the refreshed list can
        // reflect it.
        waitFor(() -> liked(token).contains("110"));
        controller.restart().resume();
        // After returning, Indoor Music Festival (110) must show liked along with Open Air
        // Festival.
        waitFor(() -> likes(list).equals(Arrays.asList(true, true)));
    }

    @Test
    public void eventDetailsShowTheEventAndOpenTheirScreens() {
        EventDetailsActivity details = details("101");
        assertEquals("Late Night Jazz Session", text(details, R.id.txt_details_eventnm));
        assertEquals("Riverside Music Society", text(details, R.id.txt_details_org).trim());
        assertEquals("Riverside Hall, Springfield", text(details, R.id.txt_details_location));
        // Event 101 is seeded with a price range of 25 to 60.
        assertEquals("US $ 25.00 - US $ 60.00", text(details, R.id.txt_details_price));
        // The seeded event starts in the 11 PM hour and ends at 01:00 AM; the day and minutes vary
        // with the current time, so only their shape is checked.
        assertTrue(text(details, R.id.txt_details_date).matches("Starting date: \\d\\d \\w+ \\d{4}, 11:\\d\\d PM \n"
                + "Ending date: \\d\\d \\w+ \\d{4}, 01:00 AM"));
        assertEquals("A late set of jazz standards by a local quartet.", text(details, R.id.txt_details_about));
        assertFalse(((SparkButton) details.findViewById(R.id.btn_like)).isChecked());

        details.findViewById(R.id.iv_details_share).performClick();
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text holds name, location, the raw start datetime and the image URL, each on
        // its own line. Pattern.quote keeps characters in the host from being read as regex
        // syntax.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).matches("Late Night Jazz Session\nRiverside Hall, Springfield\n"
                + "\\d{4}-\\d\\d-\\d\\d 23:\\d\\d:\\d\\d\n" + Pattern.quote(Api.host + "/images/events/101.png")));

        details.findViewById(R.id.txt_details_seemore).performClick();
        Intent more = shadowOf(details).getNextStartedActivity();
        DescriptionEventActivity description = buildActivity(DescriptionEventActivity.class, more).setup().get();
        // The description screen loads the event's page, Api.eventdes followed by the id, into its
        // WebView.
        assertEquals(Api.eventdes + "101", shadowOf((WebView) description.findViewById(R.id.wv_description)).getLastLoadedUrl());

        details.findViewById(R.id.btn_ticket).performClick();
        // Without a session, the ticket button leads to login instead of tickets.
        assertEquals(LoginActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        // Logs in after the screen is built, so the second click must read the session at click
        // time.
        login("ada@example.com", "secret1");
        details.findViewById(R.id.btn_ticket).performClick();
        Intent tickets = shadowOf(details).getNextStartedActivity();
        assertEquals(TicketDetailsActivity.class.getName(), tickets.getComponent().getClassName());
        assertEquals("101", tickets.getStringExtra("eventid"));
    }

    @Test
    public void likeFromCategoryRowRefreshesHomeAndLikesTabsOnReturn() {
        String token = login("ada@example.com", "secret1").getToken();
        ActivityController<HomeActivity> controller = buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        RecyclerView list = home.findViewById(R.id.home_eventList);
        tab(home, 1);
        RecyclerView categories = home.findViewById(R.id.search_categoryList);
        // Waits until the home list has its first page, the categories are loaded and the Likes
        // tab shows its empty panel, because this user has no likes yet.
        waitFor(() -> count(list) >= 5 && count(categories) == 4
                && home.findViewById(R.id.ly_like_empty).getVisibility() == View.VISIBLE);

        // Category row 0 is Music. The home screen is paused to mimic it going into the background
        // while the category screen is open.
        row(categories, 0).findViewById(R.id.cv_searchCategory).performClick();
        controller.pause();
        CategoryDetailsActivity category = buildActivity(CategoryDetailsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView events = category.findViewById(R.id.category_eventlist);
        waitFor(() -> count(events) == 6);
        SparkButton like = row(events, 0).findViewById(R.id.event_like);
        like.performClick();
        // Row 0 of Music is event 101. The wait ends once the server has the like.
        waitFor(() -> liked(token).contains("101"));

        controller.resume();
        RecyclerView likes = home.findViewById(R.id.like_eventList);
        // On resume, the Likes tab must hold exactly that event and the first home card (101) must
        // show liked.
        waitFor(() -> count(likes) == 1 && count(list) > 0 && likes(list).get(0));
        assertEquals(Arrays.asList("Late Night Jazz Session"), names(likes, R.id.txt_like_name));
    }

    @Test
    public void likeOnDetailsShowsServerStateAndRefreshesLikesTabWhichThenLeadsHome() {
        String token = login("ada@example.com", "secret1").getToken();
        // Event 102 (Night Run by the River) is the only like, so the Likes tab starts with one
        // row.
        bookmark(token, "102");
        ActivityController<HomeActivity> controller = buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        tab(home, 2);
        RecyclerView likes = home.findViewById(R.id.like_eventList);
        waitFor(() -> count(likes) == 1);

        row(likes, 0).performClick();
        controller.pause();
        EventDetailsActivity details = buildActivity(EventDetailsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(() -> text(details, R.id.txt_details_eventnm).equals("Night Run by the River"));
        SparkButton like = details.findViewById(R.id.btn_like);
        // The details screen opened from the Likes tab shows the server's liked state for 102.
        assertTrue(like.isChecked());
        like.performClick();
        waitFor(() -> liked(token).isEmpty());
        // Lets any late answer arrive before checking that the button stays unchecked.
        settle();
        assertFalse(like.isChecked());

        controller.resume();
        // On resume the Likes tab must reload to empty and show its empty panel.
        waitFor(() -> count(likes) == 0 && home.findViewById(R.id.ly_like_empty).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.btn_like_explore).performClick();
        // The explore button must move both the view pager and the tab bar back to position 0.
        assertEquals(0, ((FCViewPager) home.findViewById(R.id.viewpager_home)).getCurrentItem());
        assertEquals(0, ((TabLayout) home.findViewById(R.id.tablayout_home)).getSelectedTabPosition());
        RecyclerView list = home.findViewById(R.id.home_eventList);
        waitFor(() -> count(list) >= 5);
        // Home row 1 is 102, which was just unliked on the server.
        assertFalse(likes(list).get(1));
    }

    @Test
    public void likeFromHomeCardKeepsServerStateWhenRowsRebind() {
        String token = login("ada@example.com", "secret1").getToken();
        // 110 is liked ahead of time, so the festival search below has one liked and one unliked
        // row.
        bookmark(token, "110");
        HomeActivity home = buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.home_eventList);
        waitFor(() -> scrolled(list) == 14);
        // Home row 0 is event 101.
        row(list, 0).findViewById(R.id.iv_home_like).performClick();
        waitFor(() -> liked(token).contains("101"));
        settle();
        ((EditText) home.findViewById(R.id.ed_home_search)).setText("festival");
        waitFor(() -> count(list) == 2);
        // Searching rebinds rows: Open Air (104) unliked, Indoor (110) liked from the server.
        assertEquals(Arrays.asList(false, true), likes(list));
        ((EditText) home.findViewById(R.id.ed_home_search)).setText("jazz");
        // The jazz row (101) must still show the like made from the card before the search.
        waitFor(() -> count(list) == 1 && likes(list).get(0));
    }

    @Test
    public void guestLikeRevertsAndOpensLoginWithoutRequest() {
        HomeActivity home = buildActivity(HomeActivity.class).setup().get();
        RecyclerView homeList = home.findViewById(R.id.home_eventList);
        waitFor(() -> count(homeList) >= 5);
        CategoryDetailsActivity category = buildActivity(CategoryDetailsActivity.class,
                new Intent().putExtra("eventid", 2).putExtra("subtitle", "Sports")).setup().get();
        RecyclerView categoryList = category.findViewById(R.id.category_eventlist);
        waitFor(() -> count(categoryList) == 4);
        EventDetailsActivity details = details("102");

        List<Activity> screens = Arrays.asList(home, category, details);
        List<SparkButton> buttons = Arrays.asList(row(homeList, 1).findViewById(R.id.iv_home_like),
                row(categoryList, 0).findViewById(R.id.event_like), details.findViewById(R.id.btn_like));
        // The same guest check runs for the home card, the category row and the details button.
        for (int i = 0; i < 3; i++) {
            buttons.get(i).performClick();
            assertFalse(buttons.get(i).isChecked());
            Intent login = shadowOf(screens.get(i)).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            // A guest's login intent carries no flags, unlike the cleared-session case that
            // replaces the task.
            assertEquals(0, login.getFlags());
        }
        // After settling, none of the three screens has started another activity and no toast
        // appeared.
        settle();
        for (Activity screen : screens) {
            assertNull("a request was sent", shadowOf(screen).getNextStartedActivity());
        }
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void likesTabPagesAndUnlikingRemovesTheRow() {
        String token = login("ada@example.com", "secret1").getToken();
        for (String id : new String[]{"101", "102", "103", "104", "105", "106"}) {
            bookmark(token, id);
        }
        HomeActivity home = buildActivity(HomeActivity.class).setup().get();
        tab(home, 2);
        RecyclerView likes = home.findViewById(R.id.like_eventList);
        // Six likes, paged in by scrolling to the end.
        waitFor(() -> scrolled(likes) == 6);
        assertEquals("Late Night Jazz Session", text(row(likes, 0), R.id.txt_like_name));
        // Two unlikes before the first answer: each answer removes its own row.
        row(likes, 0).findViewById(R.id.iv_like).performClick();
        row(likes, 1).findViewById(R.id.iv_like).performClick();
        // Two rows gone after both answers arrive.
        waitFor(() -> count(likes) == 4);
        List<String> left = names(likes, R.id.txt_like_name);
        // The two tapped events are the ones removed; the list is printed if the check fails.
        assertFalse(left.toString(), left.contains("Late Night Jazz Session") || left.contains("Night Run by the River"));
        assertFalse(liked(token).contains("101") || liked(token).contains("102"));
        for (int n = 3; n >= 0; n--) {
            row(likes, 0).findViewById(R.id.iv_like).performClick();
            // The lambda needs an effectively final copy of the loop counter.
            int rows = n;
            waitFor(() -> count(likes) == rows);
        }
        // Unliking the last row shows the empty panel, and the server holds no likes.
        waitFor(() -> home.findViewById(R.id.ly_like_empty).getVisibility() == View.VISIBLE);
        assertTrue(liked(token).isEmpty());
    }

    @Test
    public void likesTabAnswerRemovesTheTappedRowAfterScrollingOrASecondTap() {
        String token = login("ada@example.com", "secret1").getToken();
        // Fourteen likes, 113 left out, so the list takes more than one page.
        for (String id : new String[]{"101", "102", "103", "104", "105", "106", "107", "108", "109", "110", "111", "112", "114", "115"}) {
            bookmark(token, id);
        }
        HomeActivity home = buildActivity(HomeActivity.class).setup().get();
        tab(home, 2);
        RecyclerView likes = home.findViewById(R.id.like_eventList);
        waitFor(() -> scrolled(likes) == 14);
        // The list scrolls on before the answer, so the tapped row's view is reused.
        row(likes, 0).findViewById(R.id.iv_like).performClick();
        // Scrolling to the last row recycles row 0's view before the unlike answer comes back.
        row(likes, 13);
        waitFor(() -> count(likes) == 13);
        assertFalse(names(likes, R.id.txt_like_name).contains("Late Night Jazz Session"));
        View next = row(likes, 0);
        next.findViewById(R.id.iv_like).performClick();
        // A second tap on the same row before the answer arrives.
        next.findViewById(R.id.iv_like).performClick();
        settle();
        // Only one of the two taps may remove a row: 13 becomes 12.
        assertEquals(12, count(likes));
    }

    @Test
    public void likesTabWithATokenTheServerForgotClearsSessionAndOpensLogin() {
        SessionManager session = login("ada@example.com", "secret1");
        // Logging out directly on the server makes the stored token invalid, while the app's
        // session still holds it.
        call(Api.logoutApi, session.getToken(), null);
        // A stored card number shows whether the session is wiped in full, not only the token.
        session.setCardNumber("4242424242424242");
        HomeActivity home = buildActivity(HomeActivity.class).setup().get();
        tab(home, 2);
        waitFor(() -> session.getToken().isEmpty());
        assertEquals("", session.getCardNumber());
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Unlike a guest's login, this one clears the task, so Back cannot return to the screens
        // of the dropped session.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
    }

    /** Every list reads this as a page whose shape is wrong: no next-page link, an empty like flag. */
    private static final String MALFORMED = "{\"response\":\"true\",\"message\":\"Events\",\"data\":{\"paginate\":{},\"events\":[{"
            + "\"event_id\":\"1\",\"event_name\":\"A\",\"event_image\":\"\",\"event_start_datetime\":\"2030-01-01 10:00:00\","
            + "\"event_location\":\"B\",\"liked\":\"\"}]}}";

    @Test
    public void malformedNextPageOrHtmlPageEndsTheLoad() throws Exception {
        breakReplies("page=2", 200, MALFORMED);
        int toasts = ShadowToast.shownToastCount();
        RecyclerView list = buildActivity(HomeActivity.class).setup().get().findViewById(R.id.home_eventList);
        // The home list keeps its five first-page rows, and the bad second page adds exactly one
        // toast.
        waitFor(() -> scrolled(list) == 5 && ShadowToast.shownToastCount() == toasts + 1);
        RecyclerView events = buildActivity(CategoryDetailsActivity.class, new Intent().putExtra("eventid", 1)).setup().get()
                .findViewById(R.id.category_eventlist);
        // The category list ends the same way, adding a second toast.
        waitFor(() -> scrolled(events) == 5 && ShadowToast.shownToastCount() == toasts + 2);
        // An HTML page for the first page ends the home tab's loading too.
        stopServer();
        breakReplies("event-list", 200, "<!DOCTYPE html><html></html>");
        HomeActivity home = buildActivity(HomeActivity.class).setup().get();
        // Loading ends with the home progress bar GONE, not left spinning.
        waitFor(() -> gone(home, R.id.pb_home));
    }

    /** Browsing every list, its pages and a like leaves the number of Volley network threads as it was. */
    @Test
    public void browsingSendsEveryRequestThroughOneQueue() {
        String token = login("ada@example.com", "secret1").getToken();
        for (String id : new String[]{"102", "103", "104", "105", "106"}) {
            bookmark(token, id);
        }
        // Creates the shared queue first, so any threads it starts are already in the baseline
        // count.
        VolleySingleton.getInstance(RuntimeEnvironment.getApplication());
        long threads = dispatchers();
        ActivityController<HomeActivity> controller = buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        RecyclerView list = home.findViewById(R.id.home_eventList);
        RecyclerView categories = home.findViewById(R.id.search_categoryList);
        waitFor(() -> scrolled(list) == 14 && count(categories) == 4);
        CategoryDetailsActivity category = buildActivity(CategoryDetailsActivity.class, new Intent().putExtra("eventid", 1)).setup().get();
        RecyclerView events = category.findViewById(R.id.category_eventlist);
        waitFor(() -> scrolled(events) == 6);
        // Today and tomorrow each hold one Music event.
        for (int choice : new int[]{R.id.txt_category_today, R.id.txt_category_tomorrow}) {
            category.findViewById(choice).performClick();
            waitFor(() -> count(events) == 1);
        }
        EventDetailsActivity details = details("101");
        details.findViewById(R.id.btn_like).performClick();
        waitFor(() -> liked(token).contains("101"));
        // Every list, page, filter and like so far sent its requests without adding network
        // threads.
        assertEquals(threads, dispatchers());

        tab(home, 2);
        RecyclerView likes = home.findViewById(R.id.like_eventList);
        waitFor(() -> scrolled(likes) == 6);
        controller.pause().resume(); // the like asks the Likes tab to load again
        waitFor(() -> scrolled(likes) == 6);
        // Reloading the Likes tab adds none either.
        assertEquals(threads, dispatchers());
    }

    // ---- helpers ----


    private static boolean gone(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.GONE;
    }

    /** Runs the main looper for a second, long enough for any answer in flight to arrive. */
    private static void settle() {
        // Uses a wall-clock deadline. waitFor keeps the main looper running until the condition
        // holds, so answers in flight are handled during the wait.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * Selecting the tab is what switches the home view pager.
     */
    private static void tab(HomeActivity home, int position) {
        ((TabLayout) home.findViewById(R.id.tablayout_home)).getTabAt(position).select();
    }

    private EventDetailsActivity details(String id) {
        EventDetailsActivity details = buildActivity(EventDetailsActivity.class,
                new Intent().putExtra("unique_id", id)).setup().get();
        // An empty name means the details request has not been answered yet.
        waitFor(() -> text(details, R.id.txt_details_eventnm).length() > 0);
        return details;
    }

    private static void assertCategory(Intent intent, int id, String name) {
        assertEquals(CategoryDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // Defaults to -1, so a missing extra fails the check instead of matching 0.
        assertEquals(id, intent.getIntExtra("eventid", -1));
        assertEquals(name, intent.getStringExtra("subtitle"));
    }

    /** Lays the list out as a frame would (its scroll listener may then page) and counts its rows. */
    private static int count(RecyclerView list) {
        // Robolectric draws no frames, so without an explicit measure and layout the list binds no
        // rows. A fixed 480 by 800 size makes the number of bound rows stable. A list with no
        // adapter yet counts as 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Scrolls to the last row, as a user reaching the end does, and counts the rows. */
    private static int scrolled(RecyclerView list) {
        // The max keeps an empty list scrolling to 0, not to -1.
        list.scrollToPosition(Math.max(0, count(list) - 1));
        return count(list);
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling and then laying out makes sure a holder exists for the position; without the
        // layout, findViewHolderForAdapterPosition would return null.
        list.scrollToPosition(position);
        count(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> names(RecyclerView list, int id) {
        List<String> names = new ArrayList<>();
        // count runs on every pass, so the loop bound follows the list if a page arrives mid-loop.
        for (int i = 0; i < count(list); i++) {
            names.add(text(row(list, i), id));
        }
        return names;
    }

    private static List<Boolean> likes(RecyclerView list) {
        List<Boolean> likes = new ArrayList<>();
        for (int i = 0; i < count(list); i++) {
            View row = row(list, i);
            SparkButton like = row.findViewById(R.id.iv_home_like);
            // Home cards use iv_home_like and category rows use event_like, so the home id is
            // tried first and the other is the fallback.
            likes.add((like != null ? like : (SparkButton) row.findViewById(R.id.event_like)).isChecked());
        }
        return likes;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Searches the whole window, as Activity.findViewById would.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The ids of the user's liked events (first page), asked straight from the server. */
    private static List<String> liked(String token) {
        List<String> ids = new ArrayList<>();
        // Extracts every quoted event_id from the raw JSON. Only the first page the server returns
        // is seen.
        Matcher m = Pattern.compile("\"event_id\":\"(\\d+)\"").matcher(call(Api.alllikeApi, token, null));
        while (m.find()) {
            ids.add(m.group(1));
        }
        return ids;
    }

    /** Seeds a like for the user of the token straight on the server. */
    private static void bookmark(String token, String eventId) {
        // The server answers status "1" when the like is stored; any other reply fails the test at
        // once.
        assertTrue(call(Api.likeApi, token, "event_id=" + eventId).contains("\"status\":\"1\""));
    }

    /** A plain request to the server, a form POST when a body is given. */
    private static String call(String url, String token, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // Sent on every call, including the logout that invalidates the token.
            c.setRequestProperty("Authorization", "Bearer " + token);
            if (form != null) {
                // Turning on output makes HttpURLConnection send a POST with the form as its body.
                c.setDoOutput(true);
                c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            }
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any I/O or HTTP error fails the calling test and keeps the cause.
            throw new AssertionError(e);
        }
    }
}
