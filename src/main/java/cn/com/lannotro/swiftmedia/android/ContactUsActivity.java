/*
 * Shows a bundled HTML page from the app's assets in a WebView as the contact screen, with a
 * transparent background.
 */
package cn.com.lannotro.swiftmedia.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import cn.com.lannotro.swiftmedia.android.utils.Utils;

import ph.com.smart.viewstream.R;

public class ContactUsActivity extends Activity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us);
        String termsConditionUrl = "file:///android_asset/call_us.html";
        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.loadUrl(termsConditionUrl);
        // Colour 0 is fully transparent, so the layout behind the page shows through.
        webView.setBackgroundColor(0);
        // Software layering is set only when Utils.hasHoneycomb is true; setLayerType exists from
        // API 11 on.
        if (Utils.hasHoneycomb()) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
}
