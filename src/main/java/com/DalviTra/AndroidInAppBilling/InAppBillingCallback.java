/*
 * Lists the methods the billing handler calls on the UI thread, one for each event type that
 * Message.arg1 selects.
 */
package com.DalviTra.AndroidInAppBilling;

import android.os.Bundle;

public interface InAppBillingCallback {
	void OnCatchException(String what);
	void OnConnectService();
	void OnDisconnectService();
	void OnQueryBillingSuppertedFinish(int result);
	void OnQuerySkuDetailsFinish(Bundle result);
	void OnQueryBuyIntent(Bundle result);
	void OnPurchases(Bundle result);
	void OnConsumePurchase(int result);
};
