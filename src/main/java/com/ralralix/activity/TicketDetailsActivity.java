/*
 * Loads one event's ticket types, lets the user choose quantities, and books them. onCreate shows
 * a zero total and requests the event with the session token. onTicketDetailsSuccess fills the
 * header and attaches a new adapter. Each quantity change replaces the four selection fields
 * through onClickListener, and bookTickets reads them when Book is pressed. Both requests report
 * an unusable session through onLogoutServerError, which ends the session.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralralix.R;
import com.ralralix.adapter.TicketDetailAdapter;
import com.ralralix.helper.DateFormatterHelper;
import com.ralralix.helper.SessionManager;
import com.ralralix.model.TicketDetailsItemModel;
import com.ralralix.volleyHelper.OrderBookApi;
import com.ralralix.volleyHelper.TicketDetailsApi;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Lists the ticket types of the event in the "eventid" extra with a quantity spinner each. The
 * adapter reports the running totals; Book sends them to OrderBookApi and opens the order screen
 * with the booking token.
 */
public class TicketDetailsActivity extends AppCompatActivity implements TicketDetailsApi.onTicketDetailsListener,
        TicketDetailAdapter.onClickSpinnerListener, OrderBookApi.onOrderBookListener {

    private TextView txt_eventName, txt_org, txt_date, txt_location, txt_total;
    private Button btn_book;
    private RecyclerView recycleview;
    private ProgressBar progressBar;
    private SessionManager sessionManager;
    /**
     * Null if the extra is absent. It is passed unchanged to both the details request and the
     * booking request.
     */
    private String eventId;

    // Last values reported by the adapter.
    private float totalPrice = 0;
    private int totalTicket = 0;
    private ArrayList<String> ticketIdList = new ArrayList<>();
    /**
     * Keys are adapter positions and values are quantity strings. Being a TreeMap, it gives the
     * positions in ascending order, so the ids and quantities are sent in list order.
     */
    private TreeMap<Integer, String> ticketQtyMap = new TreeMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_details);
        sessionManager = new SessionManager(this);
        if (getIntent() != null) {
            eventId = getIntent().getStringExtra("eventid");
        }
        initUi();
        // Runs before any data arrives, so the footer starts as "Total: $0.00, 0 tickets".
        showTotal();

        btn_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bookTickets();
            }
        });

        // The spinner is hidden again by each success, failure and logout callback.
        progressBar.setVisibility(View.VISIBLE);
        new TicketDetailsApi(this, this).getTicketDetails(sessionManager.getToken(), eventId);
    }

    private void initUi() {
        txt_eventName = findViewById(R.id.txt_ticketdetails_eventnm);
        txt_org = findViewById(R.id.txt_ticketdetails_org);
        txt_date = findViewById(R.id.txt_ticketdetails_date);
        txt_location = findViewById(R.id.txt_ticketdetails_location);
        txt_total = findViewById(R.id.txt_ticketdetails_total);
        btn_book = findViewById(R.id.btn_ticketdetails_book);
        progressBar = findViewById(R.id.pb_ticketdetails);
        recycleview = findViewById(R.id.ticketdetails_list);
        recycleview.setLayoutManager(new LinearLayoutManager(this));
    }

    private void showTotal() {
        // Locale.US keeps a dot as the decimal separator. For example, 12.5 and 3 give "Total:
        // $12.50, 3 tickets".
        txt_total.setText(String.format(Locale.US, "Total: $%.2f, %d tickets", totalPrice, totalTicket));
    }

    /**
     * The adapter appends a row's id on the row's first bind, and rows are first bound in order, so
     * the ids line up with positions 0..n-1: the id of each position in the quantity map is taken from there.
     */
    private void bookTickets() {
        // A zero count means no spinner is above zero, so no request is sent.
        if (totalTicket == 0) {
            Toast.makeText(this, "Please select a ticket", Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<String> ticketIds = new ArrayList<>();
        ArrayList<String> qtys = new ArrayList<>();
        // For example, the map {0:"2", 2:"1"} with ids [a, b, c] gives ticketIds [a, c] and qtys
        // ["2", "1"].
        for (Integer pos : ticketQtyMap.keySet()) {
            ticketIds.add(ticketIdList.get(pos));
            qtys.add(ticketQtyMap.get(pos));
        }
        progressBar.setVisibility(View.VISIBLE);
        // The count is sent as a decimal string and the price as a two-decimal string, for example
        // 25.0 becomes "25.00".
        new OrderBookApi(this, this).orderBook(sessionManager.getToken(), eventId, String.valueOf(totalTicket),
                String.format(Locale.US, "%.2f", totalPrice), ticketIds, qtys);
    }

    @Override
    public void onTicketDetailsSuccess(String Id, String uniqueId, String eventName, String startDatetime, String endDatetime, String orgizerName, String eventLocation, ArrayList<TicketDetailsItemModel> arrayList) {
        progressBar.setVisibility(View.GONE);
        DateFormatterHelper dateFormatterHelper = new DateFormatterHelper(this);
        txt_eventName.setText(eventName);
        txt_org.setText(orgizerName);
        // Start and end dates go on two lines, each formatted by CommonFormat.
        txt_date.setText("Start: " + dateFormatterHelper.CommonFormat(startDatetime) + "\nEnd: " + dateFormatterHelper.CommonFormat(endDatetime));
        txt_location.setText(eventLocation);
        // Each response gets a new adapter, which reports selection changes back to this activity.
        TicketDetailAdapter adapter = new TicketDetailAdapter(this, arrayList, this);
        recycleview.setAdapter(adapter);
    }

    @Override
    public void onTicketDetailsFailed(String message) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClickListener(Float price, int quantity, ArrayList<String> ticketid, TreeMap<Integer, String> ticketqty) {
        // The adapter's list and map are kept by reference and replace whatever was stored before.
        totalPrice = price;
        totalTicket = quantity;
        ticketIdList = ticketid;
        ticketQtyMap = ticketqty;
        showTotal();
    }

    @Override
    public void onOrderBookSuccess(String token) {
        // The booking token (data.token) is handed on to the order screen.
        progressBar.setVisibility(View.GONE);
        // The static flag on the order screen is set before that screen is started.
        TicketOrderRegisterActivity.isCancel = true;
        Intent intent = new Intent(this, TicketOrderRegisterActivity.class);
        intent.putExtra("token", token);
        startActivity(intent);
    }

    @Override
    public void onOrderBookFailed(String msg) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLogoutServerError() {
        progressBar.setVisibility(View.GONE);
        // Called by both TicketDetailsApi and OrderBookApi, so this ends the session for either
        // request.
        sessionManager.endSession(this);
    }
}
