/*
 * Forwards the ad SDK's load-success callback to a caller-supplied Handler as a message whose what
 * field is 121, while the other lifecycle callbacks do nothing.
 */
package com.mobile.calleridname.free.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.ads.AdListener;

public class BannerAdListner extends AdListener {
	
	private Context context;
	private Handler handler;
	
	public BannerAdListner(Context context,Handler handler) {
		this.context=context;
		this.handler=handler;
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
		Message msg = new Message();
		// notifies the handler that the banner ad has loaded
		msg.what=121;
		// A null handler is accepted; the load event is then dropped and no message is sent.
		if(handler != null){
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onAdOpened() {
	}
	
	

}
