package com.lanbenex.lvshitong.pub;

import static com.lanbenex.lvshitong.pub.PubSupport.fromHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Rules and regulations, electronic service (home "gzgd"/"email", grid 6/9): the court site's pages. */
@RunWith(AppTestRunner.class)
public class WebViewTest {
	private static String server;

	@BeforeClass
	public static void startServer() {
		server = TestServer.url();
	}

	/** Loads the page as the WebView would, and says what it loaded. */
	private static String page(int button, String[] body) throws Exception {
		Intent intent = fromHome(WebViewActivity.class, button);
		WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		String url = shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
		try (InputStream in = new URL(url).openStream()) {
			body[0] = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		return ((TextView) a.findViewById(R.id.webview_title)).getText() + " " + url;
	}

	@Test
	public void showsRulesAndTheLawyersServedDocuments() throws Exception {
		String[] body = new String[1];
		assertEquals("规则规定 " + server + "/gzgd", page(R.id.gzgd, body));
		assertTrue(body[0].contains("<h1>规则规定</h1>"));
		assertEquals("电子送达 " + server + "/email?xyyhdm=LS0001", page(R.id.email, body));
		assertTrue(body[0].contains("张明律师的电子送达文书"));
	}
}
