/*
 * Exercises the account screens under Robolectric against a local events server: each test builds
 * an activity, fills and clicks its views, waits for the Volley reply to be delivered, then checks
 * toasts, dialogs, field errors, what SessionManager stored and which activity was started next.
 * Started intents are read, and consumed, from the application's shadow, so helpers such as open
 * and assertClearedTo each take the next one. Shared helpers sign the test user in, open the
 * profile tab, book a ticket to reach the order register screen, and restart the server so it no
 * longer knows the session.
 */
package com.ralralix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.ralralix.activity.EditProfileActivity;
import com.ralralix.activity.FCViewPager;
import com.ralralix.activity.ForgotActivity;
import com.ralralix.activity.HomeActivity;
import com.ralralix.activity.LoginActivity;
import com.ralralix.activity.LogoutSuccessActivity;
import com.ralralix.activity.SettingActivity;
import com.ralralix.activity.SettingDetailsActivity;
import com.ralralix.activity.TicketOrderRegisterActivity;
import com.ralralix.helper.SessionManager;
import com.ralralix.helper.VolleySingleton;
import com.ralralix.volleyHelper.Api;
import com.ralralix.volleyHelper.OrderBookApi;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import backend.EventsServer;

/** Account screens: log in, forgot password, log out, edit profile and settings. */
public class AccountTest extends BackendTestBase {
    /**
     * Tests mask started intents with this value, so extra flags do not matter: NEW_TASK |
     * CLEAR_TASK | SINGLE_TOP ANDed with it still equals it, while NEW_TASK alone does not.
     */
    private static final int CLEARED = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
    /**
     * Reads the same application-wide store the screens write, so checks here see what the app
     * saved.
     */
    private SessionManager session;

    @Before
    public void openSession() {
        session = new SessionManager(RuntimeEnvironment.getApplication());
    }

    // ---- log in ----

