/*
 * Drives the profile tab's order screens against the test backend. Each test logs in, creates
 * orders through the app's own volley helpers, then opens HomeActivity on the profile tab and
 * checks either the upcoming list or the past-orders list. order() chains book, generate, an
 * optional card check and done through one Steps listener, and waits after each call so that later
 * calls can use the ids the earlier ones returned. profilePast() must run before anything reads
 * the home field, because it creates that activity. Rows are read through row(), which scrolls and
 * idles the main looper so that the row's view holder exists before its views are read.
 */
package com.ralralix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ralralix.activity.HomeActivity;
import com.ralralix.activity.TicketProfleActivity;
import com.ralralix.activity.UpcomingActivity;
import com.ralralix.helper.SessionManager;
import com.ralralix.model.RegOrderModel;
import com.ralralix.volleyHelper.CheckCardApi;
import com.ralralix.volleyHelper.OrderBookApi;
import com.ralralix.volleyHelper.OrderDoneApi;
import com.ralralix.volleyHelper.OrderRegisterApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * My orders from the profile tab: upcoming events (UpcomingActivity) and past orders.
 */
public class MyOrdersTest extends BackendTestBase {

    // ---- upcoming events ----

    @Test
    public void upcomingPagesOnScrollAppendsAndOpensTheRowsOrder() throws InterruptedException {
        SessionManager s = login("ada@example.com", "secret1");
        // Approves any card so that the paid order below can complete; without this the card step
        // would fail and order() would stop on its "card: " error.
        server.setCardCheck((email, number, month, year, cvc, zip) -> "card-ok");
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < 10; i++) ids.add(order(s, "102", "1021", true)); // free
        ids.add(order(s, "112", "1121", true)); // paid, the latest event: alone on page 3

