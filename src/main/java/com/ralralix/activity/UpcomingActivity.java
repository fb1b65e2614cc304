/*
 * Lists upcoming events page by page. onCreate binds an adapter to the empty mainArraylist, asks
 * UpcomingEventApi for the first page, and attaches an EndlessRecyclerViewScrollListener. That
 * listener's onLoadMore asks the same api instance for the next page. Each success appends its
 * items to mainArraylist, notifies only the inserted range, and toggles a "no upcoming" text on
 * whether the whole list is empty. Failures only hide the progress bar, and a server logout clears
 * saved session and card data and returns to login.
 */
package com.ralralix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralralix.R;
import com.ralralix.adapter.UpcmoingEventAdapter;
import com.ralralix.fontHelper.FontTextView;
import com.ralralix.helper.EndlessRecyclerViewScrollListener;
import com.ralralix.helper.SessionManager;
import com.ralralix.model.UpcomingModel;
import com.ralralix.volleyHelper.UpcomingEventApi;

import java.util.ArrayList;

public class UpcomingActivity extends AppCompatActivity implements UpcomingEventApi.onUpcomingListener {

    private RecyclerView recycleview;
    private ProgressBar progressBar;
    private FontTextView txt_noupcoming;
    private UpcmoingEventAdapter adapter;
    /**
     * The adapter holds this same list object. It is only ever appended to, so range notifications
     * are enough to keep the adapter in step with it.
     */
    private ArrayList<UpcomingModel> mainArraylist = new ArrayList<>();
    private SessionManager sessionManager;
    /**
     * Kept in a field so that later scroll-triggered requests go through the same instance as the
     * first one.
     */
    private UpcomingEventApi eventApi;
    private LinearLayoutManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upcoming);

        sessionManager = new SessionManager(this);
        centerActionBar();
        initUi();
        mainArraylist.clear();
        adapter = new UpcmoingEventAdapter(this, mainArraylist);
        recycleview.setAdapter(adapter);

        eventApi = new UpcomingEventApi(this, this);
        eventApi.getUpcomingEvent(sessionManager.getToken());
        progressBar.setVisibility(View.VISIBLE);

        // Needs manager from initUi, which runs earlier in onCreate. It must be the layout manager
        // set on this RecyclerView for the scroll listener to judge the end of the list.
        recycleview.addOnScrollListener(new EndlessRecyclerViewScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The page and count arguments are not passed on; only the token is sent, so
                // choosing the next page is left to eventApi.
                eventApi.getNextPageGetwithoath(sessionManager.getToken());
            }
        });

    }

    private void centerActionBar() {
        ActionBar mActionBar = getSupportActionBar();
        LayoutInflater mInflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams")
        View mCustomView = mInflater.inflate(R.layout.actiobar_layout, null);
        ActionBar.LayoutParams mLayoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        TextView mTitleTextView = mCustomView.findViewById(R.id.actionbar_textview);
        mTitleTextView.setText(R.string.upcoming_events);
        mActionBar.setCustomView(mCustomView, mLayoutParams);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
    }

    private void initUi() {
        progressBar = findViewById(R.id.pb_upcoming);
        txt_noupcoming = findViewById(R.id.txt_noupcoming);
        recycleview = findViewById(R.id.event_upcomingist);
        manager = new LinearLayoutManager(this);
        recycleview.setLayoutManager(manager);
    }

    @Override
    public void onUpcomingEventSuccess(ArrayList<UpcomingModel> upcomingModelArrayList) {
        progressBar.setVisibility(View.GONE);
        mainArraylist.addAll(upcomingModelArrayList);
        // The start index is the new size minus the added count. For example, 10 existing items
        // plus 5 new gives an inserted range starting at 10 with 5 items, and an empty page
        // notifies a range of 0 items.
        adapter.notifyItemRangeInserted(mainArraylist.size() - upcomingModelArrayList.size(), upcomingModelArrayList.size());
        // Checks the whole list, not the latest page. An empty later page after earlier results
        // keeps the text hidden.
        if (mainArraylist.size() == 0) {
            txt_noupcoming.setVisibility(View.VISIBLE);
        } else {
            txt_noupcoming.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUpcomingEventFailed(String message) {
        // No message is shown, and items already in the list stay visible.
        progressBar.setVisibility(View.GONE);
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
}
