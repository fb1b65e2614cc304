package com.ralralix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralralix.R;
import com.ralralix.helper.SessionManager;
import com.ralralix.volleyHelper.LoginApi;

/**
 * Signs the user in with email and password through LoginApi. On success the session is stored
 * and the user goes back to the screen that opened login, or to HomeActivity when login is the
 * only screen.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, LoginApi.onLoginListener {
    private EditText ed_email, ed_password;
    private Button btn_login;
    private TextView txt_forgot;
    private ProgressBar progressBar;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        sessionManager = new SessionManager(LoginActivity.this);
        initUi();
        btn_login.setOnClickListener(this);
        txt_forgot.setOnClickListener(this);
    }

    private void initUi() {
        ed_email = findViewById(R.id.ed_login_email);
        ed_password = findViewById(R.id.ed_login_password);
        btn_login = findViewById(R.id.btn_login);
        txt_forgot = findViewById(R.id.txt_login_forgot);
        progressBar = findViewById(R.id.pb_login);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_login_forgot:
                startActivity(new Intent(LoginActivity.this, ForgotActivity.class));
                break;
            case R.id.btn_login:
                // An empty field is marked and nothing is sent.
                if (ed_email.getText().toString().equalsIgnoreCase("")) {
                    ed_email.setError("Please enter your email");
                } else if (ed_password.getText().toString().equalsIgnoreCase("")) {
                    ed_password.setError("Please enter your password");
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    new LoginApi(LoginActivity.this, this).loginUser(ed_email.getText().toString(), ed_password.getText().toString());
                }
                break;
        }
    }

    @Override
    public void onLoginSuccess(String msg, String token, String profilePic, String id, String firstName, String lastName, String email) {
        progressBar.setVisibility(View.GONE);
        sessionManager.setToken(token);
        sessionManager.setId(id);
        sessionManager.setFirstName(firstName);
        sessionManager.setLastName(lastName);
        sessionManager.setemail(email);
        sessionManager.setProfilePic(profilePic);
        Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
        // Started after a cleared task (server logout), login is alone: a new Home is opened,
        // which loads its pages itself (a refresh flag would make its first onResume add a second
        // home page). Otherwise Home reloads its first page on its next onResume, so the like
        // flags follow the user.
        if (isTaskRoot()) {
            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
        } else {
            HomeActivity.isHomepage = true;
        }
        finish();
    }

    @Override
    public void onLoginFailed(String msg) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
    }
}