        // Clicking the profile button only records the Intent, so the test starts UpcomingActivity
        // itself with that Intent.
        Intent open = openFromProfile(R.id.btn_profile_upcoming);
        // Taken before the activity starts, so the later assertion can show that loading three
        // pages left this count unchanged.
        long threads = dispatchers();
        UpcomingActivity up = Robolectric.buildActivity(UpcomingActivity.class, open).setup().get();
        RecyclerView list = up.findViewById(R.id.event_upcomingist);
        ArrayList<Integer> pastEnd = new ArrayList<>(); // each page is told inserted at the list's end
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                // Is 0 only when the inserted range ends at the list's last row, so the page was
                // appended. Example: page 2 inserted at start 5 with count 5 while the adapter
                // holds 10 rows gives 5 + 5 - 10 = 0.
                pastEnd.add(start + count - list.getAdapter().getItemCount());
            }
        });
        // Page 2 follows page 1 at once (5 rows are within the listener's threshold); page 3 waits for a scroll.
        waitFor(() -> list.getAdapter().getItemCount() >= 10);
        // The pause and the idle give a third page time to arrive on its own; the count must still
        // be 10, which proves page 3 waits for the scroll.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, list.getAdapter().getItemCount());
        // Scrolling to the last loaded row reaches the listener's threshold and asks for page 3,
        // which holds only the eleventh order.
        list.scrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        assertEquals("every page went through the app's one request queue", threads, dispatchers());
        assertEquals(View.GONE, up.findViewById(R.id.txt_noupcoming).getVisibility());
        assertEquals(View.GONE, up.findViewById(R.id.pb_upcoming).getVisibility());
        assertEquals("Night Run by the River", rowText(list, 0, R.id.txt_upcoming_name));
        assertEquals("Sculpture Biennale", rowText(list, 10, R.id.txt_upcoming_name));
        // Opens the last row through its card view; each order holds one ticket, so the ticket
        // pager must have one page.
        assertEquals(ids.get(10), openRow(list, 10, R.id.cv_upcoming, 1));
        assertEquals(11, list.getAdapter().getItemCount());
        // Every insertion seen by the observer must have been an append, so the list must be all
        // zeros.
        assertEquals(Collections.nCopies(pastEnd.size(), 0), pastEnd);
    }

    /** Neither a past order (the seed's 5001) nor an unpaid one is upcoming: only then "no upcoming" shows. */
    @Test
    public void noUpcomingShowsWhenNoCompletedOrderIsAhead() {
        SessionManager s = login("ada@example.com", "secret1");
        // Stops after generate, so the order stays booked and must not count as upcoming.
        order(s, "102", "1021", false); // booked, not completed

        UpcomingActivity up = Robolectric.buildActivity(UpcomingActivity.class, openFromProfile(R.id.btn_profile_upcoming)).setup().get();
        // The progress bar being hidden marks the end of loading, so the empty-state check after
        // it is not made too early.
        waitFor(() -> up.findViewById(R.id.pb_upcoming).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, up.findViewById(R.id.txt_noupcoming).getVisibility());
        assertEquals(0, ((RecyclerView) up.findViewById(R.id.event_upcomingist)).getAdapter().getItemCount());
    }

    // ---- past orders ----

    @Test
    public void pastOrdersShowTheStartedOrderAndOpenIt() {
        SessionManager s = login("ada@example.com", "secret1");
        // A completed order for an event that has not started yet, so it must not show among past
        // orders.
        order(s, "102", "1021", true); // upcoming, so not a past order
        RecyclerView past = profilePast();
        waitFor(() -> past.getAdapter() != null);
        assertEquals(1, past.getAdapter().getItemCount());
        assertEquals("Piano Recital", rowText(past, 0, R.id.txt_event_name));
        // A clickId of 0 taps the whole row; the seed's order 5001 is expected to open with two
        // tickets.
        assertEquals("5001", openRow(past, 0, 0, 2));
    }

    @Test
    public void noPastOrdersShowNothingAndNoError() {
        login("grace@example.com", "secret2");
        // Counted before the profile loads, so any toast raised by an empty answer would show up
        // as a difference.
        int toasts = ShadowToast.shownToastCount();
        RecyclerView past = profilePast();
        waitFor(() -> past.getAdapter() != null);
        assertEquals(0, past.getAdapter().getItemCount());
        // With no orders the list must still finish loading: the progress bar is hidden, and no
        // toast or alert dialog appears.
        assertEquals(View.GONE, home.findViewById(R.id.pb_profile).getVisibility());
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // ---- helpers ----


    private HomeActivity home;

    /** Opens the profile tab as the user does and returns its past-orders list. */
    private RecyclerView profilePast() {
        // Kept in a field so that openFromProfile and the empty-list test can read views and
        // started activities from this same activity.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.tablayout_home)).getTabAt(3).select();
        // Runs the work posted by the tab selection, so the profile page and its list exist before
        // the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return home.findViewById(R.id.profile_pastList);
    }

    private Intent openFromProfile(int button) {
        // Opens the profile tab first, since the buttons live on that tab and home must be set
        // before the click.
        profilePast();
        home.findViewById(button).performClick();
        // Returns the recorded Intent without starting the activity, so the caller decides when to
        // build it.
        return shadowOf(home).getNextStartedActivity();
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int pos) {
        // A holder exists only for a row that is laid out, so the list scrolls to the row and
        // idles the looper before the lookup.
        list.scrollToPosition(pos);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(pos);
    }

    private static String rowText(RecyclerView list, int pos, int id) {
        return ((TextView) row(list, pos).itemView.findViewById(id)).getText().toString();
    }

    /** Taps a row (the view with clickId, or the row itself), opens the started TicketProfleActivity and checks its tickets. */
    private static String openRow(RecyclerView list, int pos, int clickId, int tickets) {
        View item = row(list, pos).itemView;
        (clickId == 0 ? item : item.findViewById(clickId)).performClick();
        // Read from the application's shadow rather than one activity's, so a row click is caught
        // whichever context starts the activity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TicketProfleActivity.class.getName(), intent.getComponent().getClassName());
        TicketProfleActivity t = Robolectric.buildActivity(TicketProfleActivity.class, intent).setup().get();
        ViewPager pager = t.findViewById(R.id.ticket_viewpager);
        // Waits because the ticket pager's adapter is set only after the tickets have loaded.
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(tickets, pager.getAdapter().getCount());
        // Idles once more so that the order id text, set along with the tickets, is in place
        // before it is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(intent.getStringExtra("orderId"), ((TextView) t.findViewById(R.id.txt_ticket_orderId)).getText().toString());
        return intent.getStringExtra("orderId");
    }

    /** Makes one order of one ticket through the app's helpers (book, generate, card if paid, done). */
    private static String order(SessionManager s, String eventId, String ticketId, boolean complete) {
        Context c = RuntimeEnvironment.getApplication();
        Steps o = new Steps();
        // Books one unit of the given ticket; the booking token from this step is needed by the
        // generate call.
        new OrderBookApi(c, o).orderBook(s.getToken(), eventId, "1", "0", new ArrayList<>(Arrays.asList(ticketId)), new ArrayList<>(Arrays.asList("1")));
        o.await(() -> o.bookToken != null);
        new OrderRegisterApi(c, o).orderRegister(s.getToken(), o.bookToken);
        o.await(() -> o.orderId != null);
        // Returns the order id of an order that was generated but never completed, which is how
        // the unpaid case is built.
        if (!complete) return o.orderId;
        String card = "";
        // The amount comes back as a decimal string; for example "0.00" parses to 0, so a free
        // order skips the card and sends an empty card token and email.
        if (Float.parseFloat(o.amount) > 0) {
            new CheckCardApi(c, o).checkCard(s.getToken(), s.getemail(), "4242424242424242", "123", "04/30", "12345");
            o.await(() -> o.cardToken != null);
            card = o.cardToken;
        }
        // For a free order both the card token and the email are sent empty.
        new OrderDoneApi(c, o).getOrderDone(s.getToken(), o.userId, o.orderId, o.eventId, o.amount, "INR", card, card.isEmpty() ? "" : s.getemail());
        o.await(() -> o.done);
        return o.orderId;
    }

    /**
     * Collects what every API callback reports into plain fields that the waits in order() poll.
     * Each failure callback stores a message prefixed with its step, so a failed assertion names
     * the stage that broke.
     */
    static class Steps implements OrderBookApi.onOrderBookListener, OrderRegisterApi.onOrderRegisterListener,
            CheckCardApi.onCheckCardListener, OrderDoneApi.onOrderDoneListener {
        String bookToken, orderId, userId, eventId, amount, cardToken, error;
        boolean done;

        void await(BooleanSupplier step) {
            // Stops waiting as soon as any step reports a failure, instead of waiting for a
            // success that will not come.
            waitFor(() -> step.getAsBoolean() || error != null);
            assertNull(error);
        }

        public void onOrderBookSuccess(String token) { bookToken = token; }
        public void onOrderBookFailed(String msg) { error = "book: " + msg; }
        public void onOrderRegisterSuccess(String event_id, String user_id, String guest_id, String order_id, String order_tickets,
                String order_amount, String order_commission, String event_name, String booking_on, String organizer_name, String start,
                String end, ArrayList<String> ticketId, ArrayList<String> ticketTitle, ArrayList<String> ticketPrice,
                ArrayList<String> ticketFees, ArrayList<String> ticketQty, ArrayList<RegOrderModel> rows) {
            // Keeps only the values that the card and done calls need later; the other arguments
            // are ignored.
            eventId = event_id; userId = user_id; amount = order_amount; orderId = order_id;
        }
        public void onOrderRegisterFailed(String msg) { error = "generate: " + msg; }
        public void onCheckCardSuccess(String msg, String token) { cardToken = token; }
        public void onCheckCardFailed(String msg) { error = "card: " + msg; }
        public void onCheckCardServerFailed(String msg) { error = "card: " + msg; }
        public void onOrderSuccess(String order_id, String event_id, String event_name, String start, String end, String total,
                String pdf, String mail) { done = true; }
        public void onOrderFailed(String msg) { error = "done: " + msg; }
        public void onOrderServerFailed(String msg) { error = "done: " + msg; }
        /**
         * A logout error also ends the wait, so an expired session fails the test instead of
         * stalling it.
         */
        public void onLogoutServerError() { error = "logged out"; }
    }
}
