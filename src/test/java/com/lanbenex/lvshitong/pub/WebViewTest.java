/*
 * Opens WebViewActivity from two home buttons and checks, in one string, the title the screen
 * shows and the URL its WebView loaded. Both URLs are built on the test server's base URL, and the
 * electronic-service page also carries the user code that login stores.
 */
package com.lanbenex.lvshitong.pub;

import static com.lanbenex.lvshitong.pub.PubSupport.fromHome;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.TestServer;
import com.lanbenex.lvshitong.WebViewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Rules and regulations, electronic service (home "gzgd"/"email", grid 6/9): the court site's pages. */
@RunWith(AppTestRunner.class)
public class WebViewTest {
	private static String server;

	@BeforeClass
	public static void startServer() {
		// The base URL is kept for building the expected strings.
		server = TestServer.url();
	}

	/** Opens the page from home, and says what the screen shows and loads. */
	private static String page(int button) {
		Intent intent = fromHome(WebViewActivity.class, button);
		WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		// The shadow reports the last URL passed to loadUrl, not a fetched page.
		String url = shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
		// Title and URL are joined with a space, so a single assertEquals checks both.
		return ((TextView) a.findViewById(R.id.webview_title)).getText() + " " + url;
	}

	@Test
	public void showsRulesAndTheLawyersServedDocuments() {
		assertEquals("规则规定 " + server + "/gzgd", page(R.id.gzgd));
		assertEquals("电子送达 " + server + "/email?xyyhdm=LS0001", page(R.id.email));
	}
}
