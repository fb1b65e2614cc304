/*
 * Loads the description page for the "eventid" string extra, appended to Api.eventdes, into a
 * WebView.
 */
package com.ralralix.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.ralralix.R;
import com.ralralix.volleyHelper.Api;

/**
 * Shows the full event description page for the "eventid" extra in a WebView.
 */
public class DescriptionEventActivity extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_description_event);
        initUi();
        String eventid = getIntent().getStringExtra("eventid");
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(Api.eventdes + eventid);
    }

    private void initUi() {
        webView = findViewById(R.id.wv_description);
    }
}
