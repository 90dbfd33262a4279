/*
 * Ad listener that overrides five lifecycle callbacks without acting on any of them; every failure
 * code falls to the default branch and returns.
 */
package com.mobile.calleridname.free.utils;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class ToastAdListener extends AdListener {
	
	private Context context;
	
	public ToastAdListener(Context context) {
		this.context=context;
	}

	@Override
	public void onAdClosed() {
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		switch(errorCode){
		default:
			return;
		}
	}

	@Override
	public void onAdLeftApplication() {
	}

	@Override
	public void onAdLoaded() {
	}

	@Override
	public void onAdOpened() {
	}
	
	

}
