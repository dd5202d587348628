/*
 * Wraps the in-app billing service (API version 3) behind static calls that each start one request
 * and report its result later through an InAppBillingCallback. Setup must come first:
 * setMainActivity, setInAppBillingCallback and setPackageName all have to run before
 * setupBillingService or any query, or checkEvn throws. Each request bumps a shared counter and
 * hands its remote call to a worker thread or the UI thread. Results come back as Messages to a
 * main-looper Handler, which counts the request down and calls the matching callback method.
 * checkEvn refuses a new request while the counter is above zero, so requests run one at a time.
 */
package com.DalviTra.AndroidInAppBilling;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

public class AndroidInAppBilling {
	// the in app billing version. For the google play, it is fix value 3;
	static final public int GIAB_INAPP_BILLING_VERSION = 3;

	// The operate which will be done
	static final public int GIAB_ASYN_TYPE_IS_SUPPORTED = 1;
	static final public int GIAB_ASYN_TYPE_GET_SKU_DETAILS = 2;
	static final public int GIAB_ASYN_TYPE_GET_BUY_INTENT = 3;
	static final public int GIAB_ASYN_TYPE_GET_PURCHASES = 4;
	static final public int GIAB_ASYN_TYPE_CONSUME_PURCHASES = 5;
	/**
	 * CATCH_EXCEPTION carries a message string under "Result" rather than a billing code, and
	 * CONNECT_FINISH and DISCONNECT_FINISH carry an empty bundle.
	 */
	static final public int GIAB_ASYN_TYPE_CATCH_EXCEPTION = 6;
	static final public int GIAB_ASYN_TYPE_CONNECT_FINISH = 7;
	static final public int GIAB_ASYN_TYPE_DISCONNECT_FINISH = 8;

	// The result of the operate
	static final public int GIAB_BILLING_RESPONSE_RESULT_OK = 0;
	static final public int GIAB_BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	static final public int GIAB_BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	static final public int GIAB_BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	static final public int GIAB_BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
	static final public int GIAB_BILLING_RESPONSE_RESULT_ERROR = 6;
	static final public int GIAB_BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	static final public int GIAB_BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	// The type of the in app items
	static final public String GIAB_ITEM_TYPE_INAPP = "inapp";
	static final public String GIAB_ITEM_TYPE_SUBS = "subs";

	// the request count of the billing service.
	private static int s_BillingRqCount = 0;

	// the mainloop handler, all billing results are dispatched to the
	// callback through this handler
	private static Handler s_MainloopHandler = null;

	// the mainActivity object, we use it to run method on the main thread
	private static Activity s_MainActivity = null;

	// The callback object, when get some return from the billing service, we
	// send it though the callback.
	private static InAppBillingCallback s_CallbackObj = null;

	// your package name, we use it as the param of the billing service calls.
	private static String s_PackageName = "";

	// the google play service connection object, we bind it while we start to
	// using in app billing service.
	private static ServiceConnection s_ConnectionServer = null;

	// the google play billing service object.
	private static IInAppBillingService s_BillingServer;

	// The call to let android In App Billing library know which
	// activity is the main activity, it is used to run code on the UI thread
	static public void setMainActivity(Activity MainActivity) {
		// Only the first activity is kept; later calls return before reaching the handler setup,
		// so the handler is created once, here, and every later request depends on it.
		if (s_MainActivity == null) {
			s_MainActivity = MainActivity;
		} else {
			return;
		}
		setupMainloopEventHandle();
	}

	// set the callback, all the in app billing respond will send to here.
	static public void setInAppBillingCallback(InAppBillingCallback CBObj) {
		// A second callback is ignored without error; the first one set receives all events.
		if (s_CallbackObj == null) {
			s_CallbackObj = CBObj;
		}
	}

	// set the package name, we use it as the param of the billing service
	// calls. It can only be set once.
	static public void setPackageName(String package_name) {
		if (s_PackageName == "") {
			s_PackageName = package_name;
		}
	}

