/*
 * Callback taking a selected position; its MSAJ and XSAJ fields are implicitly final constants.
 */
package com.lanbenex.lvshitong.wlsa;

public interface ChooserInterface {

	void onItemSelected(int position);

	public static int MSAJ = 1;
	public static int XSAJ = 2;
	
	
}
