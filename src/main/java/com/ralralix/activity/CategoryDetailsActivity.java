/*
 * Lists one category's events in a RecyclerView, filled by one of four list helpers chosen by
 * period. loadChoice resets the shared list, adapter and scroll listener, then asks the helper for
 * the current choice for its first page. The scroll listener calls loadNextPage, which asks that
 * same helper for its next page. Every success or failure callback goes through onPage or onFailed
 * tagged with its period, so answers for a period no longer shown are dropped. The search box
 * filters whichever adapter is current.
 */
package com.ralralix.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralralix.R;
import com.ralralix.adapter.AllEventAdapter;
import com.ralralix.helper.EndlessRecyclerViewScrollListener;
import com.ralralix.helper.SessionManager;
import com.ralralix.model.CategroyAllEventModel;
import com.ralralix.volleyHelper.CategoryThisWeekApi;
import com.ralralix.volleyHelper.CategoryTodayApi;
import com.ralralix.volleyHelper.CategoryTomorrowApi;
import com.ralralix.volleyHelper.CategroyAllEventApi;

import java.util.ArrayList;

/**
 * Events of one category (extras "eventid", the Integer category id, and "subtitle", its name).
 * A choice of All / Today / Tomorrow / This week picks the list helper; each choice starts a new
 * list, and later pages are appended on scroll.
 */
