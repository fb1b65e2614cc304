/*
 * Reads "orderid", shows the spinner and sends one OrderCancelApi request with the session token
 * as soon as it opens. A success shows the event name with start and end dates formatted by
 * DateFormatterHelper.CommonFormat. A failure shows the server message both on screen and in a
 * toast. The home button clears the task, and an ended session goes through
 * SessionManager.endSession.
 */
package com.ralralix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralralix.R;
import com.ralralix.helper.DateFormatterHelper;
import com.ralralix.helper.SessionManager;
import com.ralralix.volleyHelper.OrderCancelApi;

/**
 * Cancels the order in the "orderid" extra as soon as it opens (TicketOrderRegisterActivity starts
 * it on back press or timeout) and shows the cancelled order. The button returns to a fresh home.
 */
public class OrderCancelActivity extends AppCompatActivity implements OrderCancelApi.onOrderCancelListener {
    private TextView txt_eventName, txt_stdate, txt_eddate, txt_message;
    private Button btn_home;
    private ProgressBar progressBar;
    private SessionManager sessionManager;
    /**
     * Null when the extra is absent; passed to the request unchanged.
     */
    private String orderid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_cancel);
        sessionManager = new SessionManager(this);
        if (getIntent() != null) {
            orderid = getIntent().getStringExtra("orderid");
        }
        initUi();

        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OrderCancelActivity.this, HomeActivity.class);
                // Clearing the task keeps Back from returning to the cancelled order's screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        progressBar.setVisibility(View.VISIBLE);
        new OrderCancelApi(this, this).cancelApi(sessionManager.getToken(), orderid);
    }

    private void initUi() {
        txt_eventName = findViewById(R.id.txt_cancel_eventnm);
        txt_stdate = findViewById(R.id.txt_cancel_stdate);
        txt_eddate = findViewById(R.id.txt_cancel_eddate);
        txt_message = findViewById(R.id.txt_cancel_message);
        btn_home = findViewById(R.id.btn_cancel_home);
        progressBar = findViewById(R.id.pb_ordercancel);
    }

    @Override
    public void onOrderCancelSuccess(String responseOrderId, String eventId, String eventName, String evevntStartDate, String eventEndDate, String totalTicket) {
        // Of the returned values, only the event name and the two dates are shown.
        progressBar.setVisibility(View.GONE);
        DateFormatterHelper dateFormatterHelper = new DateFormatterHelper(this);
        txt_eventName.setText(eventName);
        txt_stdate.setText("Start: " + dateFormatterHelper.CommonFormat(evevntStartDate));
        txt_eddate.setText("End: " + dateFormatterHelper.CommonFormat(eventEndDate));
        txt_message.setText("Your order has been cancelled.");
    }

    @Override
    public void onOrderCancelFailed(String msg) {
        progressBar.setVisibility(View.GONE);
        // The message replaces the status text and is also shown as a toast.
        txt_message.setText(msg);
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLogoutServerError() {
        progressBar.setVisibility(View.GONE);
        sessionManager.endSession(this);
    }
}
