package com.ralralix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralralix.R;
import com.ralralix.activity.HomeActivity;
import com.ralralix.adapter.LikeEventAdapter;
import com.ralralix.helper.EndlessRecyclerViewScrollListener;
import com.ralralix.helper.SessionManager;
import com.ralralix.model.LikeModel;
import com.ralralix.volleyHelper.EventAllLikeApi;

import java.util.ArrayList;

/**
 * Likes tab: the liked events, paged on scroll. An empty list shows a text and a button back to
 * the home tab.
 */
public class LikeFragment extends Fragment implements EventAllLikeApi.onAllLikeListener, HomeActivity.onUpdateLike {

    private RecyclerView recycleview;
    private ProgressBar progressBar;
    private LinearLayout ly_empty;
    private Button btn_empty;
    private LinearLayoutManager manager;
    private LikeEventAdapter adapter;
    private ArrayList<LikeModel> likeList = new ArrayList<>();
    private EventAllLikeApi eventAllLikeApi;
    private SessionManager sessionManager;
    /**
     * The token the shown list was loaded with. The pager builds this page next to the search tab
     * even for guests, so a login made later is noticed in onResume and loads the list then.
     */
    private String loadedToken;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_like, container, false);
        sessionManager = new SessionManager(getActivity());
        initUI(view);

        likeList.clear();
        adapter = new LikeEventAdapter(getActivity(), likeList);
        // The adapter removes a row itself when it is unliked and then calls
        // notifyItemRemoved, so the empty state is checked here.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (likeList.size() == 0) {
                    ly_empty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }
        });
        recycleview.setAdapter(adapter);
        eventAllLikeApi = new EventAllLikeApi(getActivity(), this);

        btn_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).backlike();
            }
        });

        // A rebuilt view loads again in onResume.
        loadedToken = null;
        return view;
    }

    private void initUI(View view) {
        progressBar = view.findViewById(R.id.pb_like);
        ly_empty = view.findViewById(R.id.ly_like_empty);
        btn_empty = view.findViewById(R.id.btn_like_explore);
        recycleview = view.findViewById(R.id.like_eventList);
        manager = new LinearLayoutManager(getActivity());
        recycleview.setLayoutManager(manager);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!sessionManager.getToken().equals(loadedToken)) {
            loadLikes();
        }
    }

    /**
     * Empties the list and requests the first page again with a fresh scroll listener. Logged out,
     * nothing is requested.
     */
    private void loadLikes() {
        loadedToken = sessionManager.getToken();
        likeList.clear();
        adapter.notifyDataSetChanged();
        ly_empty.setVisibility(View.GONE);
        recycleview.clearOnScrollListeners();
        if (loadedToken.equalsIgnoreCase("")) {
            return;
        }
        recycleview.addOnScrollListener(new EndlessRecyclerViewScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                eventAllLikeApi.nextCont(sessionManager.getToken());
            }
        });
        progressBar.setVisibility(View.VISIBLE);
        eventAllLikeApi.GetLikeList(loadedToken);
    }

    @Override
    public void onUpdate() {
        // A page without a view loads when its view is built again.
        if (getView() == null) {
            return;
        }
        loadLikes();
    }

    @Override
    public void onAllLikeEventSuccess(ArrayList<LikeModel> arrayList) {
        progressBar.setVisibility(View.GONE);
        int start = likeList.size();
        likeList.addAll(arrayList);
        adapter.notifyItemRangeInserted(start, arrayList.size());
        if (likeList.size() == 0) {
            ly_empty.setVisibility(View.VISIBLE);
        } else {
            ly_empty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAllLikeEventFailed(String message) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLogoutServerError() {
        progressBar.setVisibility(View.GONE);
        sessionManager.endSession(getActivity());
    }
}
