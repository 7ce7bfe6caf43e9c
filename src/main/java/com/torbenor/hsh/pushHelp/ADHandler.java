/*
 * Turns an advertisement push into an app launch: handle opens LaunchAct in a new task through the
 * application context and passes the push type as the "pushType" extra. PushDemoReceiver builds
 * one for each advertisement payload.
 */
package com.torbenor.hsh.pushHelp;

import android.content.Context;
import android.content.Intent;

import com.torbenor.hsh.LaunchAct;

public class ADHandler implements PushHandler {
	private Context ctx;
	private AdvertisementDTO advertisementDTO;

	public ADHandler(Context ctx, AdvertisementDTO advertisementDTO) {
		this.ctx = ctx;
		this.advertisementDTO = advertisementDTO;
	}

	public Context getCtx() {
		return ctx;
	}

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}

	public AdvertisementDTO getAdvertisementDTO() {
		return advertisementDTO;
	}

	public void setAdvertisementDTO(AdvertisementDTO advertisementDTO) {
		this.advertisementDTO = advertisementDTO;
	}

	@Override
	public void handle() {
		Intent intent = new Intent();
		intent.setClass(ctx.getApplicationContext(), LaunchAct.class);
		// Needed because the activity is started from the application context, not from an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("pushType", advertisementDTO.getPushType());
		ctx.getApplicationContext().startActivity(intent);
	}
}
