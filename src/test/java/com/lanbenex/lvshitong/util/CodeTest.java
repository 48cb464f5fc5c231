package com.lanbenex.lvshitong.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;

import com.lanbenex.lvshitong.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class CodeTest {

	@Test
	public void eachPictureHasItsOwnText() {
		// MainActivity draws a new picture when it is tapped, and checks the typed text against
		// getCode(): it must be the text of the picture now shown, not of the one before
		Code code = Code.getInstance();
		Bitmap first = code.createBitmap(100, 40);
		String firstText = code.getCode();
		Bitmap second = code.createBitmap(100, 40);
		assertNotEquals(firstText, code.getCode());
		assertEquals(4, code.getCode().length());
		assertEquals(100, second.getWidth());
		assertEquals(40, first.getHeight());
	}
}
