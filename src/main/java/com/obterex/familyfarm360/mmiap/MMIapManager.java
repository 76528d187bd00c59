/*
 * Wraps the MM purchase SDK as a process-wide singleton that places purchases and reports their
 * outcome to native code. init must run first: it stores the Activity, sets the app info on the
 * shared Purchase object and starts its initialisation with this object as listener. BuyProduct
 * moves onto the UI thread and calls Buy, which allows one order at a time through mPayInProgress.
 * The SDK later calls onBillingFinish, which clears that flag and reports through the native
 * onPay. The init, query and unsubscribe callbacks only log or print their results.
 */
package com.obterex.familyfarm360.mmiap;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class MMIapManager implements OnPurchaseListener {
	private static final String TAG = "mmiap";
	
	// 应用的APPID和APPKEY
	public static final String APP_ID = "YOUR_MM_APP_ID";
	public static final String APP_KEY = "YOUR_MM_APP_KEY";

	private Activity mContext;
	/**
	 * Pay code of the order in flight; onBillingFinish passes it back to onPay.
	 */
	private String mPayCode = "";	
	public Purchase mPurchase;
	public static MMIapManager ins = null;
	/**
	 * Set when an order is placed and cleared in onBillingFinish or when order throws; while it is
	 * set, Buy turns down new orders.
	 */
	private boolean mPayInProgress = false;
		
	public static MMIapManager instance() {
		if(ins == null) {
			ins = new MMIapManager();
		}
		return ins;
	}

	public void init(Activity context) {
		this.mContext = context;

		try {
			mPurchase = Purchase.getInstance();
			mPurchase.setAppInfo(APP_ID, APP_KEY);			
			// 初始化完成后通过onInitFinish回调通知
			mPurchase.init(mContext, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static boolean BuyProduct(final String payCode, final String userData) {
		// mContext is set only by init, so init must have run before this call.
		MMIapManager.instance().mContext.runOnUiThread(new Runnable() {
			public void run() {
				MMIapManager.instance().Buy(payCode, userData);
			}
		});
		// Only means the request was posted; Buy's own result is discarded.
		return true;
	}

	/**
	 * @param payCode
	 *            计费点代码，传给Purchase.order()
	 * @return flag 表示此次支付是否成功调用
	 */
	public boolean Buy(String payCode, String userData) {
		boolean flag = false;
		// A second request while one is pending is logged and answered with false, not queued.
		if (mPayInProgress) {
			Log.e(TAG, "Another purchase is in progress!");
		} else {
			try {
				mPayCode = payCode;
				mPayInProgress = true;
				// Quantity is fixed at 1, and this object receives the billing callback.
				mPurchase.order(mContext, payCode, 1, userData, false, this);
				flag = true;
			} catch (Exception e) {
				e.printStackTrace();
				// Cleared so that a failed call does not block later purchases.
				mPayInProgress = false;
			}
		}
		return flag;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onAfterApply() {
	}

	@Override
	public void onAfterDownload() {
	}

	@Override
	public void onBeforeApply() {
	}

	@Override
	public void onBeforeDownload() {
	}

	//计费动作的回调，结果通过onPay通知
	@Override
	public void onBillingFinish(int statusCode,HashMap orderInfo) {
		Log.d(TAG, "billing finish, status code = " + statusCode);
		// Cleared before the status is examined, so a new purchase can start whatever the outcome.
		mPayInProgress = false;
		String result = "订购结果：订购成功";
		// Only codes 102 and 104 take the success path; any other code reports failure to onPay
		// with empty order fields.
		if (statusCode == 102 || statusCode == 104) {
			if (orderInfo != null) {
				String leftday = (String) orderInfo.get("LeftDay");
				if (null != leftday && leftday.trim().length() != 0)
					result += ",剩余时间 ： "+ leftday;

				String orderID = (String) orderInfo.get("OrderId");
				if(null != orderID && orderID.trim().length() != 0)
					result += ",OrderID ： " + orderID;

				String paycode = (String) orderInfo.get("Paycode");
				if(null != paycode && paycode.trim().length() != 0)
					result += ",Paycode:" +paycode;
				
				String tradeID = (String) orderInfo.get("TradeID");
				if(null != tradeID && tradeID.trim().length() != 0)
					result += ",tradeID:" +tradeID;
				
				String ordertype = (String) orderInfo.get("OrderType");
				if(null != ordertype && ordertype.trim().length() != 0)
					result += ",ORDERTYPE:" +ordertype;
				// The ids come straight from the map, so they can be null even when the result
				// text left them out.
				onPay(true, mPayCode, orderID, tradeID, ordertype);
			}
		} else {
			result = "订购结果："+ Purchase.getReason(statusCode);
			onPay(false, mPayCode, "", "", "");
		}
		Log.e(TAG, result);
	}

	@Override
	public void onInitFinish(int statusCode) {
		Log.e(TAG, "Init finish, status code = " + statusCode + " reason=" +Purchase.getReason(statusCode));
	}

	//查询业务
	@Override
	public void onQueryFinish(int statusCode, HashMap orderInfo) {
		Log.d(TAG, "license finish, status code = "+ statusCode);
		
		String result = "查询成功,该商品已购买";
		// Only 101 counts as a successful query here.
		if (statusCode != 101) {
			result = "查询结果：" + Purchase.getReason(statusCode);
		}else{
			String leftday = (String) orderInfo.get("LeftDay");
			if (null != leftday && leftday.trim().length() != 0) {
				result += ",剩余时间 ： " + leftday;
			}
			String orderID = (String) orderInfo.get("OrderId");
			if(null != orderID && orderID.trim().length() != 0)
				result += ",OrderID ： " + orderID;

			String paycode = (String) orderInfo.get("Paycode");
			if(null != paycode && paycode.trim().length() != 0)
				result += ",Paycode:" + paycode;
		}
		System.out.println(result);
	}

	//退订
	@Override
	public void onUnsubscribeFinish(int statusCode) {
		String result = "退订结果：" + Purchase.getReason(statusCode);
		System.out.println(result);
	}
	
	/**
	 * Implemented natively; on failure it receives empty strings for the order, trade and type
	 * fields.
	 */
	public static native void onPay(boolean bSuccess, String payCode, String orderId, String tradeId, String orderType);
}
