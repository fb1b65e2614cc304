/*
 * Collects card details for one order and checks them with CheckCardApi. onCreateView reads the
 * arguments and fills in a remembered card. pay() checks the fields in order, saves or drops the
 * remember choice, and sends the request. A success passes the card token and the order id to the
 * listener and closes the dialog. A failure leaves the form open with the message shown.
 * setpayment must be called before a result can arrive, because every success and failure path
 * calls the listener.
 */
package com.ralralix.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ralralix.R;
import com.ralralix.helper.SessionManager;
import com.ralralix.volleyHelper.CheckCardApi;

/**
 * Card form for a paid order (args "orderid", "amount"). The card is checked with CheckCardApi;
 * the resulting card token goes back to the caller through onpayment.
 */
public class CheckCard extends DialogFragment implements CheckCardApi.onCheckCardListener {

    private EditText ed_number, ed_expiry, ed_cvc, ed_zip;
    private CheckBox cb_remember;
    private Button btn_pay;
    private TextView txt_error;
    private ProgressBar progressBar;
    private String orderid, amount;
    private SessionManager sessionManager;
    /**
     * Set through setpayment. It is the only route by which the result leaves this dialog.
     */
    private onpayment paymentListener;

    /**
     * onPaymentClick receives the card token and the "orderid" argument. onPaymentFailed receives
     * the message that is also shown on the form.
     */
    public interface onpayment {
        void onPaymentClick(String token, String id);

        void onPaymentFailed(String error);
    }

    public void setpayment(onpayment onpayment) {
        this.paymentListener = onpayment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_check_card, container, false);
        // Without arguments, both values stay null and are used as they are.
        if (getArguments() != null) {
            orderid = getArguments().getString("orderid");
            amount = getArguments().getString("amount");
        }
        sessionManager = new SessionManager(getActivity());
        initUI(view);

        // The amount is shown as passed. For example, "25.00" shows "Pay $25.00".
        btn_pay.setText("Pay $" + amount);
        // A card remembered on an earlier payment is filled in.
        if (sessionManager.getBoolenRemeder().equalsIgnoreCase("true")) {
            ed_number.setText(sessionManager.getCardNumber());
            ed_expiry.setText(sessionManager.getMonthyear());
            ed_cvc.setText(sessionManager.getCvc());
            ed_zip.setText(sessionManager.getZipcode());
            cb_remember.setChecked(true);
        }

        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Full width with height fitted to the content. This is set in onStart, once the
            // dialog's window exists.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void initUI(View view) {
        ed_number = view.findViewById(R.id.ed_card_number);
        ed_expiry = view.findViewById(R.id.ed_card_expiry);
        ed_cvc = view.findViewById(R.id.ed_card_cvc);
        ed_zip = view.findViewById(R.id.ed_card_zip);
        cb_remember = view.findViewById(R.id.cb_card_remember);
        btn_pay = view.findViewById(R.id.btn_card_pay);
        txt_error = view.findViewById(R.id.txt_card_error);
        progressBar = view.findViewById(R.id.pb_card);
    }

    /**
     * Checks the fields, stores or forgets the card as the box says, then sends it.
     */
    private void pay() {
        // The trimmed values are used both for the checks and for the request.
        String number = ed_number.getText().toString().trim();
        String expiry = ed_expiry.getText().toString().trim();
        String cvc = ed_cvc.getText().toString().trim();
        String zip = ed_zip.getText().toString().trim();

        // The checks stop at the first failing field and put the error on that field only.
        if (number.equalsIgnoreCase("")) {
            ed_number.setError("Enter card number");
            return;
        }
        if (expiry.equalsIgnoreCase("")) {
            ed_expiry.setError("Enter expiry date");
            return;
        }
        // CheckCardApi splits the expiry on "/" and sends both halves.
        if (expiry.split("/").length < 2) {
            // For example, "0827" splits into one part and is rejected here, while "08/27" passes.
            ed_expiry.setError("Use MM/YY");
            return;
        }
        if (cvc.equalsIgnoreCase("")) {
            ed_cvc.setError("Enter CVC");
            return;
        }
        if (zip.equalsIgnoreCase("")) {
            ed_zip.setError("Enter zip code");
            return;
        }

        // A checked box overwrites the stored card. Unchecking only sets the flag to "false", so
        // the form is not filled in next time.
        if (cb_remember.isChecked()) {
            sessionManager.setCardNumber(number);
            sessionManager.setMonthyear(expiry);
            sessionManager.setCvc(cvc);
            sessionManager.setZipcode(zip);
            sessionManager.setBoolenRemeder("true");
        } else {
            sessionManager.setBoolenRemeder("false");
        }

        // Any earlier error is hidden before the new attempt.
        txt_error.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // The whole expiry string is sent, together with the session token and email.
        new CheckCardApi(getActivity(), this).checkCard(sessionManager.getToken(), sessionManager.getemail(), number, cvc, expiry, zip);
    }

    @Override
    public void onCheckCardSuccess(String msg, String token) {
        progressBar.setVisibility(View.GONE);
        // The card token goes out with the order id from the arguments, then the dialog closes.
        paymentListener.onPaymentClick(token, orderid);
        dismiss();
    }

    @Override
    public void onCheckCardFailed(String msg) {
        showError(msg);
    }

    /**
     * Server failures take the same path as a declined card.
     */
    @Override
    public void onCheckCardServerFailed(String msg) {
        showError(msg);
    }

    /**
     * A declined card stays on the form with the message shown, and the caller is told.
     */
    private void showError(String msg) {
        progressBar.setVisibility(View.GONE);
        txt_error.setText(msg);
        txt_error.setVisibility(View.VISIBLE);
        paymentListener.onPaymentFailed(msg);
    }

    @Override
    public void onLogoutServerError() {
        // The session is ended through SessionManager with the hosting activity.
        progressBar.setVisibility(View.GONE);
        sessionManager.endSession(getActivity());
    }
}
