/*
 * Drives ticket booking through the app's real screens against the stub backend, with Ada logged
 * in before each test. Robolectric only records the activities the app starts, so next() takes
 * each recorded Intent, checks its target class, and build() creates that screen. Waiting happens
 * two ways: waitFor polls for Volley replies, and idle advances the main looper's clock for timers
 * and posted work. The step helpers chain together: openTickets, choose, register, payNow,
 * fillCard, completeOrder, summary, tickets. Each one expects the screen the previous one left.
 * Tests shape the server per case with setCardCheck, breakReplies or stop.
 */
package com.ralralix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ralralix.activity.EventDetailsActivity;
import com.ralralix.activity.HomeActivity;
import com.ralralix.activity.OrderCancelActivity;
import com.ralralix.activity.OrderDoneActivity;
import com.ralralix.activity.SettingDetailsActivity;
import com.ralralix.activity.TicketDetailsActivity;
import com.ralralix.activity.TicketOrderRegisterActivity;
import com.ralralix.activity.TicketProfleActivity;
import com.ralralix.activity.TicketSummeryActivity;
import com.ralralix.fragment.OrderPaynowFragment;
import com.ralralix.fragment.OrderRegisterFragment;
import com.ralralix.fragmentAdapter.TicketViewAdapter;
import com.ralralix.helper.SessionManager;
import com.ralralix.helper.VolleySingleton;
import com.ralralix.volleyHelper.CheckCardApi;
import com.ralralix.volleyHelper.OrderDoneApi;
import com.ralralix.volleyHelper.OrderStoreApi;
import com.ralralix.volleyHelper.OrderSummeryApi;
import com.ralralix.volleyHelper.TicketDetailsApi;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/** Booking tickets, each run from EventDetailsActivity's "Get tickets". */
public class BookingTest extends BackendTestBase {
    /**
     * The dates use the default locale, the same one the app formats with, so contains and
     * startsWith checks can match the screen text.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
    /**
     * Both values are fixed once, when the class loads; 86400000 ms is 24 hours, and the
     * assertions expect the seeded event to run from today to tomorrow.
     */
    private static final String TODAY = DAY.format(new Date()), TOMORROW = DAY.format(new Date(System.currentTimeMillis() + 86400000L));

    /**
     * isCancel is static, so without this reset a value left by an earlier test would carry over
     * into the next one.
     */
    @Before
    public void loginAda() {
        // Book must set it again for every order: a cancel clears it.
        TicketOrderRegisterActivity.isCancel = false;
        // Logging in starts activities of its own; the loop below drains them so that next() sees
        // only what each test starts.
        login("ada@example.com", "secret1");
        while (app().getNextStartedActivity() != null) ;
    }

    @Test
    public void chooseTicketsAndBook() {
        TicketDetailsActivity t = openTickets("101");
        assertEquals("Late Night Jazz Session", text(t, R.id.txt_ticketdetails_eventnm));
        assertEquals("Riverside Music Society", text(t, R.id.txt_ticketdetails_org));
        assertEquals("General", text(row(list(t), 0), R.id.txt_ticket_title));
        assertEquals("$25.00", text(row(list(t), 0), R.id.txt_ticket_price));
        assertEquals("$60.00", text(row(list(t), 1), R.id.txt_ticket_price));
        // Quantities are 2 General at $25.00 and 1 VIP at $60.00: 2 × 25 + 60 = 110, across 3
        // tickets, as the total line shows.
        choose(t, 0, 2);
        choose(t, 1, 1);
        assertEquals("Total: $110.00, 3 tickets", text(t, R.id.txt_ticketdetails_total));
        t.findViewById(R.id.btn_ticketdetails_book).performClick();
        // The token extra carries the booking the server created; the register screen needs it to
        // load the order.
        Intent next = next(TicketOrderRegisterActivity.class);
        assertFalse(next.getStringExtra("token").isEmpty());
        // Booking sets the flag that the @Before reset back to false.
        assertTrue(TicketOrderRegisterActivity.isCancel);
    }

