/*
 * Shows the terms and conditions page, bundled as an HTML asset, in a WebView with a transparent
 * background.
 */
package cn.com.lannotro.swiftmedia.android;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import cn.com.lannotro.swiftmedia.android.utils.Utils;

import ph.com.smart.viewstream.R;

/**
 * 
 * @ClassName: TermsConditionActivity
 * @Description: Show the Login T&C to the user
 * 
 */
public class TermsConditionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String termsConditionUrl = "file:///android_asset/terms_and_conditions.html";
		// The layout must be set before findViewById, or web_view would not be found.
		setContentView(R.layout.terms_conditions);

		WebView webView = (WebView) findViewById(R.id.web_view);
		webView.loadUrl(termsConditionUrl);
		webView.setBackgroundColor(0x00000000); // set the background transparent
		// setLayerType exists only from Honeycomb on, so older API levels skip it.
		if (Utils.hasHoneycomb()) {
			webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}
	}

}
