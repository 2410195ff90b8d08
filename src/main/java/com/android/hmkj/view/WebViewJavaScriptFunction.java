/*
 * Callback contract: implementers receive onJsFunctionCalled with a string tag.
 */
package com.android.hmkj.view;

public interface WebViewJavaScriptFunction {

	public void onJsFunctionCalled(String tag);
}