    @Test
    public void ticketListShowsFreeSoldOutAndSpinnerLimitsAndEmptyBookSendsNothing() {
        assertEquals("Free", text(row(list(openTickets("102")), 0), R.id.txt_ticket_price));
        TicketDetailsActivity t = openTickets("103");
        View frontRow = row(list(t), 0);
        assertEquals(View.VISIBLE, frontRow.findViewById(R.id.txt_ticket_soldout).getVisibility());
        assertEquals(View.GONE, frontRow.findViewById(R.id.spinner_qty).getVisibility());
        // The spinner offers 0 through 5, so its 6 entries show the cap, not the 80 remaining.
        assertEquals(6, spinner(t, 1).getCount()); // Standard: 80 left, capped at 5
        t.findViewById(R.id.btn_ticketdetails_book).performClick();
        assertEquals("Please select a ticket", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, t.findViewById(R.id.pb_ticketdetails).getVisibility());
        // An empty selection starts no screen and leaves the progress bar hidden.
        assertNull(app().getNextStartedActivity());
        // 5 VIP left: reserving 3 leaves a spinner 0..2.
        TicketDetailsActivity jazz = openTickets("101");
        choose(jazz, 1, 3);
        register(jazz);
        // A fresh TicketDetailsActivity reloads the counts, so the 3 entries (0..2) show that the
        // server already holds the reserved VIP tickets.
        assertEquals(3, spinner(openTickets("101"), 1).getCount());
    }

    @Test
    public void registerAttendees() {
        TicketDetailsActivity t = openTickets("101");
        choose(t, 0, 2);
        choose(t, 1, 1);
        TicketOrderRegisterActivity r = register(t);
        // The countdown starts at ten minutes, and one tick may already have run before the read,
        // so either value is accepted.
        assertTrue(text(r, R.id.txt_timer).matches("10:00|09:59"));
        // Advancing the looper clock 61 s moves 10:00 to 08:59, or 09:59 to 08:58.
        idle(Duration.ofSeconds(61));
        assertTrue(text(r, R.id.txt_timer).matches("08:5[89]"));
        assertEquals("Late Night Jazz Session", text(r, R.id.txt_reg_eventName));
        assertEquals("Total : 3 Tickets", text(r, R.id.txt_reg_totalticket));
        RecyclerView forms = r.findViewById(R.id.reg_ticketlist);
        // The 5 rows are 3 attendee forms (one per ticket), then the terms row at 3 and the pay
        // button at 4.
        assertEquals(5, forms.getAdapter().getItemCount());
        String[] labels = {"1011 - 1", "1011 - 2", "1012 - 1"}, titles = {"General", "General", "VIP"};
        for (int i = 0; i < 3; i++) {
            View form = row(forms, i);
            assertEquals(labels[i], text(form, R.id.txt_reg_titcketId));
            assertEquals(titles[i], text(form, R.id.txt_reg_ticketTitle));
            // Each form is prefilled from the logged-in user's profile.
            assertEquals("Ada", text(form, R.id.txt_reg_firstName));
            assertEquals("Lovelace", text(form, R.id.txt_reg_lastName));
            assertEquals("ada@example.com", text(form, R.id.txt_reg_email));
        }
        TextView terms = row(forms, 3).findViewById(R.id.txt_orderterm);
        // Character 12 falls inside the terms link and 50 inside the privacy link. Each click
        // opens SettingDetailsActivity, with the "settings" extra naming the page.
        assertEquals("terms", clickSpanAt(terms, 12).getStringExtra("settings"));
        assertEquals("privacy", clickSpanAt(terms, 50).getStringExtra("settings"));

        r.findViewById(R.id.txt_reg_view).performClick();
        // The dialog is shown through posted work, so the looper must run before ShadowDialog can
        // see it.
        idle(Duration.ZERO);
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.ly_dialog_ticketlist).getRootView();
        assertEquals("Total : 3 Tickets", text(dialog, R.id.txt_dialog_totalticket));
        LinearLayout lines = dialog.findViewById(R.id.ly_dialog_ticketlist);
        // The dialog has one line per ticket type, not per ticket: General and VIP.
        assertEquals(2, lines.getChildCount());
        // The order's lines are not squeezed into a narrow window.
        assertEquals(r.getWindow().getDecorView().getWidth(), dialog.getWidth());
        assertTrue(((TextView) lines.getChildAt(1)).getText().toString().startsWith("VIP  x 1  price $60.00"));

