/*
 * Screen that asks the server to send a password reset for an entered email address. Clicks on the
 * back text and the submit button are routed through this class's onClick. A non-empty email
 * starts the ForgotPassowrdApi request with a progress bar shown, and the result comes back
 * through the three listener callbacks.
 */
package com.ralralix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralralix.R;
import com.ralralix.helper.SessionManager;
import com.ralralix.volleyHelper.ForgotPassowrdApi;

public class ForgotActivity extends AppCompatActivity implements View.OnClickListener, ForgotPassowrdApi.onForgotPasswordListener {
    private EditText ed_forgot;
    private TextView btn_forgot, txt_back;
    private ProgressBar progreeBar;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);
        sessionManager = new SessionManager(ForgotActivity.this);
        initUI();
        txt_back.setOnClickListener(this);
        btn_forgot.setOnClickListener(this);

    }

    private void initUI() {
        ed_forgot = findViewById(R.id.ed_forgot_email);
        btn_forgot = findViewById(R.id.btn_forgot_passowrd);
        txt_back = findViewById(R.id.txt_forgot_back);
        progreeBar = findViewById(R.id.pb_forgotpass);
    }


    @Override
    public void onClick(View view) {
        // The click handler is shared by both views, so the view id selects the action.
        switch (view.getId()) {
            case R.id.txt_forgot_back:
                onBackPressed();
                break;
            case R.id.btn_forgot_passowrd:
                // Only an empty field is rejected; whitespace or a malformed address is sent to
                // the server as typed.
                if (ed_forgot.getText().toString().equalsIgnoreCase("")) {
                    ed_forgot.setError(getResources().getString(R.string.enter_email));
                } else {
                    progreeBar.setVisibility(View.VISIBLE);
                    ForgotPassowrdApi forgotPassowrdApi = new ForgotPassowrdApi(ForgotActivity.this, this);
                    forgotPassowrdApi.forgotpassword(ed_forgot.getText().toString());
                }
                break;
        }
    }

    @Override
    public void onForgotSuccess(String message) {
        progreeBar.setVisibility(View.GONE);
        // On success the screen is left, and the server's message is still toasted over the
        // previous screen.
        onBackPressed();
        Toast.makeText(ForgotActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onForgotFailed(String message) {
        progreeBar.setVisibility(View.GONE);
        Toast.makeText(ForgotActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLogoutServerError() {
        progreeBar.setVisibility(View.GONE);
        // Same session reset as the other screens: the token and stored card fields are cleared
        // and the task is restarted at login.
        sessionManager.setToken("");
        sessionManager.setBoolenRemeder(String.valueOf(false));
        sessionManager.setCardNumber("");
        sessionManager.setMonthyear("");
        sessionManager.setCvc("");
        sessionManager.setZipcode("");
        Intent intent = new Intent(ForgotActivity.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

    }
}