	// bind the google play billing service on the UI thread; if it is already
	// connected, just report the connection again.
	static public void setupBillingService() throws Exception {
		// Already connected: no checkEvn and no counter increment, just the connect event sent to
		// the callback again.
		if (s_ConnectionServer != null && s_BillingServer != null){
			sendEvent(GIAB_ASYN_TYPE_CONNECT_FINISH, new Bundle());
			return;
		}
		else
		{
			checkEvn();
		}

		// Counted before the bind is posted; the CONNECT_FINISH or CATCH_EXCEPTION event that
		// follows counts it back down in the handler.
		s_BillingRqCount++;
		s_MainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Built on the UI thread; the binder arrives in onServiceConnected, and from then
				// on the query methods stop throwing "Have not connect service!".
				s_ConnectionServer = new ServiceConnection() {
					@Override
					public void onServiceConnected(ComponentName name,
							IBinder service) {
						s_BillingServer = IInAppBillingService.Stub
								.asInterface(service);
						sendEvent(GIAB_ASYN_TYPE_CONNECT_FINISH, new Bundle());
					}

					@Override
					public void onServiceDisconnected(ComponentName name) {
						// Clearing both fields makes the next setupBillingService bind again
						// instead of just re-reporting, and makes queries throw until then.
						s_ConnectionServer = null;
						s_BillingServer = null;
						sendEvent(GIAB_ASYN_TYPE_DISCONNECT_FINISH,
								new Bundle());
					}
				};
				// The intent names the action and, through setPackage, the one app allowed to
				// handle it; queryIntentServices checks that such a service exists before binding.
				Intent serviceIntent = new Intent(
						"com.android.vending.billing.InAppBillingService.BIND");
				serviceIntent.setPackage("com.android.vending");
				List<ResolveInfo> seriviceTable = s_MainActivity
						.getPackageManager().queryIntentServices(serviceIntent,
								0);
				// No matching service: the result is reported through the exception event, so the
				// callback still hears back and the pending request is counted down.
				if (seriviceTable == null || seriviceTable.isEmpty()) {
					s_ConnectionServer = null;
					s_BillingServer = null;
					Bundle data = new Bundle();
					data.putString("Result",
							"Billing service unavailable on device.");
					sendEvent(GIAB_ASYN_TYPE_CATCH_EXCEPTION, data);
				} else {
					s_MainActivity.bindService(serviceIntent,
							s_ConnectionServer, Context.BIND_AUTO_CREATE);
				}
			}
		});
	}

	static public void isBillingSupported(final int apiVersion,
			final String type) throws Exception {
		Log.d("com.DalviTra.GOG", "the function AndroidInAppBilling.isBillingSupported being called.");
		checkEvn();

		if (s_BillingServer == null) {
			throw new Exception("Have not connect service!");
		}
		Log.d("com.DalviTra.GOG", "it has past all the check of isBillingSupported");
		Bundle param = new Bundle();
		param.putInt("ApiVersion", apiVersion);
		param.putString("Type", type);

		// run is overridden here, so whichever thread calls it makes the remote call; the
		// parameters travel in the bundle and are read back through GetParam.
		BillingAsyncTask BillingAsyncTaskObj = new BillingAsyncTask(param) {
			public void run() {
				Bundle param = this.GetParam();
				final int apiVersion = param.getInt("ApiVersion");
				final String type = param.getString("Type");
				try {
					Log.d("com.DalviTra.GOG", "s_BillingServer.isBillingSupported(apiVersion, s_PackageName, type)");
					final int res = s_BillingServer.isBillingSupported(
							apiVersion, s_PackageName, type);
					Bundle data = new Bundle();
					data.putInt("Result", res);
					sendEvent(GIAB_ASYN_TYPE_IS_SUPPORTED, data);
				} catch (RemoteException e) {
					// A failed remote call still yields an event, so the counter is released and
					// the callback gets the exception message.
					e.printStackTrace();
					Bundle data = new Bundle();
					data.putString("Result", e.getMessage());
					sendEvent(GIAB_ASYN_TYPE_CATCH_EXCEPTION, data);
				}
			}
		};
		s_BillingRqCount++;
		// Unlike the other queries, this task is handed to runOnUiThread, so run executes on the
		// UI thread instead of on a new thread from start().
		s_MainActivity.runOnUiThread(BillingAsyncTaskObj);
	}

	static public void getSkuDetails(final int apiVersion, final String type,
			final String[] item_id_list) throws Exception {
		checkEvn();

		if (s_BillingServer == null) {
			throw new Exception("Have not connect service!");
		}
		// Drops repeated IDs while keeping first-seen order, e.g. {"a","b","a"} becomes [a, b];
		// contains scans the list each time, so the cost grows with the square of its length.
		ArrayList<String> item_id_array = new ArrayList<String>();
		for (String sku : item_id_list) {
			if (!item_id_array.contains(sku)) {
				Log.d("com.DalviTra.GOG", "add sku:" + sku + " to item_id_array");
				item_id_array.add(sku);
			}
		}

		// This same bundle is passed to the service as its SKU bundle, so the ID list must sit
		// under "ITEM_ID_LIST"; the ApiVersion and Type keys ride along with it.
		Bundle Param = new Bundle();
		Param.putInt("ApiVersion", apiVersion);
		Param.putString("Type", type);
		Param.putStringArrayList("ITEM_ID_LIST", item_id_array);

		BillingAsyncTask BillingAsyncTaskObj = new BillingAsyncTask(Param) {
			public void run() {
				Bundle param = this.GetParam();
				final int apiVersion = param.getInt("ApiVersion");
				final String type = param.getString("Type");
				try {
					final Bundle res = s_BillingServer.getSkuDetails(
							apiVersion, s_PackageName, type, param);
					// The response code is only read for logging; the whole reply bundle is
					// forwarded whatever its code, so the callback must check RESPONSE_CODE
					// itself.
					final int respondCode = res.getInt("RESPONSE_CODE");
					if (respondCode == GIAB_BILLING_RESPONSE_RESULT_OK) {
						final ArrayList<String> details = res
								.getStringArrayList("DETAILS_LIST");
						Log.d("com.dalvitra.GOG ..... ",
								"details' s size is " + details.size());
					}
					Bundle data = new Bundle();
					data.putBundle("Result", res);
					sendEvent(GIAB_ASYN_TYPE_GET_SKU_DETAILS, data);
				} catch (RemoteException e) {
					e.printStackTrace();
					Bundle data = new Bundle();
					data.putString("Result", e.getMessage());
					sendEvent(GIAB_ASYN_TYPE_CATCH_EXCEPTION, data);
				}
			}
		};
		s_BillingRqCount++;
		BillingAsyncTaskObj.start();
	}

	/**
	 * Synchronous, unlike the other requests: no thread, no event and no counter change, and the
	 * service's reply bundle goes straight back to the caller.
	 */
	static public Bundle getBuyIntent(int apiVersion,final String sku,final String type,final String developerPayload) throws Exception{
		checkEvn();

		if (s_BillingServer == null) {
			throw new Exception("Have not connect service!");
		}
		
		// Runs on the caller's thread, and a RemoteException propagates to the caller through the
		// declared throws clause.
		final Bundle res = s_BillingServer.getBuyIntent(apiVersion, s_PackageName, sku, type, developerPayload);
		
		return res;
	}
	
	/**
	 * Counts an outstanding request by hand so that checkEvn blocks others; the event sent by
	 * onBuyIntentRespond counts it down again when the handler delivers it.
	 */
	static public void lockBillingRqCount() {
		s_BillingRqCount++;
	}

	// handle the result of the purchase intent; requestCode carries the
	// activity result code
	static public void onBuyIntentRespond(final int respondCode,
			int requestCode, Intent Data) {
		// Needs setMainActivity first, since sendEvent posts to the handler created there; this
		// method does not run checkEvn.
		Bundle data = new Bundle();
		// RESULT_OK is -1 and RESULT_CANCELED is 0; any other activity result, e.g. a custom code
		// 1, takes the third branch with the number in the message.
		if (requestCode == Activity.RESULT_OK) {
			// A missing RESPONSE_CODE extra reads as 0, the same value as
			// GIAB_BILLING_RESPONSE_RESULT_OK.
			data.putInt("RESPONSE_CODE", Data.getIntExtra("RESPONSE_CODE", 0));
			data.putString("INAPP_PURCHASE_DATA",
					Data.getStringExtra("INAPP_PURCHASE_DATA"));
			data.putString("INAPP_DATA_SIGNATURE",
					Data.getStringExtra("INAPP_DATA_SIGNATURE"));
			sendEvent(GIAB_ASYN_TYPE_GET_BUY_INTENT, data);
		} else if (requestCode == Activity.RESULT_CANCELED) {
			Bundle exdata = new Bundle();
			exdata.putString("Result", "User give up to purchase.");
			sendEvent(GIAB_ASYN_TYPE_CATCH_EXCEPTION, exdata);
		} else {
			Bundle exdata = new Bundle();
			exdata.putString("Result", "Purchase intent return unknown result:"
					+ requestCode);
			sendEvent(GIAB_ASYN_TYPE_CATCH_EXCEPTION, exdata);
		}
		return;
	}

	// a continuation token of "nil" means no token
	static public void getPurchases(final int apiVersion, final String type,
			final String continuationToken) throws Exception {
		checkEvn();

		if (s_BillingServer == null) {
			throw new Exception("Have not connect service!");
		}

		Bundle Param = new Bundle();
		Param.putInt("ApiVersion", apiVersion);
		Param.putString("Type", type);
		Param.putString("ContinuationToken", continuationToken);

		BillingAsyncTask BillingAsyncTaskObj = new BillingAsyncTask(Param) {
			public void run() {
				Bundle param = this.GetParam();
				final int apiVersion = param.getInt("ApiVersion");
				final String type = param.getString("Type");
				final String continuationToken = param
						.getString("ContinuationToken");
				try {
					Bundle res;
					// The literal comparison also sends a null token to the service as null,
					// through the else branch.
					if ("nil".equals(continuationToken))
						res = s_BillingServer.getPurchases(apiVersion,
								s_PackageName, type, null);
					else
						res = s_BillingServer.getPurchases(apiVersion,
								s_PackageName, type, continuationToken);

					Bundle data = new Bundle();
					data.putBundle("Result", res);
					sendEvent(GIAB_ASYN_TYPE_GET_PURCHASES, data);
				} catch (RemoteException e) {
					e.printStackTrace();
					Bundle data = new Bundle();
					data.putString("Result", e.getMessage());
					sendEvent(GIAB_ASYN_TYPE_CATCH_EXCEPTION, data);
				}
			}
		};
		s_BillingRqCount++;
		BillingAsyncTaskObj.start();
	}

	static public void consumePurchase(final int apiVersion,
			final String purchaseToken) throws Exception {
		checkEvn();

		if (s_BillingServer == null) {
			throw new Exception("Have not connect service!");
		}

		Bundle Param = new Bundle();
		Param.putInt("ApiVersion", apiVersion);
		Param.putString("PurchaseToken", purchaseToken);

		BillingAsyncTask BillingAsyncTaskObj = new BillingAsyncTask(Param) {
			public void run() {
				Bundle param = this.GetParam();
				final int apiVersion = param.getInt("ApiVersion");
				final String purchaseToken = param.getString("PurchaseToken");
				try {
					final int res = s_BillingServer.consumePurchase(apiVersion,
							s_PackageName, purchaseToken);
					Bundle data = new Bundle();
					// The service returns a plain response code, forwarded as an int under
					// "Result".
					data.putInt("Result", res);
					sendEvent(GIAB_ASYN_TYPE_CONSUME_PURCHASES, data);
				} catch (RemoteException e) {
					e.printStackTrace();
					Bundle data = new Bundle();
					data.putString("Result", e.getMessage());
					sendEvent(GIAB_ASYN_TYPE_CATCH_EXCEPTION, data);
				}
			}
		};
		s_BillingRqCount++;
		BillingAsyncTaskObj.start();
	}

	static private void sendEvent(int billingCode, Bundle Data) {
		Message msg = Message.obtain();
		// This marker lets the handler tell billing messages from others on the main looper; arg1
		// selects the callback and arg2 is always 0.
		msg.what = 15479;
		msg.arg1 = billingCode;
		msg.arg2 = 0;
		msg.setData(Data);
		// Throws NullPointerException if setMainActivity never ran, since the handler is created
		// there.
		s_MainloopHandler.sendMessage(msg);
		return;
	}

	// set up the main looper handler that dispatches billing events to the
	// callback
	static private void setupMainloopEventHandle() {
		// Bound to the main looper, so the callbacks run on the UI thread whichever thread sent
		// the event.
		if (s_MainloopHandler == null) {
			s_MainloopHandler = new Handler(Looper.getMainLooper(),
					new Handler.Callback() {
						public boolean handleMessage(Message msg) {
							boolean isBillingMsg = false;
							// Messages without the marker, or arriving before a callback is set,
							// return false and leave the counter untouched.
							if (msg.what == 15479
									&& s_CallbackObj != null) {
								// Every delivered billing event, including exceptions and connect
								// or disconnect notices, closes one request in the counter.
								s_BillingRqCount--;
								msg.peekData();
								switch (msg.arg1) {
								case GIAB_ASYN_TYPE_IS_SUPPORTED: {
									final int res = msg.getData().getInt(
											"Result");
									s_CallbackObj
											.OnQueryBillingSuppertedFinish(res);
								}
									break;
								case GIAB_ASYN_TYPE_GET_SKU_DETAILS: {
									Bundle res = msg.getData().getBundle(
											"Result");
									s_CallbackObj.OnQuerySkuDetailsFinish(res);
								}
									break;
								case GIAB_ASYN_TYPE_GET_BUY_INTENT: {
									// The purchase result is handed over as the whole message
									// bundle, not nested under "Result" as SKU details and
									// purchases are.
									final Bundle Result = msg.getData();
									s_CallbackObj.OnQueryBuyIntent(Result);
								}
									break;
								case GIAB_ASYN_TYPE_GET_PURCHASES: {
									Bundle res = msg.getData().getBundle(
											"Result");
									s_CallbackObj.OnPurchases(res);
								}
									break;
								case GIAB_ASYN_TYPE_CONSUME_PURCHASES: {
									final int res = msg.getData().getInt(
											"Result");
									s_CallbackObj.OnConsumePurchase(res);
								}
									break;
								case GIAB_ASYN_TYPE_CATCH_EXCEPTION: {
									final String what = msg.getData()
											.getString("Result");
									s_CallbackObj.OnCatchException(what);
								}
									break;
								case GIAB_ASYN_TYPE_CONNECT_FINISH: {
									s_CallbackObj.OnConnectService();
								}
									break;
								case GIAB_ASYN_TYPE_DISCONNECT_FINISH: {
									s_CallbackObj.OnDisconnectService();
								}
									break;
								// An unrecognized arg1 is still counted down and reported as an
								// exception.
								default: {
									s_CallbackObj
											.OnCatchException("Find an unknown respond type.");
								}
									break;
								}
								isBillingMsg = true;
							}
							return isBillingMsg;
						}
					});
		}
	}

	/**
	 * The checks run in this order and the first failure throws, so a pending request is reported
	 * before any missing setup.
	 */
	static private void checkEvn() throws Exception {
		if (s_BillingRqCount > 0) {
			throw new Exception("Wait last request finished.");
		}
		// Both fields come from setMainActivity, so either one being null gives the same message.
		if (s_MainloopHandler == null || s_MainActivity == null) {
			throw new Exception("Have no main activity");
		}
		if (s_CallbackObj == null) {
			throw new Exception("Must set callback object.");
		}
		if (s_PackageName == "") {
			throw new Exception("Must set package name for billing.");
		}
	}
}
