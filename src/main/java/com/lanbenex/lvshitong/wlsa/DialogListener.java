/*
 * Callback that hands an untyped result object back to the caller so it can refresh its UI.
 */
package com.lanbenex.lvshitong.wlsa;

public interface DialogListener {

	public void refreshUI(Object obj);
	
}
