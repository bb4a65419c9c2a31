/*
 * Shows one page in a WebView, with the title and address taken from the extras extra_data and
 * extra_data2. onCreate calls setView, which reads those extras and finds the views, before
 * setting, which configures the WebView, attaches its clients and loads the address; setting
 * depends on mWebView and mLoadUrl being filled first. Phone, mail, geo and map links go to other
 * apps, while other links load in the same view with the progress bar shown until it reports 100.
 * onDestroy detaches and destroys the WebView.
 */
package com.app.taozhihang.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.weldabex.lib.log.Logger;
import cn.weldabex.lib.ui.BaseActivity;

import com.app.taozhihang.R;

public class WebActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "WebHtmlActivity";
	private WebView mWebView = null;
	private LinearLayout mLayout = null;
	private TextView mTitle;
	private ProgressBar mProgressBar;
	final Handler mHandler = new Handler();
	private String mLoadUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		setView();
		setting();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is taken out of its layout before it is stopped and destroyed, so no parent
		// still holds the destroyed view.
		if (mWebView != null) {
			mLayout.removeView(mWebView);
			mWebView.stopLoading();
			mWebView.removeAllViews();
			mWebView.destroy();
		}
	}

	private void setView() {
		Bundle bundle = getIntent().getExtras();
		String titleStr = bundle.getString("extra_data");
		mLoadUrl = bundle.getString("extra_data2");

		mLayout = (LinearLayout) findViewById(R.id.layout);
		mWebView = (WebView) findViewById(R.id.html_content);
		mTitle = (TextView) findViewById(R.id.title);
		Button mLButton = (Button) findViewById(R.id.LButton);
		mProgressBar = (ProgressBar) findViewById(R.id.pb);
				
		mTitle.setText(titleStr);
		mLButton.setOnClickListener(this);
		mLButton.setVisibility(View.VISIBLE);
		Logger.d(TAG, mLoadUrl);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi", "JavascriptInterface" })
	private void setting() {
		// Clears the cache, disk files included, each time the screen is created.
		mWebView.clearCache(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setGeolocationEnabled(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setHorizontalScrollBarEnabled(false);

		// The software layer is set only from API 11 on, where setLayerType exists.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		mWebView.getSettings().setGeolocationEnabled(true);
		// Geolocation data is kept in the app's private "database" directory.
		mWebView.getSettings()
				.setGeolocationDatabasePath(
						getApplicationContext().getDir("database",
								Context.MODE_PRIVATE).getPath());
		mWebView.setWebViewClient(new WebViewClient() {
			/**
			 * 对各种请求进行拦截 及  不同请求的自定义处理  1.电话 ,2邮件等采用系统自带应用
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("tel:") || url.startsWith("mailto:")
						|| url.startsWith("geo:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// no app on this device takes the link; the page stays as it is
					}
				} else if(url.startsWith("baidumap:")){
					Uri uri = Uri.parse(url);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(it);
					} catch (ActivityNotFoundException e) {
						// the map app is not installed; the page stays as it is
					}
				}else {
					mProgressBar.setVisibility(View.VISIBLE);
					view.loadUrl(url);
				}
				// Returning true for every link keeps the WebView from loading it by itself; only
				// the else branch loads, so a link handed to another app leaves the page
				// unchanged.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Logger.d(TAG, "onPageFinished url:" + url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
				// The bar is made visible for each in-page link in shouldOverrideUrlLoading and
				// hidden here once loading reaches 100.
				if (newProgress == 100) {
					mProgressBar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}

			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				// Every origin asking for location is allowed, and the false means the choice is
				// not kept, so each later request is answered again here.
				callback.invoke(origin, true, false);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
		});
		mWebView.loadUrl(mLoadUrl);

		// Before 4.2 a page's script could reach any public method of the object by reflection;
		// from 4.2 only those marked @JavascriptInterface are exposed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Page scripts reach this object under the name carfan; below API 17 it is not added
			// at all.
			mWebView.addJavascriptInterface(
					new JavascriptInterfaceClass(),
					"carfan");
		}
	}

	@Override
	public void onClick(View v) {
		// The left button is the only view given this listener, so any click closes the screen.
		finish();
	}

	final class JavascriptInterfaceClass {

		@JavascriptInterface
		public void openOtherGroup(String title, String id) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}

}
