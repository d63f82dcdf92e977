/*
 * Builds a WebView in code, with no layout resource, as the whole content view, then loads the
 * launching intent's URL into it.
 */
package jp.co.zaldevex.t6sg.transportation.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;

//extraの"url"のページを表示するクラス
public class WebViewerActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
