/*
 * Shows an order's summary for the order id passed in the intent. onCreate sets a centered title,
 * binds the views and asks OrderSummeryApi for the summary through an anonymous listener. A
 * success fills in the start and end dates via DateFormatterHelper, shows the total with a dollar
 * prefix, and lists the line items from four parallel lists. Both kinds of failure only toast. The
 * print button opens TicketProfleActivity for the same order, the events button starts
 * HomeActivity in a cleared task, and a server logout clears saved session and card data and goes
 * to login.
 */
package com.ralralix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralralix.R;
import com.ralralix.adapter.TicketSummeryAdapter;
import com.ralralix.fontHelper.FontTextView;
import com.ralralix.helper.DateFormatterHelper;
import com.ralralix.helper.SessionManager;
import com.ralralix.volleyHelper.OrderSummeryApi;

import java.util.ArrayList;

public class TicketSummeryActivity extends AppCompatActivity {

    private FontTextView txt_stdate, txt_eddate, txt_total;
    private RecyclerView recycleview;
    private SessionManager sessionManager;
    private Button btn_print, btn_event;
    private String order_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_summery);

        centerActionBar();
        if (getIntent() != null) {
            order_id = getIntent().getStringExtra("orderid");
        }

        // The session must exist before the request, which reads its token. initUI must also run
        // first so the listener has views to fill.
        sessionManager = new SessionManager(this);
        initUI();
        new OrderSummeryApi(this, new OrderSummeryApi.onOrderSummeryListener() {
            @Override
            public void onOrderSumerySuccess(ArrayList<String> ordersummery_titleList,
                                             ArrayList<String> ordersummery_priceList,
                                             ArrayList<String> ordersummery_qtyList,
                                             ArrayList<String> ordersummery_subtotalList,
                                             String ordersummery_eventName,
                                             String ordersummery_totalTickets,
                                             String orersummeryStdate,
                                             String orersummeryEdate,
                                             String orersummery_total,
                                             String ordersummery_orderId,
                                             String ordersummery_organizationLink,
                                             String ordersummery_pdfLink) {
                DateFormatterHelper dateformate = new DateFormatterHelper(TicketSummeryActivity.this);
                // Each label string is joined directly to the formatted date, so any spacing must
                // come from the string resource.
                txt_stdate.setText(getString(R.string.start_Date) + dateformate.CommonFormat(orersummeryStdate));
                txt_eddate.setText(getString(R.string.end_date) + dateformate.CommonFormat(orersummeryEdate));
                // Prefixes the raw total from the reply with a literal dollar sign, so "25.00"
                // shows as "$25.00" without further formatting.
                txt_total.setText("$" + orersummery_total);

                // The adapter receives title, price, quantity and subtotal as separate lists,
                // matched by index, so they are expected to have equal lengths.
                TicketSummeryAdapter adapter = new TicketSummeryAdapter(TicketSummeryActivity.this, ordersummery_titleList, ordersummery_priceList, ordersummery_qtyList, ordersummery_subtotalList);
                recycleview.setAdapter(adapter);

            }

            @Override
            public void onOrderSumeryFailed(String message) {
                // A failure leaves the dates, total and list empty but keeps the screen open.
                Toast.makeText(TicketSummeryActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onOrderSumeryServerFailed(String message) {
                // The server-failure case is handled the same way, with only a toast.
                Toast.makeText(TicketSummeryActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLogoutServerError() {
                // Before going to login, this clears the token, the remember flag and the saved
                // card number, expiry, CVC and zip code, and the flags drop the current task.
                sessionManager.setToken("");
                sessionManager.setBoolenRemeder(String.valueOf(false));
                sessionManager.setCardNumber("");
                sessionManager.setMonthyear("");
                sessionManager.setCvc("");
                sessionManager.setZipcode("");
                Intent intent = new Intent(TicketSummeryActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }).getOrderSummery(sessionManager.getToken(), order_id);

        btn_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TicketSummeryActivity.this, TicketProfleActivity.class);
                // Sent under "orderId", which is the key TicketProfleActivity reads.
                intent.putExtra("orderId", order_id);
                startActivity(intent);
            }
        });

        btn_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TicketSummeryActivity.this, HomeActivity.class);
                // NEW_TASK with CLEAR_TASK empties the current task, so HomeActivity starts alone
                // and back cannot return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

    }

    private void initUI() {
        txt_stdate = findViewById(R.id.txt_orderSummery_stdate);
        txt_eddate = findViewById(R.id.txt_orderSummery_eddate);
        txt_total = findViewById(R.id.txt_orderSummery_total);

        recycleview = findViewById(R.id.orderSummeryList);
        btn_print = findViewById(R.id.btn_summery_print);
        btn_event = findViewById(R.id.btn_summery_event);
        // The layout manager is set up here, before any adapter exists; the adapter is attached
        // only when the summary arrives.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recycleview.setLayoutManager(linearLayoutManager);
    }

    /**
     * Uses the same centered custom title setup as the other screens, with the order-details title
     * fixed.
     */
    private void centerActionBar() {
        ActionBar mActionBar = getSupportActionBar();
        LayoutInflater mInflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams")
        View mCustomView = mInflater.inflate(R.layout.actiobar_layout, null);
        ActionBar.LayoutParams mLayoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        TextView mTitleTextView = mCustomView.findViewById(R.id.actionbar_textview);
        mTitleTextView.setText(R.string.order_details);
        mActionBar.setCustomView(mCustomView, mLayoutParams);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
    }
}
