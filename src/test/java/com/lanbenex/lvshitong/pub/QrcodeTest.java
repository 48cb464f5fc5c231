/*
 * Tests the lawyer's QR-code tab on the home screen. The login values placed in the "lvshitong"
 * prefs decide whose code the server issues. A drawn code is read back from the qr_image bitmap
 * and decoded with ZXing's QRCodeReader, and the payload's leading fields are checked against the
 * user in prefs. Other tests switch the user code between screens, or use an unknown code to see
 * the server's message appear as a toast.
 */
package com.lanbenex.lvshitong.pub;

import static com.lanbenex.lvshitong.pub.PubSupport.app;
import static com.lanbenex.lvshitong.pub.PubSupport.idle;
import static com.lanbenex.lvshitong.pub.PubSupport.login;
import static com.lanbenex.lvshitong.pub.PubSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.HomeActivity;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The lawyer's QR code (tab bt_12368 → QrcodeFragment): EWMSC_Ls issues it, EncodingHandler draws it. */
@RunWith(AppTestRunner.class)
public class QrcodeTest {

	@BeforeClass
	public static void startServer() {
		TestServer.url();
	}

	/**
	 * Builds a fresh HomeActivity on each call, so it reads the prefs as they are at that moment.
	 * The looper is run so the tab's content is in place.
	 */
	private static HomeActivity qrTab() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.bt_12368).performClick();
		idle();
		return home;
	}

	@Test
	public void drawsTheCodeTheCourtIssued() throws Exception {
		login();
		HomeActivity home = qrTab();
		home.findViewById(R.id.generate).performClick();
		waitFor("new code", () -> "二维码获取成功，一分钟后生效！".equals(ShadowToast.getTextOfLatestToast()));
		Bitmap qr = ((BitmapDrawable) ((ImageView) home.findViewById(R.id.qr_image)).getDrawable()).getBitmap();
		// The expected side is 230 density-independent pixels in device pixels. At density 1.0
		// that is 230.
		int side = (int) (230 * app().getResources().getDisplayMetrics().density);
		assertEquals(side, qr.getWidth());
		int[] pixels = new int[side * side];
		// The bitmap's ARGB pixels are copied row by row with a stride of side, which is the form
		// RGBLuminanceSource takes.
		qr.getPixels(pixels, 0, side, 0, 0, side, side);
		// decode throws when no code is found, which fails the test instead of returning text.
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(side, side, pixels)))).getText();
		// The decoded text is the failure message, so a mismatch shows the whole payload.
		assertTrue(text, text.startsWith("LST|LS0001|张明|440100|其他|"));
	}

	/** The code a first lawyer fetched is not shown to the next one who logs in. */
	@Test
	public void theNextLawyerGetsTheirOwnCode() throws Exception {
		login();
		HomeActivity first = qrTab();
		// No generate click is made here: the tab shows a code for the user in prefs without one.
		waitFor("first code", () -> shownCode(first).startsWith("LST|LS0001|"));
		// Only the user code and name change; the other login values stay as login() left them.
		app().getSharedPreferences("lvshitong", Context.MODE_PRIVATE).edit().putString("xyyhdm", "LS0002").putString("yhxm", "李华").commit();
		HomeActivity next = qrTab();
		waitFor("the next lawyer's code", () -> shownCode(next).startsWith("LST|LS0002|李华|"));
	}

	/** The text of the QR code on screen, or "" when none is drawn. */
	private static String shownCode(HomeActivity home) {
		ImageView image = (ImageView) home.findViewById(R.id.qr_image);
		// instanceof is false for a null drawable, so an empty image also yields "".
		if (!(image.getDrawable() instanceof BitmapDrawable)) return "";
		Bitmap qr = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		} catch (Exception e) {
			// An undecodable image counts as no code, which keeps waitFor polling instead of
			// failing.
			return "";
		}
	}

	/** A refusal shows the server's reason (it comes as msg). */
	@Test
	public void showsTheServersRefusal() {
		// There is no login() call. Only the user code is set, and the server refuses it.
		app().getSharedPreferences("lvshitong", Context.MODE_PRIVATE).edit().putString("xyyhdm", "LS9999").commit();
		HomeActivity home = qrTab();
		home.findViewById(R.id.generate).performClick();
		waitFor("refusal", () -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
	}
}
