/*
 * Stand-in for the Play Store's billing service, which can't be had here. It answers unpaid:
 * nothing is owned and nothing a purchase screen does makes an item owned. A run binds it as
 * the device's com.android.vending billing service (the host's part).
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class StoreBillingService extends IInAppBillingService.Stub {
	private static final int RESULT_OK = 0;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ITEM_ALREADY_OWNED = 7;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	private final Context mContext;

	/** The owned items: sku to purchase token. */
	protected final Map<String, String> mOwned = new LinkedHashMap<String, String>();

	public StoreBillingService(Context context) {
		mContext = context;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 && ("inapp".equals(type) || "subs".equals(type)) ? RESULT_OK
				: RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			// Each detail here holds only productId and type, whereas Google Play's SKU details
			// JSON also carries a title, a description and a price.
			details.add(String.format("{\"productId\":\"%s\",\"type\":\"%s\"}", sku, type));
		}
		Bundle res = response(isBillingSupported(apiVersion, packageName, type));
		res.putStringArrayList("DETAILS_LIST", details);
		return res;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		if (mOwned.containsKey(sku)) {
			return response(RESULT_ITEM_ALREADY_OWNED);
		}
		Intent purchase = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
				.putExtra("sku", sku).putExtra("type", type).putExtra("developerPayload", developerPayload);
		Bundle res = response(RESULT_OK);
		res.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, purchase,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return res;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> items = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (Map.Entry<String, String> owned : mOwned.entrySet()) {
			items.add(owned.getKey());
			data.add(String.format("{\"packageName\":\"%s\",\"productId\":\"%s\",\"purchaseToken\":\"%s\"}",
					packageName, owned.getKey(), owned.getValue()));
			// Each signature is an empty string in this stub, whereas Google Play signs each
			// purchase's data with the app's key.
			signatures.add("");
		}
		Bundle res = response(RESULT_OK);
		res.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
		res.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		res.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		res.putString("INAPP_CONTINUATION_TOKEN", null);
		return res;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return mOwned.values().remove(purchaseToken) ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}

	private static Bundle response(int code) {
		Bundle res = new Bundle();
		res.putInt("RESPONSE_CODE", code);
		return res;
	}
}
