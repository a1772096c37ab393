// Stand-in for Facebook Audience Network's ad errors: the codes the app tells apart.
package com.facebook.ads;

public class AdError {
	public static final AdError NO_FILL = new AdError(1);
	public static final AdError LOAD_TOO_FREQUENTLY = new AdError(2);
	public static final AdError INTERNAL_ERROR = new AdError(3);
	public static final AdError MISSING_PROPERTIES = new AdError(4);

	private int errorCode;

	public AdError(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
