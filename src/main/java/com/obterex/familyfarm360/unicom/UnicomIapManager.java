/*
 * Drives in-app payment through the dcLoader Utils singleton from one shared manager. init stores
 * the activity and registers this object as the pay-result listener. BuyProduct can be called
 * statically and posts Buy onto that activity's UI thread. Buy allows one payment at a time
 * through mPayInProgress, which PayResult clears before it shows a toast and reports the outcome
 * to native code through checkPaymentStatus.
 */
package com.obterex.familyfarm360.unicom;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.unicom.dcLoader.Utils;

public class UnicomIapManager implements Utils.UnipayPayResultListener {
	private static final String TAG = "UnicomIAP";
	/**
	 * Created lazily by the first sharedInstance call. init must run before BuyProduct, which
	 * dereferences mContext.
	 */
	private static UnicomIapManager sharedInst = null;
	private Activity mContext;
	private boolean mPayInProgress = false;

	private final static String game = "天天农场360版";// appName 游戏名称
	private final static String appid = "YOUR_UNICOM_APP_ID";// appId 应用代码
	private final static String cpCode = "YOUR_UNICOM_CP_CODE";
	private final static String phone = "微信公众号--天天农场"; // 客服联系方式
	private final static String company = "示例公司";
	private final static String cpid = "YOUR_UNICOM_CP_ID";// cpId应用ID

	public static UnicomIapManager sharedInstance() {
		if (sharedInst == null) {
			sharedInst = new UnicomIapManager();
		}

		return sharedInst;
	}

	public void init(Activity context) {
		mContext = context;
		try {
			Utils.getInstances().init(mContext, appid, cpCode, cpid,
					company, phone, game, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean BuyProduct(String vacCode, String customCode,
			String productName, String price, String orderId, String uid,
			String url) {
		Log.d(TAG, "vacCode = " + vacCode + " customCode = " + customCode
				+ " productName = " + productName + " price = " + price
				+ " orderid = " + orderId + " uid = " + uid + " url = " + url);

		sharedInstance().mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UnicomIapManager.sharedInstance().Buy(vacCode, customCode,
						productName, price, orderId, uid, url);
			}

		});

		// Returns true at once; the outcome of the purchase arrives later through PayResult.
		return true;
	}

	public boolean Buy(String vacCode, String customCode, String productName,
			String price, String orderId, String uid, String url) {
		// A request made while another is pending is refused without reaching the SDK.
		if (mPayInProgress) {
			Log.e(TAG, "Another purchase is in progress!");
			return false;
		}

		try {
			mPayInProgress = true;
			Utils.getInstances().setBaseInfo(mContext, true, false, url);
			Utils.getInstances().pay(mContext, vacCode, customCode, productName,
					price, orderId, uid, Utils.VacMode.single, this);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Cleared so that a payment that failed to start does not block later purchases.
			mPayInProgress = false;
			return true;
		}
	}

	@Override
	public void PayResult(String code, int flag, int type, String info) {
		Log.d(TAG, "flag=" + flag + ";type=" + type + ";code=" + code
				+ ";error=" + info);
		String msg = "";
		mPayInProgress = false;
		// Flags other than 1, 2 and 3 leave msg empty, so the toast shows blank text.
		switch (flag) {
		case 1:
			msg = "订单提交成功，正在查询支付结果";
			break;
		case 2:
			msg = "订单提交失败";
			break;
		case 3:
			msg = "您取消了订单";
			break;
		}
		
		// Only flag 1, a submitted order, passes true to the native side.
		if (flag == 1)
			checkPaymentStatus(true);
		else
			checkPaymentStatus(false);

		Toast.makeText(sharedInstance().mContext, msg, Toast.LENGTH_LONG)
				.show();
	}

	public static native void checkPaymentStatus(final boolean isNotify);
}
