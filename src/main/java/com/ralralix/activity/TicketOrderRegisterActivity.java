/*
 * Runs a timed ticket-order screen. On creation it starts a ten-minute countdown shown as mm:ss
 * and asks OrderRegisterApi to register the order for the token passed in the intent, with a
 * progress bar shown meanwhile. A successful reply stores the order, user, event and amount
 * details and adds OrderRegisterFragment with them. changeFragment later swaps in
 * OrderPaynowFragment from those stored fields, so it needs that reply first. Back presses and the
 * countdown's end both go through orderCancel, which opens OrderCancelActivity, gated by the
 * static isCancel flag; a failed registration toasts and closes, and a server logout clears saved
 * session and card values and restarts at login.
 */
package com.ralralix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.ralralix.R;
import com.ralralix.fontHelper.FontTextViewMedium;
import com.ralralix.fragment.OrderPaynowFragment;
import com.ralralix.fragment.OrderRegisterFragment;
import com.ralralix.helper.SessionManager;
import com.ralralix.model.RegOrderModel;
import com.ralralix.volleyHelper.OrderRegisterApi;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class TicketOrderRegisterActivity extends AppCompatActivity implements OrderRegisterApi.onOrderRegisterListener {

    private SessionManager sessionManager;
    private String regToken;
    private FontTextViewMedium txt_timer;
    /**
     * Static, so it outlives this activity instance. orderCancel proceeds only while it is true
     * and then sets it false, and nothing in this class sets it back to true.
     */
    public static boolean isCancel = true;
    /**
     * Stays null until onOrderRegisterSuccess runs. While it is null, back presses and the
     * countdown's end do nothing.
     */
    private String orderid;
    private ProgressBar progressBar;

    /**
     * Started in onCreate and cancelled both in orderCancel and in onDestroy.
     */
    public CountDownTimer countDownTimer;
    String orderAmount, eventName;
    private String email, eventid, userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_details_order);

        sessionManager = new SessionManager(this);
        centerActionBar(getString(R.string.ticket_order));
        // The registration token comes from the "token" extra and stays null if that extra is
        // absent.
        if (getIntent() != null) {
            regToken = getIntent().getStringExtra("token");
        }

        initUI();

        // Counts down 10 * 60 * 1000 = 600000 ms with a tick every 1000 ms, and each tick shows
        // the remaining time. For example, 599000 ms left displays as 09:59.
        countDownTimer = new CountDownTimer(10 * 60 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                txt_timer.setText(convertSecondsToHMmSs(l));
            }

            @Override
            public void onFinish() {
                // Expiry reuses the back-press path, so it cancels the order only if the
                // registration reply has already set orderid. Otherwise the screen stays open with
                // the timer stopped at its last value.
                onBackPressed();

            }
        }.start();
        // The request is sent after the timer starts, so the ten minutes include the wait for the
        // reply. It carries both the session token and the registration token from the intent.
        new OrderRegisterApi(this, this).orderRegister(sessionManager.getToken(), regToken);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the default action bar title with a centered custom view holding the given text.
     * changeFragment calls it again to retitle the screen for the payment step.
     */
    private void centerActionBar(String title) {
        ActionBar mActionBar = getSupportActionBar();
        LayoutInflater mInflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams")
        View mCustomView = mInflater.inflate(R.layout.actiobar_layout, null);
        ActionBar.LayoutParams mLayoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        TextView mTitleTextView = mCustomView.findViewById(R.id.actionbar_textview);
        mTitleTextView.setText(title);
        mActionBar.setCustomView(mCustomView, mLayoutParams);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
    }

    private void initUI() {
        txt_timer = findViewById(R.id.txt_timer);
        progressBar = findViewById(R.id.pb_orderRegister);
    }

    /**
     * Takes the minutes within the hour and the seconds within the minute, so whole hours are
     * dropped. For example, 3725000 ms (1 h 2 min 5 s) gives "02:05", while 600000 ms gives
     * "10:00" because no hour is reached.
     */
    public static String convertSecondsToHMmSs(long millis) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }


    @Override
    public void onOrderRegisterSuccess(String eventId,
                                       String user_id,
                                       String guest_id,
                                       String orderid,
                                       String totalTicketVal,
                                       String totalPriceVal,
                                       String order_commission,
                                       String event_name,
                                       String booking_on,
                                       String org_name,
                                       String start_dttime,
                                       String end_dttime,
                                       ArrayList<String> orderidList,
                                       ArrayList<String> ordertitleList,
                                       ArrayList<String> orderpriceList,
                                       ArrayList<String> orderfeeList,
                                       ArrayList<String> orderqtyList,
                                       ArrayList<RegOrderModel> finalList) {
        // These fields are kept so that changeFragment can build the payment fragment's arguments
        // later.
        eventName = event_name;
        orderAmount = totalPriceVal;
        this.orderid = orderid;
        this.userid = user_id;
        this.eventid = eventId;
        // The email comes from the saved session, not from the reply.
        this.email = sessionManager.getemail();

        progressBar.setVisibility(View.GONE);
        OrderRegisterFragment orderRegisterFragment = new OrderRegisterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("eventid", eventId);
        bundle.putString("userid", user_id);
        bundle.putString("orderid", orderid);
        bundle.putString("eventName", event_name);
        bundle.putString("orderid", orderid);
        bundle.putString("orgName", org_name);
        bundle.putString("totalticket", totalTicketVal);
        bundle.putString("totalprice", totalPriceVal);
        bundle.putString("start_dttime", start_dttime);
        bundle.putString("end_dttime", end_dttime);

        bundle.putStringArrayList("ordertitleList", ordertitleList);
        bundle.putStringArrayList("orderidList", orderidList);
        bundle.putStringArrayList("orderqtyList", orderqtyList);
        bundle.putStringArrayList("orderfeeList", orderfeeList);
        bundle.putStringArrayList("orderpriceList", orderpriceList);
        // The RegOrderModel list travels as a Serializable, so the list and its items must be
        // serializable for the bundle to be stored.
        bundle.putSerializable("finallist", finalList);
        orderRegisterFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The fragment is added rather than replaced into frame_orderReg; changeFragment later
        // replaces it with the payment fragment.
        fragmentTransaction.add(R.id.frame_orderReg, orderRegisterFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onOrderRegisterFailed(String message) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        // Finishing triggers onDestroy, which stops the countdown, so the countdown's end cannot
        // run after the failure.
        finish();
    }

    @Override
    public void onLogoutServerError() {
        // Before going to login, this clears the token, the remember flag and the saved card
        // number, expiry, CVC and zip code.
        sessionManager.setToken("");
        sessionManager.setBoolenRemeder(String.valueOf(false));
        sessionManager.setCardNumber("");
        sessionManager.setMonthyear("");
        sessionManager.setCvc("");
        sessionManager.setZipcode("");
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK empties the current task, so this screen is destroyed too and
        // its countdown is cancelled in onDestroy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }



    /**
     * Reads fields that only onOrderRegisterSuccess fills; called earlier, it would pass null
     * values. The currency is always sent as "INR".
     */
    public void changeFragment() {
        centerActionBar(getString(R.string.booking_checkcark));
        OrderPaynowFragment orderPaynowFragment = new OrderPaynowFragment();
        Bundle bundle = new Bundle();
        bundle.putString("eventName", eventName);
        bundle.putString("orderAmount", orderAmount);
        bundle.putString("userid", userid);
        bundle.putString("orderid", orderid);
        bundle.putString("eventid", eventid);
        bundle.putString("currency", "INR");
        bundle.putString("email", email);
        orderPaynowFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Replacing the container's content removes OrderRegisterFragment, so only the payment
        // fragment remains in frame_orderReg.
        fragmentTransaction.replace(R.id.frame_orderReg, orderPaynowFragment);
        fragmentTransaction.commit();
    }

    public void orderCancel() {
        // Needs an order id from the server and the shared flag still set. Once the flag is
        // cleared, later calls in the same process do nothing.
        if (orderid != null && isCancel) {
            isCancel = false;
            // The timer is stopped before leaving so its end cannot trigger another cancel.
            countDownTimer.cancel();
            Intent intent = new Intent(this, OrderCancelActivity.class);
            intent.putExtra("orderid", orderid);
            startActivity(intent);
            finish();

        }
    }

    /**
     * The superclass method is never called, so back never simply closes this screen. Before the
     * order id arrives it is ignored; afterwards it cancels the order.
     */
    @Override
    public void onBackPressed() {
        if (orderid != null) {
            orderCancel();
        }
    }

    /**
     * The countdown stops with the screen, however it closes, so its end cannot act after it.
     */
    @Override
    protected void onDestroy() {
        countDownTimer.cancel();
        super.onDestroy();
    }
}
