/*
 * Shows the ticket registration step of an order: the event header, a per-ticket attendee list, a
 * ticket summary dialog and sign-out. Its arguments carry the event, order and user ids, dates,
 * totals, parallel per-ticket string lists, and finallist of RegOrderModel entries. Every attendee
 * row is prefilled with the signed-in user's name and email from SessionManager, and
 * TicketInfoAdapter is told whether the order is paid. The adapter calls back into onpaynow, which
 * stores the order through OrderStoreApi and then asks the host TicketOrderRegisterActivity to
 * change fragments, or into oncancel, which asks the host to cancel. A logout or a server logout
 * error clears the stored session and card fields and restarts at LoginActivity.
 */
package com.ralralix.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralralix.R;
import com.ralralix.activity.LoginActivity;
import com.ralralix.activity.TicketOrderRegisterActivity;
import com.ralralix.adapter.TicketInfoAdapter;
import com.ralralix.dialog.TicketViewDialog;
import com.ralralix.helper.DateFormatterHelper;
import com.ralralix.helper.Robot;
import com.ralralix.helper.SessionManager;
import com.ralralix.model.RegOrderModel;
import com.ralralix.volleyHelper.LogoutApi;
import com.ralralix.volleyHelper.OrderStoreApi;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the adapter's pay and cancel callback and as the click listener for txt_regView.
 */
public class OrderRegisterFragment extends Fragment implements TicketInfoAdapter.onpaynowListener,View.OnClickListener {

    private TextView txt_eventName, txt_org, txt_time, txt_totalTicket, txt_regView,txt_userName,btn_signout;
    private RecyclerView recycleview;
    // define string
    private String eventname, eventId, userId, orderid, orgname, startdate, enddate, totalprice, totalticket;
    /**
     * Holds one RegOrderModel per ticket from the arguments, plus two blank entries that
     * onCreateView appends before handing the list to the adapter.
     */
    private ArrayList<RegOrderModel> finallist;
    // arraylist
    private ArrayList<String> orderTitlelist, orderIdlist, orderQtylist, orderFeelist, orderPricelist;
    /**
     * Kept as a field because the sign-out and order-store callbacks run later and read or clear
     * it.
     */
    private SessionManager sessionManager;
    private ProgressBar progressBar;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_register, container, false);
        // init ui
        initUI(view);
        // Without arguments, finallist and totalprice stay null while the code below uses them, so
        // the host must always supply them.
        if (getArguments() != null) {
            eventname = getArguments().getString("eventName");
            eventId = getArguments().getString("eventid");
            userId = getArguments().getString("userid");
            orderid = getArguments().getString("orderid");
            eventname = getArguments().getString("eventName");
            orgname = getArguments().getString("orgName");
            startdate = getArguments().getString("start_dttime");
            enddate = getArguments().getString("end_dttime");
            totalticket = getArguments().getString("totalticket");
            totalprice = getArguments().getString("totalprice");

            enddate = getArguments().getString("end_dttime");
            orderTitlelist = getArguments().getStringArrayList("ordertitleList");
            orderIdlist = getArguments().getStringArrayList("orderidList");
            orderQtylist = getArguments().getStringArrayList("orderqtyList");
            orderFeelist = getArguments().getStringArrayList("orderfeeList");
            orderPricelist = getArguments().getStringArrayList("orderpriceList");
            // The list the Bundle returns is modified below, because two blank entries are
            // appended to it.
            finallist = (ArrayList<RegOrderModel>) getArguments().getSerializable("finallist");
        }
        // date formater
        DateFormatterHelper dateFormatterHelper = new DateFormatterHelper(getActivity());
// session manager
        sessionManager = new SessionManager(getActivity());
