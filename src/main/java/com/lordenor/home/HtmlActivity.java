/*
 * Shows one web page in a WebView under a title bar. onCreate builds the views in initView, then
 * calls loadPage with the "title" and "url" extras. Subclasses such as
 * FashionDetailForHtmlActivity override loadPage to pass their own title and URL, and can reach
 * the protected webView. Back steps through the page history before leaving the screen, and
 * onDestroy releases the WebView.
 */
package com.lordenor.home;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.utils.URLUtils;

/**
 * Web page screen: extra "url" (absolute, or relative to URLUtils.BASE_URL) and "title" for the
 * title bar. Links open inside the page; back goes back through the page history first.
 */
public class HtmlActivity extends BaseActivity {

	protected WebView webView;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html_activity);
		// initView must run before loadPage, because loadPage uses webView and the title view.
		initView();
		loadPage(getIntent().getStringExtra("title"), getIntent().getStringExtra("url"));
	}

	@Override
	public void initView() {
		super.initView();
		((ImageView) findViewById(R.id.go_home)).setVisibility(View.VISIBLE);
		progressBar = (ProgressBar) findViewById(R.id.html_progressBarId);
		webView = (WebView) findViewById(R.id.html_webViewId);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading each clicked link here and returning true keeps navigation inside this
				// screen.
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// The bar hides at 100 and shows again while the next page loads.
				progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}
		});
	}

	protected void loadPage(String title, String url) {
		((TextView) findViewById(R.id.title_name)).setText(title == null ? "" : title);
		// A null or empty url still sets the title but loads nothing.
		if (url == null || url.length() == 0) {
			return;
		}
		// A relative path such as "a.do" becomes BASE_URL + "a.do"; anything starting with "http",
		// https included, is kept as is.
		if (!url.startsWith("http")) {
			url = URLUtils.BASE_URL + url;
		}
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// Destroying the WebView here frees its resources before the activity goes away.
			webView.destroy();
		}
		super.onDestroy();
	}
}
