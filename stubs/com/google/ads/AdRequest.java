/* Stand-in for the old AdMob SDK's com.google.ads.AdRequest: only its error codes are used. */
package com.google.ads;

/**
 * Only the error codes exist here; the SDK's AdRequest also builds requests with keywords and test
 * devices.
 */
public class AdRequest {

	public enum ErrorCode {
		INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
	}
}
