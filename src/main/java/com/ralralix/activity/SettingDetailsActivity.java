package com.ralralix.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.ralralix.R;
import com.ralralix.volleyHelper.Api;

/**
 * Shows the FAQ, terms or privacy page in a WebView, chosen by the "settings" extra ("faq",
 * "terms" or "privacy").
 */
public class SettingDetailsActivity extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_details);
        initUi();

        String settings = getIntent().getStringExtra("settings");
        String url = Api.Faq;
        if ("terms".equalsIgnoreCase(settings)) {
            url = Api.terms;
        } else if ("privacy".equalsIgnoreCase(settings)) {
            url = Api.privacy;
        }
        // Links open inside this WebView rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    private void initUi() {
        webView = findViewById(R.id.wv_setting_details);
    }
}
