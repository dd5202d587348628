/*
 * Thread subclass holding one parameter bundle that each billing request's run reads back through
 * GetParam.
 */
package com.DalviTra.AndroidInAppBilling;

import android.os.Bundle;

public class BillingAsyncTask extends Thread {
	private Bundle m_Parme;

	public BillingAsyncTask(Bundle Parme) {
		m_Parme = Parme;
	}

	public Bundle GetParam() {
		return m_Parme;
	}
}
