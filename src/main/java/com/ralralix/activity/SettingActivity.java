/*
 * On open, LangApi loads the language list for the token and the stored language, and
 * onLangSuccess puts it in the spinner. Each of the three text links opens SettingDetailsActivity
 * with a "settings" extra of "faq", "terms" or "privacy". Choosing a real language stores its
 * code, applies it to this app's resources and default locale, repeats the LangApi request with
 * the new code, sets isSettingUpdate and finishes. An HTML answer ends the session.
 */
package com.ralralix.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralralix.R;
import com.ralralix.helper.SessionManager;
import com.ralralix.volleyHelper.LangApi;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Language choice and the FAQ / terms / privacy pages. Choosing a language stores it, applies it
 * as the app locale and closes this screen; HomeActivity then returns to its first tab.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener, LangApi.onLangListener {

    /**
     * Set when the language changed; HomeActivity.onResume reads and resets it.
     */
    public static boolean isSettingUpdate = false;

    private Spinner spinner_lang;
    private TextView txt_faq, txt_terms, txt_privacy;
    private ProgressBar progressBar;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        sessionManager = new SessionManager(SettingActivity.this);
        initUi();
        txt_faq.setOnClickListener(this);
        txt_terms.setOnClickListener(this);
        txt_privacy.setOnClickListener(this);

        progressBar.setVisibility(View.VISIBLE);
        new LangApi(SettingActivity.this, this).getLang(sessionManager.getToken(), sessionManager.getLanguage());
    }

    private void initUi() {
        spinner_lang = findViewById(R.id.spinner_lang);
        txt_faq = findViewById(R.id.txt_setting_faq);
        txt_terms = findViewById(R.id.txt_setting_terms);
        txt_privacy = findViewById(R.id.txt_setting_privacy);
        progressBar = findViewById(R.id.pb_setting);
    }

    @Override
    public void onClick(View view) {
        // Built before the switch; only the three links have this listener, so every click gets a
        // "settings" value.
        Intent intent = new Intent(SettingActivity.this, SettingDetailsActivity.class);
        switch (view.getId()) {
            case R.id.txt_setting_faq:
                intent.putExtra("settings", "faq");
                break;
            case R.id.txt_setting_terms:
                intent.putExtra("settings", "terms");
                break;
            case R.id.txt_setting_privacy:
                intent.putExtra("settings", "privacy");
                break;
        }
        startActivity(intent);
    }

    /**
     * Index 0 of both lists is LangApi's "select" placeholder, so only positions above 0 change
     * the language (this also skips the spinner's initial selection).
     */
    @Override
    public void onLangSuccess(final ArrayList<String> codes, ArrayList<String> title) {
        progressBar.setVisibility(View.GONE);
        // The spinner shows the titles, while the codes list is kept final for the listener and
        // read at the same index.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(SettingActivity.this, android.R.layout.simple_spinner_item, title);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_lang.setAdapter(adapter);
        spinner_lang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    // The codes and titles lists line up by position, so the chosen row's position
                    // gives its code.
                    String code = codes.get(position);
                    sessionManager.setLanguage(code);
                    setLocale(code);
                    new LangApi(SettingActivity.this, SettingActivity.this).getLang(sessionManager.getToken(), code);
                    // Set before finish, so the flag is already up when HomeActivity resumes.
                    isSettingUpdate = true;
                    finish();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setLocale(String code) {
        // The Locale is built from the code alone, with no country part.
        Locale locale = new Locale(code);
        // Setting the default locale changes later locale-dependent formatting anywhere in the
        // process.
        Locale.setDefault(locale);
        // The current configuration is copied so only its locale changes before it is applied to
        // this app's resources.
        Configuration config = new Configuration(getResources().getConfiguration());
        config.setLocale(locale);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    @Override
    public void onLangFailed(String msg) {
        progressBar.setVisibility(View.GONE);
        // On either failure the spinner is left without entries, so no language can be chosen.
        Toast.makeText(SettingActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLangServerError(String msg) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(SettingActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLangError() {
        // An HTML page instead of JSON: the server ended the session.
        progressBar.setVisibility(View.GONE);
        sessionManager.endSession(SettingActivity.this);
    }
}
