/*
 * Builds a dialog around a WebView that loads a Flickr authorization URL and watches its requests
 * for a callback. When a request URL begins with the "bratelix" prefix, the registered
 * AuthResponseInterface receives that full URL and the dialog closes itself. Navigation to other
 * hosts is kept inside the same view. The interface must be registered before the callback
 * arrives, or the URL is dropped. getView only returns the layout; it does not set it as the
 * dialog's content.
 */
package bratelix.portfolio4android.flickr.tasks;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import bratelix.portfolio4android.R;

import java.net.MalformedURLException;
import java.net.URL;

public class DialogAuthFlickr extends Dialog {

	private AuthResponseInterface inter;
	private Context context;

	public DialogAuthFlickr(Context context) {
		super(context);
		this.context = context;
		setTitle(context.getString(R.string.auth_dlg_title));
	}

	public void registerInterface(AuthResponseInterface inter) {
		this.inter = inter;
	}

	/**
	 * Returns a vertical layout holding the WebView. If url is malformed, the stack trace is
	 * printed and the layout comes back with nothing loaded.
	 */
	public View getView(String url) {

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		WebView web = new WebView(context);
		// Add it to a LinearLayout for good measure
		linearLayout.setLayoutParams(new ActionBar.LayoutParams(
				ActionBar.LayoutParams.FILL_PARENT,
				ActionBar.LayoutParams.FILL_PARENT));

		linearLayout.addView(web);

		WebViewClient client = new WebViewClient() {

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {

				// The callback URL is handed over whole. The dialog dismisses even when inter is
				// null, and the request then goes on with the default handling.
				if (url.startsWith("bratelix")) {
					if (inter != null)
						inter.authResponse(url);

					DialogAuthFlickr.this.dismiss();
				}
				return super.shouldInterceptRequest(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				if (view == null || url == null) {
					return false;
				}

				String host = Uri.parse(url).getHost();
				// Returning false lets the WebView load Yahoo and Flickr hosts itself. Any other
				// host, or none, is loaded explicitly in the same view, so navigation never leaves
				// the dialog.
				if ("www.yahoo.com".equalsIgnoreCase(host)
						|| "www.flickr.com".equalsIgnoreCase(host)
						|| "api.flickr.com".equalsIgnoreCase(host)
						|| "m.flickr.com".equalsIgnoreCase(host)
						|| "mlogin.yahoo.com".equalsIgnoreCase(host)) {

					return false;
				}

				view.loadUrl(url);
				return true;

			}
		};

		web.setWebViewClient(client);

		WebSettings settings = web.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setPluginsEnabled(true);
		settings.setSavePassword(false);
		settings.setUserAgent(1);

		URL urlObject;
		try {
			urlObject = new URL(url);
			web.loadUrl(urlObject.toExternalForm());

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		return linearLayout;
	}

	public interface AuthResponseInterface {
		public void onCancel();

		public void authResponse(String url);
	}

}
