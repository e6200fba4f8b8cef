/*
 * Groups the advertising identifiers as compile-time string constants: one app identifier, banner,
 * splash, native express and interstitial unit identifiers, and a second banner and interstitial
 * pair ending in 2.
 */
package net.cybelia.star.constant;

public class AdConstants {
	
	public static final String GDT_APP_ID = "YOUR_GDT_APP_ID";
	public static final String GDT_BANNER_AD_ID = "YOUR_GDT_BANNER_AD_ID";
	public static final String GDT_SPLASH_AD_ID = "YOUR_GDT_SPLASH_AD_ID";
	public static final String GDT_NATIVE_EXPRESS_AD_ID = "YOUR_GDT_NATIVE_EXPRESS_AD_ID";
	public static final String GDT_INTERTERISTAL_AD_ID = "YOUR_GDT_INTERTERISTAL_AD_ID";
	
	public static final String GDT_BANNER_AD_ID2 = "YOUR_GDT_BANNER_AD_ID2";
	public static final String GDT_INTERTERISTAL_AD_ID2 = "YOUR_GDT_INTERTERISTAL_AD_ID2";

}
