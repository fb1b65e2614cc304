/*
 * Lets the user return to the app's start after logging out.
 */
package com.ralralix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.ralralix.R;

/**
 * Shown after a logout. Its button opens HomeActivity in a new cleared task, so Back cannot return
 * here.
 */
public class LogoutSuccessActivity extends AppCompatActivity {
    private Button btn_home;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout_success);
        initUi();
        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LogoutSuccessActivity.this, HomeActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the task, this one
                // included, before Home starts, so no finish call is needed.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    private void initUi() {
        btn_home = findViewById(R.id.btn_logout_home);
    }
}