    @Test
    public void loginFromLikesTabStoresSessionAndReturnsHome() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Selecting the likes tab while logged out leaves the pager on tab 0 and starts
        // LoginActivity instead.
        tab(home.get(), 2);
        assertEquals(0, pager(home.get()).getCurrentItem());
        LoginActivity login = open(LoginActivity.class);
        // Home is paused and stopped as it would be behind the login screen, and login is marked
        // as not the task root, so on success it should just finish rather than start a new Home.
        home.pause().stop();
        shadowOf(login).setIsTaskRoot(false);
        fill(login, "ada@example.com", "secret1");
        waitFor(login::isFinishing);
        assertEquals("Login successful.", ShadowToast.getTextOfLatestToast());
        assertFalse(session.getToken().isEmpty());
        assertEquals(Arrays.asList("1", "Ada", "Lovelace", "ada@example.com", Api.host + "/images/users/1.png"), Arrays.asList(
                session.getId(), session.getFirstName(), session.getLastName(), session.getemail(), session.getProfilePic()));
        // Nothing else was started: the earlier Home is what the user returns to.
        assertNull(nextStarted());
        // Once resumed with a session, tabs 2 and 3 stay selected and the profile tab shows the
        // stored name.
        home.restart().resume();
        tab(home.get(), 2);
        assertEquals(2, pager(home.get()).getCurrentItem());
        tab(home.get(), 3);
        assertEquals(3, pager(home.get()).getCurrentItem());
        assertEquals("Ada Lovelace", text(home.get(), R.id.txt_profile_name));
    }

    @Test
    public void loginChecksFieldsAndShowsServerMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each empty field gets an error and no request goes out, shown by the hidden progress bar
        // and, after settle, no toast at all.
        fill(login, "", "secret1");
        assertNotNull(((EditText) login.findViewById(R.id.ed_login_email)).getError());
        fill(login, "ada@example.com", "");
        assertNotNull(((EditText) login.findViewById(R.id.ed_login_password)).getError());
        assertEquals(View.GONE, login.findViewById(R.id.pb_login).getVisibility());
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        // A wrong password shows the server's own message and leaves the token at the empty
        // default.
        fill(login, "ada@example.com", "wrong");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("These credentials do not match our records.", ShadowToast.getTextOfLatestToast());
        assertEquals("", session.getToken());
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginAloneOpensHome() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).setFlags(CLEARED);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // As task root in a cleared task, a successful login has no screen to return to, so it
        // starts HomeActivity itself.
        shadowOf(login).setIsTaskRoot(true);
        fill(login, "ada@example.com", "secret1");
        waitFor(login::isFinishing);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // ---- forgot password ----

    @Test
    public void forgotPasswordSendsLinkAndCloses() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The forgot link starts ForgotActivity, which open builds from the started intent.
        login.findViewById(R.id.txt_login_forgot).performClick();
        ForgotActivity forgot = open(ForgotActivity.class);
        ((EditText) forgot.findViewById(R.id.ed_forgot_email)).setText("ada@example.com");
        forgot.findViewById(R.id.btn_forgot_passowrd).performClick();
        waitFor(forgot::isFinishing);
        assertEquals("A reset link was sent to ada@example.com.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPasswordRejectsEmptyAndUnknownEmail() {
        ForgotActivity forgot = Robolectric.buildActivity(ForgotActivity.class).setup().get();
        EditText email = forgot.findViewById(R.id.ed_forgot_email);
        // An empty email is rejected on the device with a field error; settle confirms no request
        // produced a toast.
        forgot.findViewById(R.id.btn_forgot_passowrd).performClick();
        assertEquals("Please enter your email", email.getError().toString());
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        // An unknown address reaches the server, whose message is shown while the screen stays
        // open.
        email.setText("nobody@example.com");
        forgot.findViewById(R.id.btn_forgot_passowrd).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("We can't find a user with that e-mail address.", ShadowToast.getTextOfLatestToast());
        assertFalse(forgot.isFinishing());
    }

    @Test
    public void forgotPasswordMetWithAuthErrorEndsTheWaitOnTheAppQueue() throws Exception {
        breakReplies("forgotpassword", 401, "{}");
        ForgotActivity forgot = Robolectric.buildActivity(ForgotActivity.class).setup().get();
        // Building the singleton's queue first puts its threads into the count taken next, so an
        // equal count afterwards means the failed request started no extra dispatcher threads.
        VolleySingleton.getInstance(RuntimeEnvironment.getApplication());
        long threads = dispatchers();
        ((EditText) forgot.findViewById(R.id.ed_forgot_email)).setText("ada@example.com");
        forgot.findViewById(R.id.btn_forgot_passowrd).performClick();
        // The progress bar hiding marks the end of the wait; the 401 reply leaves the screen open.
        waitFor(() -> forgot.findViewById(R.id.pb_forgotpass).getVisibility() == View.GONE);
        assertFalse(forgot.isFinishing());
        assertEquals(threads, dispatchers());
    }

    // ---- log out ----

    @Test
    public void logoutFromProfileTabEndsOnLogoutScreenThenHome() {
        signIn();
        // A stored card lets assertClearedTo show that logout also wipes the remember flag and
        // card fields.
        rememberCard();
        HomeActivity home = profileTab();
        home.findViewById(R.id.btn_profile_logout).performClick();
        Intent cleared = assertClearedTo(LogoutSuccessActivity.class);
        // The logout screen is built from that same cleared intent.
        LogoutSuccessActivity done = Robolectric.buildActivity(LogoutSuccessActivity.class, cleared).setup().get();
        done.findViewById(R.id.btn_logout_home).performClick();
        Intent intent = nextStarted();
        assertEquals(CLEARED, intent.getFlags() & CLEARED);
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // In the new Home without a session, asking for the profile tab keeps the pager on 0 and
        // starts LoginActivity.
        tab(again, 3);
        assertEquals(0, pager(again).getCurrentItem());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void signOutFromOrderRegisterScreen() {
        TicketOrderRegisterActivity order = orderRegisterScreen();
        // Signing out here clears the session and opens login in a cleared task, with a toast.
        order.findViewById(R.id.btn_orderReg_signout).performClick();
        assertClearedTo(LoginActivity.class);
        assertEquals("You have been logged out.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedLogoutKeepsSessionAndShowsAlert() {
        TicketOrderRegisterActivity order = orderRegisterScreen();
        HomeActivity home = profileTab();
        String token = session.getToken();
        // With the server stopped, both logout requests fail to connect and each screen shows the
        // message in a dialog instead of clearing anything.
        server.stop();
        for (Activity screen : new Activity[]{home, order}) {
            screen.findViewById(screen == home ? R.id.btn_profile_logout : R.id.btn_orderReg_signout).performClick();
            // A one-slot array lets the lambda store the dialog it found for use after the wait.
            Dialog[] shown = new Dialog[1];
            waitFor(() -> (shown[0] = ShadowDialog.getLatestDialog()) != null && shown[0].isShowing());
            assertEquals("No Internet Connection", ((TextView) shown[0].findViewById(android.R.id.message)).getText().toString());
            shown[0].dismiss();
            // Each failure leaves the token as it was, and after both no activity has been
            // started.
            assertEquals(token, session.getToken());
        }
        assertNull(nextStarted());
    }

    @Test
    public void loggedOutPageClearsSessionAndOpensLogin() {
        // Each screen's request meets a server that no longer knows the session.
        HomeActivity home = profileTab();
        // Restarting the server just before each click makes that one request meet a server
        // without the session, while the screen itself was opened with a valid one.
        expireSession();
        home.findViewById(R.id.btn_profile_logout).performClick();
        assertClearedTo(LoginActivity.class);

        EditProfileActivity edit = editProfileScreen();
        expireSession();
        edit.findViewById(R.id.btn_edit_save).performClick();
        assertClearedTo(LoginActivity.class);

        TicketOrderRegisterActivity order = orderRegisterScreen();
        expireSession();
        order.findViewById(R.id.btn_orderReg_signout).performClick();
        assertClearedTo(LoginActivity.class);
    }

    // ---- edit profile ----

    @Test
    public void editProfileSendsFieldsAndPictureAndProfileShowsNewName() throws Exception {
        signIn();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        tab(home.get(), 3);
        home.get().findViewById(R.id.btn_profile_edit).performClick();
        EditProfileActivity edit = open(EditProfileActivity.class);
        home.pause().stop();
        assertEquals("Ada", ((EditText) edit.findViewById(R.id.ed_edit_firstname)).getText().toString());
        edit.findViewById(R.id.btn_edit_choose).performClick();
        // The chooser intent is answered with an 8 by 8 PNG file, as a gallery pick would be.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture()));
        int[] ids = {R.id.ed_edit_firstname, R.id.ed_edit_lastname, R.id.ed_edit_cellphone, R.id.ed_edit_website, R.id.ed_edit_address,
                R.id.ed_edit_city, R.id.ed_edit_postalcode, R.id.ed_edit_country, R.id.ed_edit_state};
        String[] values = {"Augusta", "King", "555-0100", "https://ada.example", "12 St James's Square", "London", "SW1Y 4JH", "UK", "Greater London"};
        // Fills the nine fields in the order of ids and values, which also matches keys below.
        for (int i = 0; i < ids.length; i++) ((EditText) edit.findViewById(ids[i])).setText(values[i]);
        edit.findViewById(R.id.btn_edit_save).performClick();
        waitFor(edit::isFinishing);
        assertEquals("Profile updated.", ShadowToast.getTextOfLatestToast());
        // The session now holds a picture address ending in 1-1.png, unlike the 1.png it held
        // after login.
        assertTrue(session.getProfilePic(), session.getProfilePic().endsWith("/images/users/1-1.png"));
        home.restart().resume();
        assertEquals("Augusta King", text(home.get(), R.id.txt_profile_name));

        // Opened again, the screen shows what the server kept; a second save changes the first name only.
        home.get().findViewById(R.id.btn_profile_edit).performClick();
        EditProfileActivity again = open(EditProfileActivity.class);
        home.pause().stop();
        // The second screen loads from the server; waiting for its progress bar ensures the fields
        // hold the fetched values, not what was typed earlier.
        waitFor(() -> again.findViewById(R.id.pb_editprofile).getVisibility() == View.GONE);
        for (int i = 0; i < ids.length; i++) assertEquals(values[i], ((EditText) again.findViewById(ids[i])).getText().toString());
        waitFor(() -> ((ImageView) again.findViewById(R.id.iv_edit_profile)).getDrawable() != null);
        ((EditText) again.findViewById(ids[0])).setText(values[0] = "Ada");
        again.findViewById(R.id.btn_edit_save).performClick();
        waitFor(again::isFinishing);
        home.restart().resume();
        assertEquals("Ada King", text(home.get(), R.id.txt_profile_name));

        // What the server kept: the app's next login, and the fields it does not show.
        session.setToken("");
        signIn();
        assertEquals("Ada King", session.getFirstName() + " " + session.getLastName());
        assertTrue(session.getProfilePic(), session.getProfilePic().endsWith("/images/users/1-1.png"));
        // A direct login POST reads the fields the app does not keep in the session.
        JSONObject kept = new JSONObject(post("/api/v2/login", "email=ada%40example.com&password=secret1")).getJSONObject("data");
        String[] keys = {"firstname", "lastname", "cellphone", "website", "address", "city", "postalcode", "country", "state"};
        for (int i = 0; i < keys.length; i++) assertEquals(values[i], kept.getString(keys[i]));
    }

    @Test
    public void editProfileFailureShowsServerMessage() {
        EditProfileActivity edit = editProfileScreen();
        // Reset first, so the later false shows a failed save never sets the flag.
        HomeActivity.iseditprofile = false;
        ((EditText) edit.findViewById(R.id.ed_edit_firstname)).setText("");
        edit.findViewById(R.id.btn_edit_save).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("First name and last name are required.", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertFalse(HomeActivity.iseditprofile);
        assertEquals("Ada", session.getFirstName());
    }

    @Test
    public void editProfileWithoutConnectionSaysSo() {
        EditProfileActivity edit = editProfileScreen();
        // Waiting for the initial load to finish means only the save request meets the stopped
        // server.
        waitFor(() -> edit.findViewById(R.id.pb_editprofile).getVisibility() == View.GONE);
        server.stop();
        edit.findViewById(R.id.btn_edit_save).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        // The progress bar is hidden again after the failure.
        assertEquals(View.GONE, edit.findViewById(R.id.pb_editprofile).getVisibility());
        assertFalse(edit.isFinishing());
    }

    // ---- settings ----

    @Test
    public void settingsLanguageIsStoredAppliedAndReturnsHome() {
        Locale before = Locale.getDefault();
        // The screen changes the JVM default locale, so the finally block restores it for later
        // tests.
        try {
            // Reset first so the false checked at the end is not left over from another test.
            SettingActivity.isSettingUpdate = false;
            signIn();
            ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
            tab(home.get(), 3);
            home.get().findViewById(R.id.btn_profile_setting).performClick();
            SettingActivity settings = open(SettingActivity.class);
            home.pause().stop();
            Spinner spinner = settings.findViewById(R.id.spinner_lang);
            // The spinner's adapter appears once the language list is ready.
            waitFor(() -> spinner.getAdapter() != null);
            ArrayList<String> shown = new ArrayList<>();
            for (int i = 0; i < spinner.getAdapter().getCount(); i++) shown.add(spinner.getAdapter().getItem(i).toString());
            assertEquals(Arrays.asList("Select language", "English", "Français", "Deutsch", "Español"), shown);
            // settle shows that the initial selection of the placeholder at position 0 does not
            // close the screen.
            settle();
            assertFalse(settings.isFinishing());
            // Position 2 is Français, which stores fr, applies it to the default locale and
            // resources, and sends it to the server.
            spinner.setSelection(2);
            waitFor(settings::isFinishing);
            assertEquals("fr", session.getLanguage());
            assertEquals("fr", Locale.getDefault().getLanguage());
            assertEquals("fr", settings.getResources().getConfiguration().getLocales().get(0).getLanguage());
            waitFor(() -> "fr".equals(serverLanguage()));
            home.restart().resume();
            assertEquals(0, pager(home.get()).getCurrentItem());
            assertFalse(SettingActivity.isSettingUpdate);
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void settingsPagesOpenFaqTermsAndPrivacy() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        int[] links = {R.id.txt_setting_faq, R.id.txt_setting_terms, R.id.txt_setting_privacy};
        String[] urls = {Api.Faq, Api.terms, Api.privacy};
        // Each link starts SettingDetailsActivity, and its WebView loads the Api URL at the same
        // index.
        for (int i = 0; i < links.length; i++) {
            settings.findViewById(links[i]).performClick();
            SettingDetailsActivity page = open(SettingDetailsActivity.class);
            assertEquals(urls[i], shadowOf((android.webkit.WebView) page.findViewById(R.id.wv_setting_details)).getLastLoadedUrl());
        }
    }

    // ---- helpers ----

    /** Logs Ada in through LoginActivity and drops what it left (its toast, the Home it opened alone). */
    private static void signIn() {
        login("ada@example.com", "secret1");
        while (nextStarted() != null) ;
        // Clears the login toast so checks on the latest toast only see what the test causes.
        ShadowToast.reset();
    }


    private static Intent nextStarted() {
        // Robolectric hands out each started intent once; null means nothing more was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Builds the next started activity, which must be of the given class. */
    private static <T extends Activity> T open(Class<T> type) {
        Intent intent = nextStarted();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the intent keeps its extras and flags for the new activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void tab(HomeActivity home, int position) {
        ((TabLayout) home.findViewById(R.id.tablayout_home)).getTabAt(position).select();
        // Runs the main looper so the tab listener's work is done before the caller checks the
        // pager.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static FCViewPager pager(HomeActivity home) {
        return home.findViewById(R.id.viewpager_home);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void fill(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.ed_login_email)).setText(email);
        ((EditText) login.findViewById(R.id.ed_login_password)).setText(password);
        // Clicks login right after filling, so empty fields are caught by the screen's own checks.
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Gives a request that should not have been sent time to come back. */
    private static void settle() {
        // Runs the main looper for half a second, long enough for a reply from the local server to
        // be delivered if a request had gone out.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle();
    }

    private void rememberCard() {
        // Non-empty card values, so assertClearedTo's check for false and four empty strings
        // proves they were cleared.
        session.setBoolenRemeder("true");
        session.setCardNumber("4242424242424242");
        session.setMonthyear("04/27");
        session.setCvc("123");
        session.setZipcode("12345");
    }

    /** Logs in if needed and opens the profile tab of a new HomeActivity. */
    private HomeActivity profileTab() {
        // Signs in only when no token is held, so a test calling this after another helper keeps
        // one session.
        if (session.getToken().isEmpty()) signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tab(home, 3);
        assertEquals(3, pager(home).getCurrentItem());
        // The profile load is done once its progress bar hides.
        waitFor(() -> home.findViewById(R.id.pb_profile).getVisibility() == View.GONE);
        return home;
    }

    private EditProfileActivity editProfileScreen() {
        profileTab().findViewById(R.id.btn_profile_edit).performClick();
        return open(EditProfileActivity.class);
    }

    /** Books one free ticket through OrderBookApi and opens the order register screen with it. */
    private TicketOrderRegisterActivity orderRegisterScreen() {
        if (session.getToken().isEmpty()) signIn();
        // Array slot for the booking token set from the callback; the failure callbacks throw so a
        // broken booking stops the test.
        String[] booking = new String[1];
        new OrderBookApi(RuntimeEnvironment.getApplication(), new OrderBookApi.onOrderBookListener() {
            @Override public void onOrderBookSuccess(String token) { booking[0] = token; }
            @Override public void onOrderBookFailed(String msg) { throw new AssertionError(msg); }
            @Override public void onLogoutServerError() { throw new AssertionError("logged out"); }
        }).orderBook(session.getToken(), "102", "1", "0.00", new ArrayList<>(Collections.singletonList("1021")),
                new ArrayList<>(Collections.singletonList("1")));
        // The screen gets the booking token as its token extra, so the test waits for it before
        // building.
        waitFor(() -> booking[0] != null);
        TicketOrderRegisterActivity.isCancel = true;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketOrderRegisterActivity.class).putExtra("token", booking[0]);
        TicketOrderRegisterActivity order = Robolectric.buildActivity(TicketOrderRegisterActivity.class, intent).setup().get();
        waitFor(() -> order.findViewById(R.id.btn_orderReg_signout) != null);
        return order;
    }

    /** With a remembered card, the server restarts and forgets every session. */
    private void expireSession() {
        // Stores a card first so assertClearedTo can see it wiped.
        rememberCard();
        server.stop();
        try {
            // The new server listens on the port of Api.host, so the app's request URLs still
            // reach it.
            server = new EventsServer().start(URI.create(Api.host).getPort());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The session (token, remember flag, card) is cleared and the given screen opens in a cleared task. */
    private Intent assertClearedTo(Class<? extends Activity> type) {
        // The session is cleared only when the reply arrives, so wait for the token to empty
        // before checking the rest.
        waitFor(() -> session.getToken().isEmpty());
        assertEquals(Arrays.asList("false", "", "", "", ""), Arrays.asList(session.getBoolenRemeder(), session.getCardNumber(),
                session.getMonthyear(), session.getCvc(), session.getZipcode()));
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertEquals(CLEARED, intent.getFlags() & CLEARED);
        return intent;
    }

    private static Uri picture() throws Exception {
        // The temp file is removed when the JVM exits.
        File file = File.createTempFile("pick", ".png");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 ARGB bitmap compressed as PNG gives a small real image file for the picker
            // result.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The language the server holds for Ada, from a fresh login's answer. */
    private static String serverLanguage() {
        try {
            // Logs in again over HTTP and reads language from the data object; any failure becomes
            // an AssertionError so this can be called from a lambda.
            return new JSONObject(post("/api/v2/login", "email=ada%40example.com&password=secret1")).getJSONObject("data").getString("language");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Api.host + path).openConnection();
        // Writing output switches HttpURLConnection to POST; the form is written as UTF-8 bytes.
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // getInputStream throws for an error status such as 401, so callers only get a body from a
        // successful reply.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
