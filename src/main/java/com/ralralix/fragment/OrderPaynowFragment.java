/*
 * Shows the order summary at checkout and completes the order through OrderDoneApi. The host's
 * arguments supply the event, order, user, amount, currency and email. The displayed name and
 * email come from SessionManager instead. When the amount parses above zero, the pay button opens
 * the CheckCard dialog, and only a token that dialog returns triggers getOrderDone. Otherwise
 * getOrderDone is called at once with an empty token and email. On success the host's countdown
 * timer is cancelled, OrderDoneActivity opens and the host finishes; a logout error clears the
 * stored session and card fields and restarts at LoginActivity.
 */
package com.ralralix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralralix.R;
import com.ralralix.activity.LoginActivity;
import com.ralralix.activity.OrderDoneActivity;
import com.ralralix.activity.TicketOrderRegisterActivity;
import com.ralralix.dialog.CheckCard;
import com.ralralix.helper.SessionManager;
import com.ralralix.volleyHelper.OrderDoneApi;

public class OrderPaynowFragment extends Fragment {
    // define view
    private TextView txt_eventName, txt_username, txt_email, txt_price, btn_stripe, btn_cancel;
    /**
     * Shown while an OrderDoneApi request is running; each listener outcome except the logout
     * error hides it again.
     */
    private ProgressBar progressBar;
    // define string
    private String eventid, userid, eventname, orderid, orderamount, currency, email;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_paynow, container, false);

        // Arguments are optional here, but orderamount is parsed with Float.parseFloat both below
        // and on every click, so the host must pass an "orderAmount" string that parses as a
        // float.
        if (getArguments() != null) {
            eventname = getArguments().getString("eventName");
            orderamount = getArguments().getString("orderAmount");
            userid = getArguments().getString("userid");
            orderid = getArguments().getString("orderid");
            eventid = getArguments().getString("eventid");
            currency = getArguments().getString("currency");
            email = getArguments().getString("email");

        }
        // init ui
        initUI(view);
        final SessionManager sessionManager = new SessionManager(getActivity());

        // set view
        txt_eventName.setText(eventname);
        // The "$" prefix is fixed text; the currency argument is only forwarded to getOrderDone
        // and never displayed.
        txt_price.setText("$" + orderamount);
        // The name and email come from the stored session, not from the "userid" or "email"
        // arguments.
        txt_username.setText(sessionManager.getFirstName() + " " + sessionManager.getLastName() );
        txt_email.setText(sessionManager.getemail());

        // A free or zero amount, for example "0.00" parsing to 0.0f, relabels the button as
        // book_now; the click handler below then skips the card dialog.
        if (Float.parseFloat(orderamount) <= 0.0f) {
            btn_stripe.setText(getResources().getString(R.string.book_now));
        }

        // button stripe
        btn_stripe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same string is parsed again at click time; for example "25.50" gives 25.5f
                // and leads to card entry, while "0" goes straight to the order call.
                if (Float.parseFloat(orderamount) > 0.0f) {
                    // open dialog
                    CheckCard paymentCard = new CheckCard();
                    // The dialog receives only the order id and amount; the result comes back
                    // through the setpayment callback.
                    Bundle arg = new Bundle();
                    arg.putString("orderid", orderid);
                    arg.putString("amount", orderamount);
                    paymentCard.setArguments(arg);
                    paymentCard.setpayment(new CheckCard.onpayment() {
                        @Override
                        public void onPaymentClick(String token,String id) {
                            // Runs only after CheckCard reports a token; that token and the
                            // session email become the last two getOrderDone arguments, where the
                            // free path passes empty strings.
                            progressBar.setVisibility(View.VISIBLE);
                            //payment api
                            new OrderDoneApi(getActivity(), new OrderDoneApi.onOrderDoneListener() {
                                @Override
                                public void onOrderSuccess(String orderid, String guid, String eventName, String startDate, String endDate, String totalTicket, String customerid, String mail) {
                                    // The host must be TicketOrderRegisterActivity with a
                                    // countDownTimer, because the cast fails for any other
                                    // activity.
                                    progressBar.setVisibility(View.GONE);
                                    // cancel timer
                                    ((TicketOrderRegisterActivity) getActivity()).countDownTimer.cancel();
                                    // send to order done
                                    Intent intent = new Intent(getActivity(), OrderDoneActivity.class);
                                    // Only these six values reach OrderDoneActivity under these
                                    // keys; guid and customerid are received but not forwarded.
                                    intent.putExtra("stdate", startDate);
                                    intent.putExtra("eddate", endDate);
                                    intent.putExtra("orderid", orderid);
                                    intent.putExtra("totalticket", totalTicket);
                                    intent.putExtra("mail", mail);
                                    intent.putExtra("eventnm", eventName);
                                    startActivity(intent);
                                    // Finishing the host removes the checkout flow, so pressing
                                    // back from the done screen does not return here.
                                    getActivity().finish();
                                }

                                @Override
                                public void onOrderFailed(String error) {
                                    // On failure the user stays on this screen with the same order
                                    // data and can tap pay again.
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onOrderServerFailed(String error) {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onLogoutServerError() {
                                    // cancel timer
                                    ((TicketOrderRegisterActivity) getActivity()).countDownTimer.cancel();
                                    // remove session
                                    sessionManager.setToken("");
                                    // The remember flag is stored as the string "false", and the
                                    // saved card number, expiry, cvc and zip are blanked along
                                    // with the token.
                                    sessionManager.setBoolenRemeder(String.valueOf(false));
                                    sessionManager.setCardNumber("");
                                    sessionManager.setMonthyear("");
                                    sessionManager.setCvc("");
                                    sessionManager.setZipcode("");
                                    // send user to login
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    // NEW_TASK together with CLEAR_TASK removes the host and every
                                    // other activity in the task, so login becomes the only
                                    // screen.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }
                            }).getOrderDone(sessionManager.getToken(), userid, orderid, eventid, orderamount, currency, token,sessionManager.getemail());
                        }

                        @Override
                        public void onPaymentFailed(String error) {
                            // Card-entry failure only toasts; the progress bar was never shown on
                            // this path, so nothing needs hiding.
                            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Shown through the activity's support fragment manager under the tag
                    // "filteralter".
                    paymentCard.show(getActivity().getSupportFragmentManager(), "filteralter");
                } else {
                    // Free order: no card dialog, so the progress bar appears immediately and
                    // getOrderDone runs with blank token and email.
                    progressBar.setVisibility(View.VISIBLE);
                    //payment api
                    new OrderDoneApi(getActivity(), new OrderDoneApi.onOrderDoneListener() {
                        @Override
                        public void onOrderSuccess(String orderid, String guid, String eventName, String startDate, String endDate, String totalTicket, String customerid, String mail) {
                            progressBar.setVisibility(View.GONE);
                            // cancel timer
                            ((TicketOrderRegisterActivity) getActivity()).countDownTimer.cancel();
                            // send to order done
                            Intent intent = new Intent(getActivity(), OrderDoneActivity.class);
                            intent.putExtra("stdate", startDate);
                            intent.putExtra("eddate", endDate);
                            intent.putExtra("orderid", orderid);
                            intent.putExtra("totalticket", totalTicket);
                            intent.putExtra("mail", mail);
                            intent.putExtra("eventnm", eventName);
                            startActivity(intent);
                            getActivity().finish();
                        }

                        @Override
                        public void onOrderFailed(String error) {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onOrderServerFailed(String error) {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onLogoutServerError() {
                            // cancel timer
                            ((TicketOrderRegisterActivity) getActivity()).countDownTimer.cancel();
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
                    }).getOrderDone(sessionManager.getToken(), userid, orderid, eventid, orderamount, currency, "","");
                }
            }
        });

        // button cancel
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            // Cancelling is left entirely to the host's orderCancel, so this fragment keeps no
            // cancel state.
            @Override
            public void onClick(View view) {
                ((TicketOrderRegisterActivity)getActivity()).orderCancel();
            }
        });
        return view;
    }

    /**
     * Must run before any setText or listener call in onCreateView, since those use these view
     * fields.
     */
    private void initUI(View view) {
        //txt
        txt_eventName = view.findViewById(R.id.txt_pay_eventName);
        txt_username = view.findViewById(R.id.txt_pay_userName);
        txt_email = view.findViewById(R.id.txt_pay_eventEmail);
        txt_price = view.findViewById(R.id.txt_pay_eventPrice);
        // button
        btn_stripe = view.findViewById(R.id.btn_paynow_stripe);
        btn_cancel = view.findViewById(R.id.btn_paynow_cancel);
        //progressbar
        progressBar = view.findViewById(R.id.pb_paynow);
    }
}
