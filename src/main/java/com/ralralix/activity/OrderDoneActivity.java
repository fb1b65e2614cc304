/*
 * Shows the six string extras for a finished order, with both dates run through
 * DateFormatterHelper.CommonFormat. The button passes the order id on to the summary.
 */
package com.ralralix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralralix.R;
import com.ralralix.helper.DateFormatterHelper;

/**
 * Confirms a completed order with the values OrderPaynowFragment passes as extras. The button
 * opens the order summary and closes this screen.
 */
public class OrderDoneActivity extends AppCompatActivity {
    private TextView txt_eventName, txt_stdate, txt_eddate, txt_orderid, txt_totalticket, txt_mail;
    private Button btn_summery;
    private String stdate, eddate, orderid, totalticket, mail, eventnm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_done);
        // An absent extra stays null; string concatenation then shows the text "null" after its
        // label.
        if (getIntent() != null) {
            stdate = getIntent().getStringExtra("stdate");
            eddate = getIntent().getStringExtra("eddate");
            orderid = getIntent().getStringExtra("orderid");
            totalticket = getIntent().getStringExtra("totalticket");
            mail = getIntent().getStringExtra("mail");
            eventnm = getIntent().getStringExtra("eventnm");
        }
        initUi();

        DateFormatterHelper dateFormatterHelper = new DateFormatterHelper(this);
        txt_eventName.setText(eventnm);
        // The label is prefixed here, so CommonFormat gets only the raw date string.
        txt_stdate.setText("Start: " + dateFormatterHelper.CommonFormat(stdate));
        txt_eddate.setText("End: " + dateFormatterHelper.CommonFormat(eddate));
        txt_orderid.setText("Order ID: " + orderid);
        txt_totalticket.setText("Tickets: " + totalticket);
        txt_mail.setText(mail);

        btn_summery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TicketSummeryActivity reads the all-lowercase key "orderid".
                Intent intent = new Intent(OrderDoneActivity.this, TicketSummeryActivity.class);
                intent.putExtra("orderid", orderid);
                startActivity(intent);
                // Closing here means Back from the summary skips this confirmation.
                finish();
            }
        });
    }

    private void initUi() {
        txt_eventName = findViewById(R.id.txt_done_eventnm);
        txt_stdate = findViewById(R.id.txt_done_stdate);
        txt_eddate = findViewById(R.id.txt_done_eddate);
        txt_orderid = findViewById(R.id.txt_done_orderid);
        txt_totalticket = findViewById(R.id.txt_done_totalticket);
        txt_mail = findViewById(R.id.txt_done_mail);
        btn_summery = findViewById(R.id.btn_done_summery);
    }
}
