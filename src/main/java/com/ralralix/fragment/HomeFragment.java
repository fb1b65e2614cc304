package com.ralralix.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralralix.R;
import com.ralralix.activity.HomeActivity;
import com.ralralix.adapter.HomeAdapter;
import com.ralralix.helper.EndlessRecyclerViewScrollListener;
import com.ralralix.helper.SessionManager;
import com.ralralix.model.HomeItem;
import com.ralralix.volleyHelper.HomeEventListApi;

import java.util.ArrayList;

/**
 * Home tab: the event feed, paged on scroll, with a search box filtering it by event name.
 * Guests load it with an empty token.
 */
public class HomeFragment extends Fragment implements HomeEventListApi.onHomeEventListener, HomeActivity.onUpdateHomepage {

    private RecyclerView recycleview;
    private EditText ed_search;
    private ProgressBar progressBar;
    private LinearLayoutManager manager;
    private HomeAdapter adapter;
    // The adapter filters over this list, so later pages are appended to the same instance.
    private ArrayList<HomeItem> mainArraylist;
    private HomeEventListApi homeEventListApi;
    private SessionManager sessionManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        sessionManager = new SessionManager(getActivity());
        initUI(view);

        homeEventListApi = new HomeEventListApi(getActivity(), this);

        ed_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        loadEvents();
        return view;
    }

    private void initUI(View view) {
        ed_search = view.findViewById(R.id.ed_home_search);
        progressBar = view.findViewById(R.id.pb_home);
        recycleview = view.findViewById(R.id.home_eventList);
        manager = new LinearLayoutManager(getActivity());
        recycleview.setLayoutManager(manager);
    }

    /**
     * Starts over from the first page with a new list, adapter and scroll listener.
     */
    private void loadEvents() {
        mainArraylist = new ArrayList<>();
        adapter = new HomeAdapter(getActivity(), mainArraylist);
        recycleview.setAdapter(adapter);
        recycleview.clearOnScrollListeners();
        recycleview.addOnScrollListener(new EndlessRecyclerViewScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                homeEventListApi.nextCont(sessionManager.getToken());
            }
        });
        progressBar.setVisibility(View.VISIBLE);
        homeEventListApi.getHomeEvent(sessionManager.getToken());
    }

    @Override
    public void onUpdate() {
        // Called by HomeActivity after a like or a login. A page without a view reloads when its
        // view is built again.
        if (getView() == null) {
            return;
        }
        loadEvents();
    }

    @Override
    public void onHomeEventSuccess(ArrayList<HomeItem> list) {
        progressBar.setVisibility(View.GONE);
        mainArraylist.addAll(list);
        adapter.notifyDataSetChanged();
        // With a query typed, the adapter shows a filtered copy: filter again so new rows appear.
        if (ed_search.getText().length() > 0) {
            adapter.getFilter().filter(ed_search.getText());
        }
    }

    @Override
    public void onHomeEventFailed(String msg) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLogoutServerError() {
        // HomeEventListApi calls this when an HTML page comes in place of the list.
        progressBar.setVisibility(View.GONE);
    }
}
