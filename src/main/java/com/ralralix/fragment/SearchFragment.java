/*
 * Lists the server's categories and filters them by the text in the search box. onCreateView binds
 * an adapter to categoryList, attaches the text watcher and starts the category request.
 * onCategroySuccess appends the result into that same list, so the adapter sees it after
 * notifyDataSetChanged; the failure callbacks only hide the spinner and then either toast or end
 * the session.
 */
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
import com.ralralix.adapter.CategoryAdapter;
import com.ralralix.helper.SessionManager;
import com.ralralix.model.MainCategoryModel;
import com.ralralix.volleyHelper.CategoryApi;

import java.util.ArrayList;

/**
 * Search tab: every category with its subcategories, with a search box filtering the categories by
 * name.
 */
public class SearchFragment extends Fragment implements CategoryApi.onCategoryListener {

    private RecyclerView recycleview;
    private EditText ed_search;
    private ProgressBar progressBar;
    private CategoryAdapter adapter;
    /**
     * Owned here and shared with the adapter by reference, so it is changed in place and never
     * replaced.
     */
    private ArrayList<MainCategoryModel> categoryList = new ArrayList<>();
    private SessionManager sessionManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        sessionManager = new SessionManager(getActivity());
        initUI(view);

        // The field outlives the view, so it is emptied before a rebuilt view adds a fresh copy of
        // the categories.
        categoryList.clear();
        adapter = new CategoryAdapter(getActivity(), categoryList);
        recycleview.setAdapter(adapter);

        ed_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke passes the full current text to the adapter's filter, not just
                // the changed part.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // isshow false: no "Select Category" placeholder row, that is only for pickers.
        progressBar.setVisibility(View.VISIBLE);
        new CategoryApi(getActivity(), this, false).getCategroy(sessionManager.getToken());
        return view;
    }

    private void initUI(View view) {
        ed_search = view.findViewById(R.id.ed_search_category);
        progressBar = view.findViewById(R.id.pb_search);
        recycleview = view.findViewById(R.id.search_categoryList);
        recycleview.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void onCategroySuccess(ArrayList<MainCategoryModel> maincateoryList) {
        progressBar.setVisibility(View.GONE);
        categoryList.addAll(maincateoryList);
        adapter.notifyDataSetChanged();
        // Text typed before the categories arrived was filtered against an empty list, so the
        // filter runs once more on the new data; with an empty box the full list stays.
        if (ed_search.getText().length() > 0) {
            adapter.getFilter().filter(ed_search.getText());
        }
    }

    @Override
    public void onCategoryFailed(String message) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLogoutServerError() {
        progressBar.setVisibility(View.GONE);
        sessionManager.endSession(getActivity());
    }
}
