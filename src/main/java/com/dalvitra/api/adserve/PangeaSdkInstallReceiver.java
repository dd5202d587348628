/*
 * Handles the Play Store install-referrer broadcast: onReceive URL-decodes the referrer, splits it
 * into key=value pairs and picks out a click id and a partner request id, then saveReferrer writes
 * whichever were found to a private preferences file. Any exception is caught and logged.
 */
package com.dalvitra.api.adserve;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;

import java.net.URLDecoder;

public class PangeaSdkInstallReceiver extends BroadcastReceiver {

	public static final String GROW_MOBILE_INSTALL_RECEIVER = "grow_mobile_install_receiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (!intent.getAction().equals("com.android.vending.INSTALL_REFERRER"))
				return;

			Bundle extras = intent.getExtras();
			String referrer = extras.getString("referrer");
			// Cheap check on the raw string before decoding; a referrer lacking both markers is
			// ignored.
			if (referrer == null || referrer.equals("")
					|| (!referrer.contains("click_id") && !referrer.contains("_req_id")))
				return;
			referrer = URLDecoder.decode(referrer, "UTF-8");
			String[] referrerArray = referrer.split("&");

			String clickId = null;
			String partnerReqId = null;

			for (String referrerItem : referrerArray) {
				// Items like "a=b=c" split into three parts and are skipped, as are keys with no
				// value.
				String[] referrerItemArray = referrerItem.split("=");
				if (referrerItemArray.length != 2)
					continue;

				if (referrerItemArray[0].equals("click_id"))
					clickId = referrerItemArray[1];
				else if (referrerItemArray[0].endsWith("_req_id"))
					partnerReqId = String.format("%s:%s", referrerItemArray[0],
							referrerItemArray[1]);
			}
			if (clickId == null && partnerReqId == null)
				return;

			saveReferrer(context, clickId, partnerReqId);
		} catch (Exception e) {
			PangeaSdk.PangeaSdkLog.e("Error in install receiver: " + e.toString());
		}
	}

	private void saveReferrer(Context context, String clickId, String partnerReqId) {
		SharedPreferences sp = context.getSharedPreferences(GROW_MOBILE_INSTALL_RECEIVER, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		if (clickId != null)
			editor.putString("click_id", clickId);
		if (partnerReqId != null)
			editor.putString("partner_req_id", partnerReqId);
		editor.commit();
	}

}
