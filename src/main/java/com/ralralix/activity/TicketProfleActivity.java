/*
 * Shows one swipeable page per ticket in an order. onCreate reads orderId from the intent and asks
 * OrderTicketDetailsApi for that order's tickets, with a progress bar shown meanwhile. On success
 * each OrderTicketDetailModel is turned into an argument bundle for its own TicketFragment inside
 * a new TicketViewAdapter, which is then set on the ViewPager. A failure only toasts, leaving the
 * pager empty. The close icon goes through onBackPressed, and a server logout clears saved session
 * and card data and restarts at login.
 */
package com.ralralix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.ralralix.R;
import com.ralralix.fragment.TicketFragment;
import com.ralralix.fragmentAdapter.TicketViewAdapter;
import com.ralralix.helper.SessionManager;
import com.ralralix.model.OrderTicketDetailModel;
import com.ralralix.volleyHelper.OrderTicketDetailsApi;

import java.util.ArrayList;

public class TicketProfleActivity extends AppCompatActivity implements OrderTicketDetailsApi.onOrderTicketDetailsListener, View.OnClickListener {

    private SessionManager sessionManager;
    private String orderId;
    private ViewPager mViewPager;
    private TicketViewAdapter viewPagerAdapter;
    private ProgressBar progressBar;
    private ImageView iv_profile_close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_profle);

        sessionManager = new SessionManager(this);
        if (getIntent() != null) {
            // The key is "orderId" with a capital I. If the extra is missing, null is sent to the
            // api as is.
            orderId = getIntent().getStringExtra("orderId");
        }
        initUI();

        new OrderTicketDetailsApi(this, this).orderTicketDetails(sessionManager.getToken(), orderId);
        progressBar.setVisibility(View.VISIBLE);
        iv_profile_close.setOnClickListener(this);
    }

    private void initUI() {
        mViewPager = findViewById(R.id.ticket_viewpager);
        progressBar = findViewById(R.id.pb_ticketProfile);
        iv_profile_close = findViewById(R.id.iv_ticketprofile_close);
    }

    @Override
    public void onOrderTicketDetailSuccess(final ArrayList<OrderTicketDetailModel> orderTicketDetailModelArrayList) {
        progressBar.setVisibility(View.GONE);

        // The pager is built through runOnUiThread, which runs it at once when already on the UI
        // thread and queues it otherwise. The progress bar is hidden before that, outside the
        // Runnable.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setAdapter(orderTicketDetailModelArrayList);
            }
        });

    }


    @Override
    public void onOrderTicketDetailFailed(String message) {
        progressBar.setVisibility(View.GONE);
        // The screen stays open with no adapter on the pager, so the user can only close it.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLogoutServerError() {
        // Before going to login, this clears the token, the remember flag and the saved card
        // number, expiry, CVC and zip code, and the flags drop the current task.
        sessionManager.setToken("");
        sessionManager.setBoolenRemeder(String.valueOf(false));
        sessionManager.setCardNumber("");
        sessionManager.setMonthyear("");
        sessionManager.setCvc("");
        sessionManager.setZipcode("");
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only the close icon registers this listener; it behaves like a back press.
        if (v.getId() == R.id.iv_ticketprofile_close) {
            onBackPressed();
        }
    }


    /**
     * Builds a fresh adapter on every call. Each page's bundle gets its zero-based position and
     * the list size, so the third of five tickets gets pos 2 and total 5.
     */
    private void setAdapter(final ArrayList<OrderTicketDetailModel> orderTicketDetailModelArrayList) {
        viewPagerAdapter = new TicketViewAdapter(getSupportFragmentManager());
        for (int i = 0; i < orderTicketDetailModelArrayList.size(); i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("pos", i);
            bundle.putInt("total", orderTicketDetailModelArrayList.size());
            bundle.putString("qrimage", orderTicketDetailModelArrayList.get(i).getOt_qr_image());
            // Joins first and last name with one space. A null part is rendered as the text "null"
            // by Java string concatenation.
            bundle.putString("firstName", orderTicketDetailModelArrayList.get(i).getOt_fName() + " " + orderTicketDetailModelArrayList.get(i).getOt_lName());
            bundle.putString("qrcode", orderTicketDetailModelArrayList.get(i).getOt_qr_code());
            bundle.putString("ticketTitle", orderTicketDetailModelArrayList.get(i).getTicket_title());
            bundle.putString("eventName", orderTicketDetailModelArrayList.get(i).getEvent_Name());
            bundle.putString("start_dttime", orderTicketDetailModelArrayList.get(i).getStat_dttime());
            bundle.putString("end_dttime", orderTicketDetailModelArrayList.get(i).getEnd_dttime());
            bundle.putString("location", orderTicketDetailModelArrayList.get(i).getEvent_location());
            bundle.putString("order_id", orderTicketDetailModelArrayList.get(i).getOrder_id());
            bundle.putString("ticket_des", orderTicketDetailModelArrayList.get(i).getTicket_des());
            bundle.putString("event_des", orderTicketDetailModelArrayList.get(i).getEvent_des());
            bundle.putString("event_org", orderTicketDetailModelArrayList.get(i).getEvent_org());
            bundle.putString("eventid", orderTicketDetailModelArrayList.get(i).getEventid());
            TicketFragment ticketFragment = new TicketFragment();
            viewPagerAdapter.addFragment(ticketFragment, bundle);
        }

        // An empty ticket list gives an adapter with no pages, so the pager shows nothing.
        mViewPager.setAdapter(viewPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The pager always opens on the first ticket after a load.
        mViewPager.setCurrentItem(0);
    }
}
