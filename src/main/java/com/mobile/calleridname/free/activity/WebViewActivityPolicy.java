/*
 * Shows the app's privacy policy page in a WebView below a toolbar titled "Privacy Policy". The up
 * arrow sets RESULT_OK and closes the screen.
 */
package com.mobile.calleridname.free.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mobile.calleridname.free.R;

public class WebViewActivityPolicy extends AppCompatActivity {

    Toolbar toolbar;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initViews();
    }

    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Privacy Policy");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.ivWebview);
        webView.setWebViewClient(new PolicyWebViewClient());
        loadPolicyUrl();
    }

    /**
     * Loading each requested URL into the same view and returning true keeps every link the page
     * follows inside this WebView, rather than handing it to an external browser.
     */
    private class PolicyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Focus is requested right after the load is issued, so the WebView rather than the toolbar
     * takes key input.
     */
    private void loadPolicyUrl() {
        webView.loadUrl("https://appmaker.example/2018/05/privacy-policy-we-collects-information.html");
        webView.requestFocus();

    }
}