// set view
        txt_eventName.setText(eventname);
        txt_org.setText(" " + orgname);
        // Produces start, " to", a line break, then end, each passed through
        // DateFormatterHelper.CommonFormat.
        txt_time.setText(dateFormatterHelper.CommonFormat(startdate) + " to" + '\n' + dateFormatterHelper.CommonFormat(enddate));
        txt_totalTicket.setText(getResources().getString(R.string.total) + " : " + totalticket + " " + getResources().getString(R.string.tickets));
        txt_userName.setText("Hi , "+sessionManager.getFirstName()+" "+sessionManager.getLastName());
        // for attendeeList
        recycleview.removeAllViews();
        // Keyed by row index from 0 to size-1, with every value the same session name or email;
        // for example, a finallist of 3 gives keys 0, 1 and 2 holding the user's first name.
        HashMap<Integer, String> attendeeFname = new HashMap<>();
        HashMap<Integer, String> attendeeLname = new HashMap<>();
        HashMap<Integer, String> attendeemail = new HashMap<>();
        for (int i = 0; i < finallist.size(); i++) {
            attendeeFname.put(i, sessionManager.getFirstName());
            attendeeLname.put(i, sessionManager.getLastName());
            attendeemail.put(i, sessionManager.getemail());
        }
        // These blank rows are added after the loop, so they get no index keys; for example, a
        // list of 3 grows to 5 while the maps keep keys 0 to 2.
        finallist.add(new RegOrderModel(" ", " "));
        finallist.add(new RegOrderModel(" ", " "));
        // Each map ends with one extra key, -1, holding "", because a second put on the same key
        // replaces the first.
        attendeeFname.put(-1, "");
        attendeeFname.put(-1, "");
        attendeeLname.put(-1, "");
        attendeeLname.put(-1, "");
        attendeemail.put(-1, "");
        attendeemail.put(-1, "");

        // on click
        txt_regView.setOnClickListener(this);
        // recycle view
        if (Float.parseFloat(totalprice) > 0.0f) {
            TicketInfoAdapter ticketInfoAdapter = new TicketInfoAdapter(getActivity(), orderIdlist, finallist, attendeeFname, attendeeLname, attendeemail, true, this);
            recycleview.setAdapter(ticketInfoAdapter);
        } else {
            TicketInfoAdapter ticketInfoAdapter = new TicketInfoAdapter(getActivity(), orderIdlist, finallist, attendeeFname, attendeeLname, attendeemail, false, this);
            recycleview.setAdapter(ticketInfoAdapter);
        }

        // button sign out
        btn_signout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays visible until LogoutApi answers; the success and failure paths hide it.
                progressBar.setVisibility(View.VISIBLE);
                // apirequest
                new LogoutApi(getActivity(), new LogoutApi.onLogoutListener() {
                    @Override
                    public void onLogoutrSuccess(Context context,String msg) {
                        // The session is cleared only after the server confirms; the returned
                        // message is toasted before the user is sent to login.
                        progressBar.setVisibility(View.GONE);
                        // remove session
                        sessionManager.setToken("");
                        sessionManager.setBoolenRemeder(String.valueOf(false));
                        sessionManager.setCardNumber("");
                        sessionManager.setMonthyear("");
                        sessionManager.setCvc("");
                        sessionManager.setZipcode("");
                        // toast
                        Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
                        // send user to login
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        // CLEAR_TASK removes the host activity as well, so back cannot return to
                        // the registration screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }

                    @Override
                    public void onLogoutFailed(String error) {
                        // A failed logout keeps the session and only shows an alert through Robot,
                        // leaving the user on this screen.
                        progressBar.setVisibility(View.GONE);
                        Robot robot = new Robot(getActivity());
                        robot.showAlert("Logout Error", error, "ok");

                    }

                    // Clears the same session and card fields as the success path, but without a
                    // toast.
                    @Override
                    public void onLogoutServerError() {
                        // remove session
                        sessionManager.setToken("");
                        sessionManager.setBoolenRemeder(String.valueOf(false));
                        sessionManager.setCardNumber("");
                        sessionManager.setMonthyear("");
                        sessionManager.setCvc("");
                        sessionManager.setZipcode("");
                        // send user to login
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }).logout(sessionManager.getToken());
            }
        });
        return view;
    }

    /**
     * Sets a vertical LinearLayoutManager, which must be in place before onCreateView sets the
     * adapter.
     */
    private void initUI(View view) {
        // TextViews
        txt_eventName = view.findViewById(R.id.txt_reg_eventName);
        txt_org = view.findViewById(R.id.txt_reg_org);
        txt_time = view.findViewById(R.id.txt_reg_time);
        txt_totalTicket = view.findViewById(R.id.txt_reg_totalticket);
        txt_regView = view.findViewById(R.id.txt_reg_view);
        txt_userName = view.findViewById(R.id.txt_reg_userName);
        //button
        btn_signout = view.findViewById(R.id.btn_orderReg_signout);
        // progressbar
        progressBar = view.findViewById(R.id.pb_orderreg);
        // recycle view
        recycleview = (RecyclerView) view.findViewById(R.id.reg_ticketlist);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recycleview.setLayoutManager(layoutManager);
    }

    /**
     * The lists sent to orderStore are those passed in by the adapter, not the argument lists held
     * in the fields; the token, eventId, orderid and userId come from the session and the
     * arguments.
     */
    @Override
    public void onpaynow(ArrayList<String> ordertitlelist, ArrayList<String> orderqtylist, ArrayList<String> orderfeelist, ArrayList<String> orderpricelist) {
        // api request
        new OrderStoreApi(getActivity(), new OrderStoreApi.onOrderStroreListener() {
            // The next step is left to the host's changeFragment, so the host must be
            // TicketOrderRegisterActivity.
            @Override
            public void onOrderStoreSuccess() {
                ((TicketOrderRegisterActivity) getActivity()).changeFragment();
            }

            // A store failure shows its message, and the user stays on the registration list.
            @Override
            public void onOrderStoreFailed(String error) {
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            }

            // The stored session and card fields are cleared and the task is restarted at login,
            // matching sign-out.
            @Override
            public void onLogoutServerError() {
                // remove session
                sessionManager.setToken("");
                sessionManager.setBoolenRemeder(String.valueOf(false));
                sessionManager.setCardNumber("");
                sessionManager.setMonthyear("");
                sessionManager.setCvc("");
                sessionManager.setZipcode("");
                // send user to login
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }).orderStore(sessionManager.getToken(), eventId, orderid, userId, ordertitlelist, orderqtylist, orderfeelist, orderpricelist);
    }

    /**
     * Triggered by the adapter, with cancellation delegated to the host activity.
     */
    @Override
    public void oncancel() {
        ((TicketOrderRegisterActivity)getActivity()).orderCancel();
    }

    /**
     * Only txt_regView is registered with this listener, so every click opens the summary dialog.
     */
    @Override
    public void onClick(View view) {
        // The dialog receives the totals and the argument lists, not anything edited in the
        // adapter.
        TicketViewDialog ticketViewDialog = new TicketViewDialog();
        Bundle arg = new Bundle();
        arg.putString("totalticket", totalticket);
        arg.putString("totalprice", totalprice);
        arg.putStringArrayList("ordertitleList", orderTitlelist);
        arg.putStringArrayList("orderqtyList", orderQtylist);
        arg.putStringArrayList("orderfeeList", orderFeelist);
        arg.putStringArrayList("orderpriceList", orderPricelist);

        ticketViewDialog.setArguments(arg);
        // Uses the activity's framework fragment manager, unlike the support manager used for the
        // card dialog at checkout.
        ticketViewDialog.show(getActivity().getFragmentManager(), "ticketdialog");
    }
}
