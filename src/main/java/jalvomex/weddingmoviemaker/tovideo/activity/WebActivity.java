/*
 * Shows the page at AppData.privacyPolicyUrl in a WebView with JavaScript enabled. Links using
 * http or https stay inside the view, any other scheme is handed to the system, and the back icon
 * finishes the activity.
 */
package jalvomex.weddingmoviemaker.tovideo.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import jalvomex.weddingmoviemaker.R;
import jalvomex.weddingmoviemaker.tovideo.utils.AppData;

public class WebActivity extends Activity {

    private WebView webView;
    ImageView backView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        webView = (WebView)findViewById(R.id.wvPrivacyPolicy);
        backView = (ImageView)findViewById(R.id.backWeb);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView.setWebViewClient(new WebViewClient()
        {
            // Returning false lets the WebView load http and https links itself. For other
            // schemes, such as mailto: or tel:, an ACTION_VIEW intent is started and true is
            // returned so the WebView does not try to load them. This holds even when no app
            // handles the intent and the exception is ignored.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,String url)
            {
                boolean override = false;
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    override = false;
                } else {
                    override = true;
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                    }
                }
                return override;
            }
            // Load failures are reported only as a toast carrying the WebView's error description.
            @Override
            public void onReceivedError(WebView view,int errorCode,String description, String failingUrl) {
                Toast.makeText(WebActivity.this, description, Toast.LENGTH_SHORT).show();
            }
        });
        webView.loadUrl(AppData.privacyPolicyUrl);
    }
}
