/*
 * Shows the first configured home banner as a title-less dialog holding a web page, with a close
 * button and two side buttons that hand the banner to WXWrapperHomeBanner. onCreateView only looks
 * up the views. onResume loads the page and sets the banner field, but only when the config's
 * banner list is non-empty, and it wires the three buttons on every resume.
 */
package com.lorvotor.elementary.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.model.HomeBanner;
import com.lorvotor.elementary.wxapi.WXWrapperHomeBanner;

public class HomeBannerDialogFragment extends DialogFragment{

	private WebView webView;
	private View closeButton;
	private ProgressBar progressBar;
	private View leftButton, rightButton;
	private HomeBanner banner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.dialogfragment_hdbanner_serie, null, false);

		webView = (WebView) rootView.findViewById(R.id.dialogfragment_hdbanner_serie_webview);

		closeButton = rootView.findViewById(R.id.dialogfragment_hdbanner_serie_close);
		progressBar = (ProgressBar) rootView.findViewById(R.id.dialogfragment_hdbanner_serie_indicator);
		leftButton = rootView.findViewById(R.id.dialogfragment_hdbanner_serie_btn_left);
		rightButton = rootView.findViewById(R.id.dialogfragment_hdbanner_serie_btn_right);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (Application.getInstance().getJsonConfig().a_app_home_banners.size() > 0) {
			banner = Application.getInstance().getJsonConfig().a_app_home_banners.get(0);

			// The banner's serie_id is appended as a query: for example, ad_link "x" with serie_id
			// 5 loads "x?serie_id=5".
			webView.loadUrl(banner.ad_link + "?" + "serie_id=" + banner.serie_id);
			webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			webView.getSettings().enableSmoothTransition();

			webView.getSettings().setJavaScriptEnabled(true);
			// shows the page's loading progress in the progress bar
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int progress) {

					// The bar reappears for any progress below 100 and hides at exactly 100, so a
					// later load after a finished one shows it again.
					if (progress < 100
							&& progressBar.getVisibility() == ProgressBar.GONE) {
						progressBar.setVisibility(ProgressBar.VISIBLE);

					}
					progressBar.setProgress(progress);
					if (progress == 100) {
						progressBar.setVisibility(ProgressBar.GONE);
					}
				}

			});
		}

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each button clears its own listener before acting, so a second tap does nothing
				// until the next onResume sets the listeners again.
				v.setOnClickListener(null);
				HomeBannerDialogFragment.this.dismiss();
			}
		});

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setOnClickListener(null);
				// The left button passes 0 and the right passes 1; the created object is not
				// stored.
				new WXWrapperHomeBanner(Application.getInstance().getApplicationContext(), banner, 0);
			}
		});
		
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setOnClickListener(null);
				new WXWrapperHomeBanner(Application.getInstance().getApplicationContext(), banner, 1);
			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
