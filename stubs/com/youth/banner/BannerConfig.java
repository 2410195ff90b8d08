// Stand-in for the banner library com.youth.banner 1.x (not served here; 2.x has another API): the
// values of Banner's style and indicator gravity.
package com.youth.banner;

public class BannerConfig {

	/** Banner styles. */
	public static final int NOT_INDICATOR = 0;
	public static final int CIRCLE_INDICATOR = 1;
	public static final int NUM_INDICATOR = 2;

	/** Indicator gravity. */
	public static final int LEFT = 5;
	public static final int CENTER = 6;
	public static final int RIGHT = 7;

	/** Default delay between pages, ms. */
	public static final int TIME = 2000;
}