        assertEquals("Pay Now", text(row(forms, 4), R.id.btn_paynow));
        payNow(r);
        // The pay screen repeats the order total computed earlier, 2 × 25 + 60.
        assertEquals("$110.00", text(r, R.id.txt_pay_eventPrice));
    }

    @Test
    public void pricedOrderCompletesWithApprovingCardCheck() {
        // The fake check returns "tok_" plus the last four digits, because substring(12) of a
        // 16-digit number keeps 4.
        server.setCardCheck((e, number, m, y, c, z) -> "tok_" + number.substring(12));
        OrderDoneActivity done = completeOrder("101", 2, 1);
        assertEquals("Late Night Jazz Session", text(done, R.id.txt_done_eventnm));
        assertTrue(text(done, R.id.txt_done_stdate).contains(TODAY));
        assertTrue(text(done, R.id.txt_done_eddate).contains(TOMORROW));
        // The regex accepts any numeric order id, since the stub assigns it.
        assertTrue(text(done, R.id.txt_done_orderid).matches("Order ID: \\d+"));
        assertEquals("Tickets: 3", text(done, R.id.txt_done_totalticket));
        assertEquals("ada@example.com", text(done, R.id.txt_done_mail));
        done.findViewById(R.id.btn_done_summery).performClick();
        // substring(10) strips the 10-character prefix "Order ID: ", leaving the id the summary
        // screen receives.
        assertEquals(text(done, R.id.txt_done_orderid).substring(10), next(TicketSummeryActivity.class).getStringExtra("orderid"));
        idle(Duration.ofMinutes(10)); // the timer was cancelled: its end cancels nothing
        assertNull(app().getNextStartedActivity());
    }

    @Test
    public void declinedCardOrRefusedOrderKeepsOrderIncomplete() throws Exception {
        // One General ticket and no VIP is the smallest priced order.
        TicketOrderRegisterActivity r = payScreen("101", 1, 0);
        assertEquals("Pay Now", text(r, R.id.btn_paynow_stripe));
        // No card check is set here, so the stub declines. The error shows both in the dialog and
        // as a toast, and no screen starts.
        r.findViewById(R.id.btn_paynow_stripe).performClick();
        View card = fillCard(r);
        card.findViewById(R.id.btn_card_pay).performClick();
        TextView error = card.findViewById(R.id.txt_card_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Your card was declined.", error.getText().toString());
        assertEquals("Your card was declined.", ShadowToast.getTextOfLatestToast());
        assertNull(app().getNextStartedActivity());
        // The card passes but the server does not complete the order: its message shows.
        server.setCardCheck((e, n, m, y, c, z) -> "tok_ok");
        // Only order/done replies are replaced; the card check and every other call still reach
        // the stub through the proxy.
        breakReplies("order/done", 200, "{\"response\":false,\"message\":\"Payment could not be recorded.\"}");
        // The card dialog stays open after a failure, so the same button is pressed again.
        card.findViewById(R.id.btn_card_pay).performClick();
        waitFor(() -> "Payment could not be recorded.".equals(ShadowToast.getTextOfLatestToast()));
        // After a failure the progress bar must be hidden again, so the user can retry or cancel.
        assertEquals(View.GONE, r.findViewById(R.id.pb_paynow).getVisibility());
        assertNull(app().getNextStartedActivity());
        r.findViewById(R.id.btn_paynow_cancel).performClick(); // a completed order could not be cancelled
        assertEquals("Your order has been cancelled.", cancelled().getText().toString());
    }

    @Test
    public void freeOrderCompletesWithoutDialogAndStoresEditedNames() {
        TicketDetailsActivity t = openTickets("102");
        // Event 102's ticket is free, so 5 of them still cost nothing.
        choose(t, 0, 5);
        TicketOrderRegisterActivity r = register(t);
        RecyclerView forms = r.findViewById(R.id.reg_ticketlist);
        // The first form is scrolled into view before its name fields are edited.
        View first = scrollTo(forms, 0);
        ((EditText) first.findViewById(R.id.txt_reg_firstName)).setText("Grace");
        ((EditText) first.findViewById(R.id.txt_reg_lastName)).setText("Hopper");
        // Position 6 is the button row: 5 forms, then terms, then the button. Scrolling there
        // recycles the first form's view, so the edited names must survive outside that view.
        assertEquals("Book Now", text(scrollTo(forms, 6), R.id.btn_paynow)); // scrolling recycles the edited form
        payNow(r);
        assertEquals("Book Now", text(r, R.id.btn_paynow_stripe));
        r.findViewById(R.id.btn_paynow_stripe).performClick();
        // "filteralter" is the card dialog's tag; a free order books directly, so no card dialog
        // exists.
        assertNull(r.getSupportFragmentManager().findFragmentByTag("filteralter"));
        OrderDoneActivity done = build(OrderDoneActivity.class, next(OrderDoneActivity.class));
        assertEquals("Tickets: 5", text(done, R.id.txt_done_totalticket));
        ViewPager pager = tickets(summary(done));
        assertEquals(5, pager.getAdapter().getCount());
        // The edited names reach the first ticket, while the untouched last attendee keeps the
        // prefilled profile name.
        assertEquals("Grace Hopper", text(page(pager, 0), R.id.txt_ticket_name));
        assertEquals("Ada Lovelace", text(page(pager, 4), R.id.txt_ticket_name));
    }

    @Test
    public void cancelFromEachPlaceFreesTicketsEveryTime() {
        // Before the order exists Back and the timer's end cancel nothing; a refused order shows why and closes.
        Intent stale = new Intent(getApplication(), TicketOrderRegisterActivity.class).putExtra("token", "no-such-booking");
        // The token matches no booking, so the server refuses every order call for this screen.
        TicketOrderRegisterActivity none = build(TicketOrderRegisterActivity.class, stale);
        // Back asks the server to cancel; the refusal shows as a toast, and the screen finishes
        // without opening the cancel screen.
        none.onBackPressed();
        waitFor(none::isFinishing);
        assertEquals("Booking not found. Please choose your tickets again.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, none.findViewById(R.id.pb_orderRegister).getVisibility());
        // Ten minutes covers the whole countdown; since nothing was cancelled, its end must start
        // nothing.
        idle(Duration.ofMinutes(10));
        assertNull(app().getNextStartedActivity());

        // The four ways are: the cancel button in row 4, Back, letting the ten-minute timer run
        // out, and cancel on the pay screen. The loop repeats the full book-and-cancel cycle for
        // each way.
        for (int way = 0; way < 4; way++) {
            TicketDetailsActivity t = openTickets("101");
            choose(t, 1, 3);
            TicketOrderRegisterActivity r = register(t);
            // Reserving 3 of the 5 VIP tickets leaves spinner entries 0..2.
            assertEquals(3, spinner(openTickets("101"), 1).getCount());
            if (way == 0) row(r.findViewById(R.id.reg_ticketlist), 4).findViewById(R.id.btn_reg_cancel).performClick();
            if (way == 1) r.onBackPressed();
            if (way == 2) idle(Duration.ofMinutes(10));
            if (way == 3) {
                payNow(r);
                r.findViewById(R.id.btn_paynow_cancel).performClick();
            }
            assertEquals("way " + way, "Your order has been cancelled.", cancelled().getText().toString());
            assertTrue(r.isFinishing());
            // After the cancel all 5 VIP tickets are free again, so the spinner is back to 0..5.
            // That lets the next pass reserve again.
            assertEquals(6, spinner(openTickets("101"), 1).getCount());
        }
    }

    @Test
    public void summaryShowsRowsAndButtons() {
        server.setCardCheck((e, n, m, y, c, z) -> "tok_ok");
        TicketSummeryActivity s = summary(completeOrder("101", 2, 1));
        assertTrue(text(s, R.id.txt_orderSummery_stdate).startsWith("Start date: " + TODAY));
        assertTrue(text(s, R.id.txt_orderSummery_eddate).startsWith("End date: " + TOMORROW));
        assertEquals("$110.00", text(s, R.id.txt_orderSummery_total));
        RecyclerView rows = s.findViewById(R.id.orderSummeryList);
        // One row per ticket type in the order, not per ticket.
        assertEquals(2, rows.getAdapter().getItemCount());
        View general = row(rows, 0);
        assertEquals("General", text(general, R.id.txt_summery_title));
        assertEquals("2", text(general, R.id.txt_summery_qty));
        // 2 General at $25.00 gives a $50.00 subtotal.
        assertEquals("$50.00", text(general, R.id.txt_summery_subtotal));
        assertEquals("$60.00", text(row(rows, 1), R.id.txt_summery_price));
        s.findViewById(R.id.btn_summery_print).performClick();
        assertNotNull(next(TicketProfleActivity.class).getStringExtra("orderId"));
        s.findViewById(R.id.btn_summery_event).performClick();
        Intent home = next(HomeActivity.class);
        // Only these two flags are set, so the home screen opens on a new task with the back stack
        // cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        // With the stub stopped the request fails, and the summary screen reports it as a toast.
        server.stop(); // a summary that cannot load says why
        build(TicketSummeryActivity.class, new Intent(getApplication(), TicketSummeryActivity.class).putExtra("orderid", "1"));
        waitFor(() -> "No Internet Connection".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void ticketsPagerShowsEachAttendeeAndCloses() {
        server.setCardCheck((e, n, m, y, c, z) -> "tok_ok");
        ViewPager pager = tickets(summary(completeOrder("101", 2, 1)));
        // Three pages, one per attendee: the two General tickets come first and the VIP ticket is
        // page 3.
        assertEquals(3, pager.getAdapter().getCount());
        View first = page(pager, 0);
        assertEquals("1 of 3", text(first, R.id.txt_ticket_count));
        assertEquals("Ada Lovelace", text(first, R.id.txt_ticket_name));
        assertEquals("General", text(first, R.id.txt_ticket_type));
        assertEquals("Late Night Jazz Session", text(first, R.id.txt_ticket_eventName));
        assertTrue(text(first, R.id.txt_ticket_start).contains(TODAY));
        assertTrue(text(first, R.id.txt_ticket_end).contains(TOMORROW));
        assertEquals("Riverside Hall, Springfield", text(first, R.id.txt_ticket_location));
        Fragment f = ((TicketViewAdapter) pager.getAdapter()).getItem(0);
        // The fragment's QR image URL ends with the code shown on the page, so the picture and the
        // text refer to the same ticket.
        assertTrue(f.getArguments().getString("qrimage").endsWith("/images/qr/" + text(first, R.id.txt_ticket_qrcode) + ".png"));
        View last = page(pager, 2);
        assertEquals("3 of 3", text(last, R.id.txt_ticket_count));
        assertEquals("VIP", text(last, R.id.txt_ticket_type));
        // The pager's context is the activity that hosts it, which is the screen the close button
        // should finish.
        Activity screen = (Activity) pager.getContext();
        screen.findViewById(R.id.iv_ticketprofile_close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void orderHelpersAnswerEveryReplyThroughTheAppQueue() throws Exception {
        // Creating the shared queue first puts its dispatcher threads in the baseline. An equal
        // count at the end then shows the helpers used that queue instead of starting their own.
        VolleySingleton.getInstance(getApplication());
        long threads = dispatchers();
        // A reply with an empty data object makes the store helper fail on the missing event_id,
        // as the expected message shows.
        breakReplies("order/store", 200, "{\"response\":true,\"message\":\"Saved.\",\"data\":{}}");
        String token = new SessionManager(getApplication()).getToken();
        List<String> heard = new ArrayList<>();
        // Each helper gets a proxy listener that records its callbacks into the shared list.
        new TicketDetailsApi(getApplication(), heard(TicketDetailsApi.onTicketDetailsListener.class, heard)).getTicketDetails(token, "101");
        new CheckCardApi(getApplication(), heard(CheckCardApi.onCheckCardListener.class, heard))
                .checkCard(token, "ada@example.com", "4242424242424242", "123", "04/30", "12345");
        new OrderStoreApi(getApplication(), heard(OrderStoreApi.onOrderStroreListener.class, heard))
                .orderStore(token, "101", "5001", "1", new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        new OrderSummeryApi(getApplication(), heard(OrderSummeryApi.onOrderSummeryListener.class, heard)).getOrderSummery(token, "999");
        // The four replies can arrive in any order, so they are compared as a set.
        waitFor(() -> heard.size() == 4);
        assertEquals(new HashSet<>(Arrays.asList("onTicketDetailsSuccess 101", "onCheckCardFailed Your card was declined.",
                "onOrderStoreFailed No value for event_id", "onOrderSumeryFailed Order not found.")), new HashSet<>(heard));
        assertEquals(threads, dispatchers());
    }

    @Test
    public void paymentMetWithAuthErrorFailsInsteadOfRetryingForever() throws Exception {
        // Every order/done call now gets HTTP 401 with an empty JSON body.
        breakReplies("order/done", 401, "{}");
        List<String> heard = new ArrayList<>();
        new OrderDoneApi(getApplication(), heard(OrderDoneApi.onOrderDoneListener.class, heard))
                .getOrderDone(new SessionManager(getApplication()).getToken(), "1", "5001", "101", "25.00", "INR", "tok", "ada@example.com");
        // A helper that kept retrying would never call back, and waitFor would time out after 10
        // s.
        waitFor(() -> !heard.isEmpty());
        // The recorded call is also the failure message, so a wrong callback shows up in the
        // report.
        assertTrue(heard.get(0), heard.get(0).startsWith("onOrderServerFailed "));
    }

    // ---- the user's steps ----

    private TicketDetailsActivity openTickets(String eventId) {
        // unique_id selects the event whose details screen opens.
        Intent i = new Intent(getApplication(), EventDetailsActivity.class).putExtra("unique_id", eventId);
        EventDetailsActivity details = build(EventDetailsActivity.class, i);
        // Get tickets is pressed only once the event's name has loaded.
        waitFor(() -> text(details, R.id.txt_details_eventnm).length() > 0);
        details.findViewById(R.id.btn_ticket).performClick();
        // Robolectric records the started Intent without creating the screen, so it is built here
        // from that Intent.
        TicketDetailsActivity t = build(TicketDetailsActivity.class, next(TicketDetailsActivity.class));
        // The ticket list gets its adapter only after the ticket reply arrives.
        waitFor(() -> list(t).getAdapter() != null);
        return t;
    }

    private void choose(TicketDetailsActivity t, int pos, int qty) {
        // Spinner entries start at 0, so the position equals the quantity. The idle runs the
        // posted selection callback that updates the total.
        spinner(t, pos).setSelection(qty);
        idle(Duration.ZERO);
    }

    private TicketOrderRegisterActivity register(TicketDetailsActivity t) {
        t.findViewById(R.id.btn_ticketdetails_book).performClick();
        TicketOrderRegisterActivity r = build(TicketOrderRegisterActivity.class, next(TicketOrderRegisterActivity.class));
        // The register screen first waits for the booking reply and only then shows the form
        // fragment.
        waitFor(() -> current(r) instanceof OrderRegisterFragment);
        // Running the looper lets the form list bind its rows before callers read them.
        idle(Duration.ZERO);
        return r;
    }

    private void payNow(TicketOrderRegisterActivity r) {
        RecyclerView forms = r.findViewById(R.id.reg_ticketlist);
        // The pay button is the list's last row and can lie off-screen, so the list scrolls there
        // first.
        scrollTo(forms, forms.getAdapter().getItemCount() - 1).findViewById(R.id.btn_paynow).performClick();
        // Pay Now replaces the form fragment with the pay fragment in the same frame.
        waitFor(() -> current(r) instanceof OrderPaynowFragment);
        idle(Duration.ZERO);
    }

    private TicketOrderRegisterActivity payScreen(String eventId, int first, int second) {
        TicketDetailsActivity t = openTickets(eventId);
        choose(t, 0, first);
        choose(t, 1, second);
        TicketOrderRegisterActivity r = register(t);
        payNow(r);
        return r;
    }

    private View fillCard(TicketOrderRegisterActivity r) {
        // The card dialog is added by a pending fragment transaction, which must run before
        // findFragmentByTag can see it.
        idle(Duration.ZERO);
        View card = ((DialogFragment) r.getSupportFragmentManager().findFragmentByTag("filteralter")).getView();
        ((EditText) card.findViewById(R.id.ed_card_number)).setText("4242424242424242");
        ((EditText) card.findViewById(R.id.ed_card_expiry)).setText("04/30");
        ((EditText) card.findViewById(R.id.ed_card_cvc)).setText("123");
        ((EditText) card.findViewById(R.id.ed_card_zip)).setText("12345");
        return card;
    }

    private OrderDoneActivity completeOrder(String eventId, int first, int second) {
        TicketOrderRegisterActivity r = payScreen(eventId, first, second);
        r.findViewById(R.id.btn_paynow_stripe).performClick();
        fillCard(r).findViewById(R.id.btn_card_pay).performClick();
        // Paying with the card leads to the done screen, which is built from the recorded Intent.
        return build(OrderDoneActivity.class, next(OrderDoneActivity.class));
    }

    private TicketSummeryActivity summary(OrderDoneActivity done) {
        done.findViewById(R.id.btn_done_summery).performClick();
        TicketSummeryActivity s = build(TicketSummeryActivity.class, next(TicketSummeryActivity.class));
        // The total fills in only after the summary reply, so it marks the screen as loaded.
        waitFor(() -> text(s, R.id.txt_orderSummery_total).length() > 0);
        idle(Duration.ZERO);
        return s;
    }

    private ViewPager tickets(TicketSummeryActivity s) {
        s.findViewById(R.id.btn_summery_print).performClick();
        // The ticket screen opens from the summary's print button.
        TicketProfleActivity p = build(TicketProfleActivity.class, next(TicketProfleActivity.class));
        ViewPager pager = p.findViewById(R.id.ticket_viewpager);
        // The pager gets its adapter once the tickets arrive.
        waitFor(() -> pager.getAdapter() != null);
        idle(Duration.ZERO);
        return pager;
    }

    private TextView cancelled() {
        OrderCancelActivity c = build(OrderCancelActivity.class, next(OrderCancelActivity.class));
        TextView message = c.findViewById(R.id.txt_cancel_message);
        // The cancel message is set only after the cancel reply, so an empty text means it has not
        // arrived yet.
        waitFor(() -> message.getText().length() > 0);
        assertEquals("Late Night Jazz Session", text(c, R.id.txt_cancel_eventnm));
        assertTrue(text(c, R.id.txt_cancel_stdate).contains(TODAY));
        assertTrue(text(c, R.id.txt_cancel_eddate).contains(TOMORROW));
        return message;
    }

    // ---- plumbing ----

    /** A listener of the given type that notes each callback it gets as "name firstArgument". */
    private static <T> T heard(Class<T> type, List<String> calls) {
        // A dynamic proxy implements any listener interface: each call records the method name,
        // plus the first argument when there is one, and returns null, which fits void callbacks.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            calls.add(m.getName() + (a == null ? "" : " " + a[0]));
            return null;
        }));
    }


    private static org.robolectric.shadows.ShadowApplication app() {
        return shadowOf(getApplication());
    }

    private static <T extends Activity> T build(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the next started activity and checks it is a cls. */
    private static Intent next(Class<?> cls) {
        // peek leaves the Intent queued; get, on the next line, removes it so the following call
        // sees the next one.
        waitFor(() -> app().peekNextStartedActivity() != null);
        Intent intent = app().getNextStartedActivity();
        // A screen of the wrong class fails here, with both class names in the message.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void idle(Duration d) {
        // idleFor moves the looper clock forward by d and runs each task due by then;
        // Duration.ZERO runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private static Fragment current(AppCompatActivity a) {
        // The register screen swaps its form and pay fragments in this frame.
        return a.getSupportFragmentManager().findFragmentById(R.id.frame_orderReg);
    }

    private static RecyclerView list(Activity t) {
        return t.findViewById(R.id.ticketdetails_list);
    }

    private static Spinner spinner(Activity t, int pos) {
        return row(list(t), pos).findViewById(R.id.spinner_qty);
    }

    private static View row(RecyclerView rv, int pos) {
        // An exact 1080 × 10000 px measure and layout attach many rows at once; without a layout,
        // findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 10000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Scrolls the list as a finger does until row pos is on screen. */
    private static View scrollTo(RecyclerView rv, int pos) {
        // At most 300 steps of 40 px, 12000 px in all. Each step idles so the scroll settles; if
        // the row never appears, the next line throws.
        for (int i = 0; i < 300 && rv.findViewHolderForAdapterPosition(pos) == null; i++) {
            rv.scrollBy(0, 40);
            idle(Duration.ofMillis(20));
        }
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static View page(ViewPager pager, int pos) {
        // Jumping without smooth scrolling, then idling, lets the pager create the page before its
        // view is read.
        pager.setCurrentItem(pos, false);
        idle(Duration.ZERO);
        return ((TicketViewAdapter) pager.getAdapter()).getItem(pos).getView();
    }

    private static Intent clickSpanAt(TextView tv, int index) {
        ((Spanned) tv.getText()).getSpans(index, index, ClickableSpan.class)[0].onClick(tv);
        return next(SettingDetailsActivity.class);
    }

    private static String text(Activity a, int id) {
        // The view found by id is cast to TextView, so the id must name a TextView or a subclass.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        // Same as the Activity overload, but searches inside one row, page or dialog view.
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