public class CategoryDetailsActivity extends AppCompatActivity implements View.OnClickListener,
        CategroyAllEventApi.onCategroyAllListener, CategoryTodayApi.onTodayListener,
        CategoryTomorrowApi.onTomorrowListener, CategoryThisWeekApi.onThisWeekListener {

    /**
     * These values tag both the period being shown and the origin of each callback; onPage and
     * onFailed compare the two.
     */
    private static final int ALL = 0, TODAY = 1, TOMORROW = 2, THIS_WEEK = 3;

    private TextView txt_all, txt_today, txt_tomorrow, txt_thisweek, txt_empty;
    private EditText ed_search;
    private RecyclerView recycleview;
    private ProgressBar progressBar;
    private LinearLayoutManager manager;
    private AllEventAdapter adapter;
    /**
     * One list object for the activity's life: loadChoice clears it and hands it to each new
     * adapter, and onPage appends to it, so the adapter always shows the list being filled.
     */
    private ArrayList<CategroyAllEventModel> mainArraylist = new ArrayList<>();
    private SessionManager sessionManager;

    private CategroyAllEventApi allEventApi;
    private CategoryTodayApi todayApi;
    private CategoryTomorrowApi tomorrowApi;
    private CategoryThisWeekApi thisWeekApi;

    /**
     * From the int extra "eventid", 0 when absent; sent with every first-page and next-page
     * request.
     */
    private int categoryId;
    /**
     * Only ever set to one of the four period values, by loadChoice.
     */
    private int choice = ALL;
    /**
     * The helpers' next-page cursors are only set by a first-page success, so paging waits for
     * it.
     */
    private boolean isLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_details);
        sessionManager = new SessionManager(this);
        if (getIntent() != null) {
            categoryId = getIntent().getIntExtra("eventid", 0);
            String subtitle = getIntent().getStringExtra("subtitle");
            if (subtitle != null) {
                setTitle(subtitle);
            }
        }
        // The views must exist before the helpers start reporting and before listeners are
        // attached.
        initUi();

        // Each helper is created once and reused, so switching back to a period runs a new first
        // page on the same instance.
        allEventApi = new CategroyAllEventApi(this, this);
        todayApi = new CategoryTodayApi(this, this);
        tomorrowApi = new CategoryTomorrowApi(this, this);
        thisWeekApi = new CategoryThisWeekApi(this, this);

        txt_all.setOnClickListener(this);
        txt_today.setOnClickListener(this);
        txt_tomorrow.setOnClickListener(this);
        txt_thisweek.setOnClickListener(this);

        ed_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the adapter field at each keystroke, so the text filters whichever adapter
                // loadChoice set last.
                adapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The first list on open is always the All period.
        loadChoice(ALL);
    }

    /**
     * Coming back (from an event's details, where its like may have changed) reloads the period
     * shown.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the current choice from its first page, dropping the rows already shown.
        loadChoice(choice);
    }

    private void initUi() {
        txt_all = findViewById(R.id.txt_category_all);
        txt_today = findViewById(R.id.txt_category_today);
        txt_tomorrow = findViewById(R.id.txt_category_tomorrow);
        txt_thisweek = findViewById(R.id.txt_category_thisweek);
        txt_empty = findViewById(R.id.txt_category_empty);
        ed_search = findViewById(R.id.ed_category_search);
        progressBar = findViewById(R.id.pb_categorydetails);
        recycleview = findViewById(R.id.category_eventlist);
        // Kept as a field because each new EndlessRecyclerViewScrollListener is built on it.
        manager = new LinearLayoutManager(this);
        recycleview.setLayoutManager(manager);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_category_all:
                loadChoice(ALL);
                break;
            case R.id.txt_category_today:
                loadChoice(TODAY);
                break;
            case R.id.txt_category_tomorrow:
                loadChoice(TOMORROW);
                break;
            case R.id.txt_category_thisweek:
                loadChoice(THIS_WEEK);
                break;
        }
    }

    /**
     * Starts a new list for the choice: a fresh adapter and scroll listener over the cleared list,
     * then the first page.
     */
    private void loadChoice(int newChoice) {
        // Set before anything else, so from here on any late answer for the previous period fails
        // the origin check in onPage or onFailed.
        choice = newChoice;
        // Blocks loadNextPage until this choice's first page arrives.
        isLoaded = false;
        mainArraylist.clear();
        // A new adapter over the cleared list; any search text is applied to it again in onPage
        // once rows arrive.
        adapter = new AllEventAdapter(this, mainArraylist);
        recycleview.setAdapter(adapter);
        // Removes the previous choice's listener. Without this, listeners would stack up and one
        // scroll would request several pages.
        recycleview.clearOnScrollListeners();
        recycleview.addOnScrollListener(new EndlessRecyclerViewScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (isLoaded) {
                    loadNextPage();
                }
            }
        });

        // The selected period's label turns black and the other three grey.
        txt_all.setTextColor(Color.parseColor(choice == ALL ? "#000000" : "#9e9e9e"));
        txt_today.setTextColor(Color.parseColor(choice == TODAY ? "#000000" : "#9e9e9e"));
        txt_tomorrow.setTextColor(Color.parseColor(choice == TOMORROW ? "#000000" : "#9e9e9e"));
        txt_thisweek.setTextColor(Color.parseColor(choice == THIS_WEEK ? "#000000" : "#9e9e9e"));
        // The empty hint stays hidden until the answer decides whether the list is empty.
        txt_empty.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // The token is read from the session for each request, not cached.
        String token = sessionManager.getToken();
        switch (choice) {
            case ALL:
                allEventApi.getAllEvent(token, categoryId);
                break;
            case TODAY:
                todayApi.getTodayEvent(token, categoryId);
                break;
            case TOMORROW:
                tomorrowApi.getTomorrowEvent(token, categoryId);
                break;
            case THIS_WEEK:
                thisWeekApi.getThisWeekEvent(token, categoryId);
                break;
        }
    }

    /**
     * The page and item counts from the scroll listener are not passed on; each helper asks for
     * its own next page.
     */
    private void loadNextPage() {
        String token = sessionManager.getToken();
        switch (choice) {
            case ALL:
                allEventApi.getNextPageGetwithoath(token, categoryId);
                break;
            case TODAY:
                todayApi.getNextPageGetwithoath(token, categoryId);
                break;
            case TOMORROW:
                tomorrowApi.getNextPageGetwithoath(token, categoryId);
                break;
            case THIS_WEEK:
                thisWeekApi.getNextPageGetwithoath(token, categoryId);
                break;
        }
    }

    /**
     * Appends a page. AllEventAdapter takes each row's like flag from its model when it binds it.
     */
    private void onPage(int from, ArrayList<CategroyAllEventModel> list) {
        // A late answer for a choice the user has left is dropped.
        if (from != choice) {
            return;
        }
        // Hides the spinner for first pages and later pages alike.
        progressBar.setVisibility(View.GONE);
        // Any page of the current choice allows paging from now on; a failed first page leaves it
        // false, so scrolling asks for nothing until loadChoice runs again.
        isLoaded = true;
        mainArraylist.addAll(list);
        adapter.notifyDataSetChanged();
        // Filters again so newly added rows follow the search text; with an empty box the rows
        // stay unfiltered.
        if (ed_search.getText().length() > 0) {
            adapter.getFilter().filter(ed_search.getText().toString());
        }
        // Checked after appending. For example, an empty first page leaves the size at 0 and shows
        // the hint, while an empty later page leaves earlier rows and hides it.
        txt_empty.setVisibility(mainArraylist.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private void onFailed(int from, String message) {
        // The same origin check as onPage drops failures from a period the user has left.
        if (from != choice) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        // Null or empty messages give no toast.
        if (message != null && !message.equalsIgnoreCase("")) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
        // A failed later page keeps the rows already listed, so the hint appears only when nothing
        // is shown.
        if (mainArraylist.size() == 0) {
            txt_empty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCategroyAllSuccess(ArrayList<CategroyAllEventModel> all) {
        onPage(ALL, all);
    }

    @Override
    public void onCategroyAllFailed(String failed) {
        onFailed(ALL, failed);
    }

    /**
     * Each helper's server failure is handled the same way as its ordinary failure.
     */
    @Override
    public void onCategroyAllServerFailed(String failed) {
        onFailed(ALL, failed);
    }

    @Override
    public void onTodaySuccess(ArrayList<CategroyAllEventModel> todayList) {
        onPage(TODAY, todayList);
    }

    @Override
    public void onTodayFailed(String failed) {
        onFailed(TODAY, failed);
    }

    @Override
    public void onTodayServerFailed(String failed) {
        onFailed(TODAY, failed);
    }

    @Override
    public void onTomorrowSuccess(ArrayList<CategroyAllEventModel> tomorrow) {
        onPage(TOMORROW, tomorrow);
    }

    @Override
    public void onTomorrowFailed(String failed) {
        onFailed(TOMORROW, failed);
    }

    @Override
    public void onTomorrowServerFailed(String failed) {
        onFailed(TOMORROW, failed);
    }

    @Override
    public void onThisWeekuccess(ArrayList<CategroyAllEventModel> allEventModelArrayList) {
        onPage(THIS_WEEK, allEventModelArrayList);
    }

    @Override
    public void onThisWeekFailed(String message) {
        onFailed(THIS_WEEK, message);
    }

    @Override
    public void onThisWeekServerFailed(String responce) {
        onFailed(THIS_WEEK, responce);
    }

    @Override
    public void onLogoutServerError() {
        // Carries no period tag, so the session ends whichever helper reports it.
        progressBar.setVisibility(View.GONE);
        sessionManager.endSession(this);
    }
}
