package com.veldatra.bottle.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.LanguageConfigTable;
import com.veldatra.bottle.domain.LanguageConfig;
import com.veldatra.bottle.domain.UrlConfig;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.UICore;
import com.umeng.analytics.MobclickAgent;

/**
 * The settings' page of the terms of service: the link the server's configuration gives (service_term) shown
 * in a WebView. The page is fetched through HttpUtils, like every request, and handed to the WebView; links
 * tapped in it are opened the same way.
 */
public class BrowserActivity extends BasicActivity implements BasicUIEvent, Handler.Callback {

	private final int load_page = 1;
	private final int load_error = 2;

	private WebView webView;
	private ProgressBar progressBar;
	private ImageView backView;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler(this);
		setContentView(R.layout.browser_page);
		backView = (ImageView) findViewById(R.id.browser_back);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.browser_progress);
		webView = (WebView) findViewById(R.id.browser_webview);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				openUrl(url);
				return true;
			}
		});

		String url = null;
		LanguageConfig languageConfig = new LanguageConfigTable().getBottleLanguageConfig();
		if (languageConfig != null) {
			url = languageConfig.getService_term();
		}
		if (TextUtils.isEmpty(url)) {
			onToast(getString(R.string.error_data));
			progressBar.setVisibility(View.GONE);
		} else {
			// a path on the server gets the server's address
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = UrlConfig.url + (url.startsWith("/") ? url.substring(1) : url);
			}
			openUrl(url);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void openUrl(String url) {
		progressBar.setVisibility(View.VISIBLE);
		UICore.eventTask(this, this, load_page, "", url);
	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case load_page:
			String url = (String) obj;
			String html = HttpUtils.doGet(url);
			if (html != null) {
				Message msg = Message.obtain(handler, load_page, new String[] { url, html });
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(load_error);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The page's own pictures and styles are loaded by the WebView itself, not through HttpUtils: their base
	 * is the page's address on the server setting rather than on the fixed host the code names.
	 */
	private String baseUrlOf(String url) {
		if (url.startsWith(UrlConfig.url)) {
			return getString(R.string.server_url) + url.substring(UrlConfig.url.length());
		}
		return url;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case load_page:
			String[] page = (String[]) msg.obj;
			progressBar.setVisibility(View.GONE);
			String baseUrl = baseUrlOf(page[0]);
			webView.loadDataWithBaseURL(baseUrl, page[1], "text/html", "UTF-8", baseUrl);
			break;
		case load_error:
			progressBar.setVisibility(View.GONE);
			onToast(getString(R.string.error_data));
			break;
		default:
			break;
		}
		return false;
	}
}
