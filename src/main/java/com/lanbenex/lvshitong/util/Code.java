/*
 * Draws a four-character captcha bitmap and keeps its text in one lazily created shared instance,
 * so the screen that shows the image and the code that checks the input read the same text.
 * createBitmap first picks new text through createCode. It then paints each character in its own
 * cell with a random shift, slant and dark colour, and crosses the result with random lines.
 */
package com.lanbenex.lvshitong.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图形验证码。Each createBitmap draws a new random text, which getCode returns until the next
 * call. The check against what the user typed is made by the caller, ignoring case.
 */
public class Code {

	// 去掉了容易混淆的 0 O o 1 I l
	private static final char[] CHARS = { '2', '3', '4', '5', '6', '7', '8', '9',
			'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'm', 'n', 'p', 'q',
			'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', 'A', 'B', 'C', 'D', 'E',
			'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'P', 'Q', 'R', 'S', 'T', 'U',
			'V', 'W', 'X', 'Y', 'Z' };

	private static final int CODE_LENGTH = 4;
	private static final int LINE_NUMBER = 3;

	private static Code bmpCode;

	private String code;
	private Random random = new Random();

	private Code() {
	}

	/**
	 * Created on first use and shared afterwards; getCode on it returns null until createBitmap
	 * has run once.
	 */
	public static Code getInstance() {
		if (bmpCode == null) {
			bmpCode = new Code();
		}
		return bmpCode;
	}

	/**
	 * 生成 width × height 的验证码图片（两者都须大于0）
	 */
	public Bitmap createBitmap(int width, int height) {
		code = createCode();
		Bitmap bp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bp);
		c.drawColor(Color.rgb(238, 238, 238));

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// Text size follows the bitmap height, e.g. height 60 gives 42 px characters.
		paint.setTextSize(height * 0.7f);
		paint.setFakeBoldText(true);
		// 每个字符占一格，格内随机偏移、倾斜和颜色
		int cell = width / (CODE_LENGTH + 1);
		for (int i = 0; i < CODE_LENGTH; i++) {
			paint.setColor(randomColor());
			// nextInt(11) / 10 − 0.5 gives a slant from −0.5 to 0.5 in steps of 0.1.
			paint.setTextSkewX(random.nextInt(11) / 10f - 0.5f);
			// The width is split into five cells for four characters, which leaves room for the
			// random shift; e.g. width 200 gives cell 40, so character i starts at 20 + 40·i plus
			// 0 to 12 px.
			float x = cell / 2f + i * cell + random.nextInt(Math.max(cell / 3, 1));
			// The baseline sits near three quarters of the height, jittered; e.g. height 60 gives
			// 45 + 0..9 − 5, i.e. 40 to 49. Math.max keeps nextInt's bound at least 1 for tiny
			// sizes, since nextInt(0) throws.
			float y = height * 0.75f + random.nextInt(Math.max(height / 6, 1)) - height / 12f;
			c.drawText(String.valueOf(code.charAt(i)), x, y, paint);
		}
		// 干扰线
		for (int i = 0; i < LINE_NUMBER; i++) {
			paint.setColor(randomColor());
			paint.setStrokeWidth(1.5f);
			c.drawLine(random.nextInt(width), random.nextInt(height),
					random.nextInt(width), random.nextInt(height), paint);
		}
		return bp;
	}

	/** 最近一次生成的验证码文字 */
	public String getCode() {
		return code;
	}

	private String createCode() {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			// Each character is drawn independently, so repeats are possible.
			buffer.append(CHARS[random.nextInt(CHARS.length)]);
		}
		return buffer.toString();
	}

	private int randomColor() {
		// 偏深的颜色，在浅色底上看得清
		return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
	}
}
