/*
 * Shows the signed-in user's profile from the stored session and a list of past orders fetched
 * from the server, and routes the profile buttons. onCreateView fills the header from
 * SessionManager, wires the four buttons to one onClick and starts the past-orders request. The
 * OrderPastApi and LogoutApi callbacks then hide the shared spinner and either fill the list, show
 * an alert or end the session. HomeActivity calls onUpdate to refresh the header after an edit.
 */
package com.ralralix.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralralix.R;
import com.ralralix.activity.EditProfileActivity;
import com.ralralix.activity.HomeActivity;
import com.ralralix.activity.SettingActivity;
import com.ralralix.activity.UpcomingActivity;
import com.ralralix.adapter.TicketEventAdapter;
import com.ralralix.helper.Robot;
import com.ralralix.helper.SessionManager;
import com.ralralix.model.OrderTicketModel;
import com.ralralix.volleyHelper.LogoutApi;
import com.ralralix.volleyHelper.OrderPastApi;

import java.util.ArrayList;

/**
 * Profile tab: the user's name, email and picture from the session, the past orders, and links to
 * upcoming events, profile editing, settings and logout.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener, OrderPastApi.onOrderPastListener, LogoutApi.onLogoutListener, HomeActivity.onProfileUpdate {

    /**
     * The four button fields are TextViews, so any clickable view in the layout works with the
     * shared onClick, which tells them apart by id.
     */
    private TextView txt_name, txt_email, btn_upcoming, btn_editProfile, btn_setting, btn_logout;
    private ImageView iv_profile;
    private RecyclerView recycleview;
    private ProgressBar progressBar;
    private SessionManager sessionManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        sessionManager = new SessionManager(getActivity());
        initUI(view);
        // The header is filled from the session before the request starts, so it shows even when
        // the orders call fails.
        setProfile();

        btn_upcoming.setOnClickListener(this);
        btn_editProfile.setOnClickListener(this);
        btn_setting.setOnClickListener(this);
        btn_logout.setOnClickListener(this);

        // An empty past-orders list simply shows no rows.
        progressBar.setVisibility(View.VISIBLE);
        // The order request runs again each time the view is built, and its callbacks act on this
        // view's spinner and list.
        new OrderPastApi(getActivity(), this).orderPast(sessionManager.getToken());
        return view;
    }

    private void initUI(View view) {
        iv_profile = view.findViewById(R.id.iv_profile_pic);
        txt_name = view.findViewById(R.id.txt_profile_name);
        txt_email = view.findViewById(R.id.txt_profile_email);
        btn_upcoming = view.findViewById(R.id.btn_profile_upcoming);
        btn_editProfile = view.findViewById(R.id.btn_profile_edit);
        btn_setting = view.findViewById(R.id.btn_profile_setting);
        btn_logout = view.findViewById(R.id.btn_profile_logout);
        progressBar = view.findViewById(R.id.pb_profile);
        recycleview = view.findViewById(R.id.profile_pastList);
        recycleview.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Shows the name, email and picture stored in the session.
     */
    private void setProfile() {
        // Both names are joined with one space, so an empty session shows " " rather than nothing,
        // and "Ann" with "Lee" gives "Ann Lee".
        txt_name.setText(sessionManager.getFirstName() + " " + sessionManager.getLastName());
        txt_email.setText(sessionManager.getemail());
        // The placeholder shows while the picture loads, and circleCrop crops the loaded image to
        // a circle.
        Glide.with(getActivity()).load(sessionManager.getProfilePic())
                .apply(new RequestOptions().placeholder(R.drawable.profile).circleCrop())
                .into(iv_profile);
    }

    @Override
    public void onUpdate() {
        // Called by HomeActivity after the profile was edited. A page without a view reads the
        // session when its view is built again.
        if (getView() == null) {
            return;
        }
        setProfile();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_profile_upcoming:
                startActivity(new Intent(getActivity(), UpcomingActivity.class));
                break;
            case R.id.btn_profile_edit:
                startActivity(new Intent(getActivity(), EditProfileActivity.class));
                break;
            case R.id.btn_profile_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.btn_profile_logout:
                // The spinner stays up until one of the three logout callbacks hides it.
                progressBar.setVisibility(View.VISIBLE);
                new LogoutApi(getActivity(), this).logout(sessionManager.getToken());
                break;
        }
    }

    @Override
    public void onOrderPastSuccess(ArrayList<OrderTicketModel> orderTicketModelArrayList) {
        progressBar.setVisibility(View.GONE);
        // A new adapter is set on every success and replaces any earlier list; an empty list gives
        // an empty view.
        recycleview.setAdapter(new TicketEventAdapter(getActivity(), orderTicketModelArrayList));
    }

    @Override
    public void onOrderPastFailed(String msg) {
        // As on the upcoming list, a failure only hides the spinner.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLogoutrSuccess(Context context, String msg) {
        progressBar.setVisibility(View.GONE);
        // The session is cleared before HomeActivity is told, so whatever it opens next already
        // finds no token.
        sessionManager.clearSession();
        ((HomeActivity) getActivity()).logout();
    }

    @Override
    public void onLogoutFailed(String msg) {
        // The session is kept; only an alert is shown.
        progressBar.setVisibility(View.GONE);
        new Robot(getActivity()).showAlert("Logout Error", msg, "ok");
    }

    @Override
    public void onLogoutServerError() {
        progressBar.setVisibility(View.GONE);
        // Unlike a plain logout failure, a server error clears the session and sends the user to
        // login in a new task.
        sessionManager.endSession(getActivity());
    }
}
