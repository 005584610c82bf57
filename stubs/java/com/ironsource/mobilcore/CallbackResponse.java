package com.ironsource.mobilcore;

/** Stand-in for the ad SDK's callback of a shown ad. */
public interface CallbackResponse {

	enum TYPE {
		INTERSTITIAL_CLOSED
	}

	void onConfirmation(TYPE type);
}
