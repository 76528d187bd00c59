/*
 * Bridges the game's native code to the game-center SDK. Static entry points called from native
 * code reach a lazily created singleton. That singleton runs SDK login, friend lists, invitations,
 * payment and score upload on the host activity, and reports results back through the native
 * methods declared here. Login runs through onLogin(TokenInfo), which fetches the user record,
 * stores it with the token and then loads friends. Several features check that stored user first
 * and do nothing, or return false, without it. Payment runs startPay, then pay, then mPayCallback,
 * which share the current order id and the two token-validity flags.
 */
package com.obterex.familyfarm360.qh360;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.obterex.familyfarm360.R;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the SDK user base class. The methods below use its act, mQihooUserInfo, mTokenInfo,
 * token flags, mLoginTime and login helpers as shared state.
 */
public class QH360Manager extends SdkUserBaseActivity {
	private static final String TAG = "QH360";
	/**
	 * Notify address sent with each order. pay reads it at call time, so a SetUrl call takes
	 * effect only for purchases started after it.
	 */
	public static String QH360_PAY_NOTIFYURL = "http://payment-sandbox.game-backend.example/callback/qihoo/"; //default
	public static String QH360_ACCESSTOKEN_URL = "http://payment-sandbox.game-backend.example/callback/qihoo_get_access_token/"; //default
	private static QH360Manager manager = null;
	/**
	 * Creates the shared instance on the first call and returns that same object afterwards. Every
	 * static entry point goes through it, so its state lasts as long as the class stays loaded.
	 */
	public static QH360Manager instance() {
		if(manager==null){
			manager = new QH360Manager();
		}
		return manager;
	}
	
	
	
    private QihooUserInfoTask mUserInfoTask;
    private ProgressDialog mProgress;
    private String mCurrOrderId = "";
    
    public QH360Manager() {
    	
	}
  
    
    /**
     * Overrides each address only when its argument is non-null and non-empty. For example,
     * SetUrl("", x) keeps the current notify address and replaces only the token address.
     */
    public static void SetUrl(String payNotifyUrl, String accessTokenUrl){
    	Log.d(TAG, "payNotifyUrl=" + payNotifyUrl + " accessTokenUrl=" + accessTokenUrl);
    	if(!TextUtils.isEmpty(payNotifyUrl)){
    		QH360_PAY_NOTIFYURL = payNotifyUrl;
    		Log.d(TAG, "set QH360_PAY_NOTIFYURL=" + payNotifyUrl);
    	}
    	if(!TextUtils.isEmpty(accessTokenUrl)){
    		QH360_ACCESSTOKEN_URL = accessTokenUrl;
    		Log.d(TAG, "set QH360_ACCESSTOKEN_URL=" + accessTokenUrl);
    	}
    }
    
	
    /**
     * Passed to Matrix.init. Its execute body is empty, so every function code the SDK sends
     * through it is ignored.
     */
    protected CPCallBackMgr.MatrixCallBack mSDKCallback = new CPCallBackMgr.MatrixCallBack() {
        @Override
        public void execute(Context context, int functionCode, String functionParams) {
        }
    };
    
    
    
    /**
     * Returns true for any non-null context and false for null. No orientation is actually read.
     */
    protected boolean getLandscape(Context ctx){
        boolean retVal = false;
        
        if(ctx != null)
            retVal =true;
        
        return retVal;
    }
    
    /**
     * Initialises the SDK with the activity and callback, then the base class, then sets the SDK
     * kill-app tag, in that order.
     */
    public void onCreate(Activity act){
    	Matrix.init(act, mSDKCallback);
    	super.init(act);
    	Matrix.setKillAppTag(true);
    	
    }
    
	/**
	 * Tears down the SDK for this activity before the base-class cleanup runs.
	 */
	public void onDestroy(Activity act){
        Matrix.destroy(act);
        super.onDestroy();
	}
	
	
	/**
	 * Starts SDK login on the singleton and always returns true, whatever the login outcome turns
	 * out to be.
	 */
	public static boolean login(){
		instance().doSdkLogin(true);
		return true;
	}


	/**
	 * Handles a received token. A null token or an empty access token reports failure to native
	 * code at once. Otherwise it marks both token flags valid and fetches the user record before
	 * reporting success.
	 */
	@Override
	public void onLogin(final TokenInfo tokenInfo) {
        if (tokenInfo == null || tokenInfo.getAccessToken() == null || TextUtils.isEmpty(tokenInfo.getAccessToken())) {
            Toast.makeText(act, R.string.get_token_fail, Toast.LENGTH_LONG).show();
            this.onLogin(false);
            return;
        }
    	isAccessTokenValid = true;
    	isQTValid = true;
        // A local task rather than the mUserInfoTask field, so the cancel listener below cancels
        // exactly this request.
        final QihooUserInfoTask userInfoTask = QihooUserInfoTask.newInstance();
        // Cancelling this progress dialog cancels the pending user-info request.
        final ProgressDialog progress = ProgressUtil.show(act, R.string.get_user_title, R.string.get_user_message, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (userInfoTask != null) {
                    userInfoTask.doCancel();
                }
            }
        });
        // Requests the user record with the access token and the SDK app key. The listener runs
        // when that request finishes.
        userInfoTask.doRequest(act,
                tokenInfo.getAccessToken(),
                Matrix.getAppKey(act),
                new QihooUserInfoListener() {
                    @Override
                    public void onGotUserInfo(QihooUserInfo userInfo) {
                        // Dismissed first, so the dialog closes on both the failure path and the
                        // success path.
                        progress.dismiss();
                        if (userInfo == null || !userInfo.isValid()) {
                            Toast.makeText(act, "从应用服务器获取用户信息失败", Toast.LENGTH_LONG).show();
                            onLogin(false);
                            return;
                        } 

                        // Stored before getFriendsAtLogin runs, because getFriends checks
                        // mQihooUserInfo and sends nothing without it.
                        mQihooUserInfo = userInfo;
                        mTokenInfo = tokenInfo;
                        Log.d(TAG, "onGotTokenInfo code received=" + !TextUtils.isEmpty(mTokenInfo.getAccessToken()));

                        Log.d(TAG, "onGotUserInfo id= " + mQihooUserInfo.getId() + "userInfo=" + mQihooUserInfo.getName());
                        // Native code gets the id, name and avatar. Then getFriendsAtLogin reports
                        // login success and loads up to 100 friends starting at index 0.
                        onGotUser(mQihooUserInfo.getId(), mQihooUserInfo.getName(), mQihooUserInfo.getAvatar());
                        getFriendsAtLogin(0, 100);
                    }
                });
	}
	
	/**
	 * Static friend query for native code. It returns false, with no callback, when no user is
	 * stored. Otherwise each parsed friend goes to onGotFriend and onGetFriendDone follows, except
	 * when errno is non-zero.
	 */
	public static boolean getFriendList(){
		return instance().getFriends(0, 100, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                Log.d(TAG, "getFriends data=" + data);
                try {
	        		// Malformed JSON or a missing key throws into the catch below. That ends the
	        		// loop, so a friend lacking one field also drops every later friend, but
	        		// onGetFriendDone still runs.
	        		JSONObject json = new JSONObject(data);
	        		int errno = json.getInt("errno");
	        		if( errno != 0){
	        			Log.e(TAG, "get friends has error errno=" + String.valueOf(errno));
	        			// on error the done notification is not sent
	        			return;
	        		}else{
	        			String errmsg = json.getString("errmsg");
	        			
	        			// Any errmsg other than "ok" skips the list but still reaches
	        			// onGetFriendDone.
	        			if(errmsg.equals("ok")){
	        				JSONArray arr = json.getJSONObject("data").getJSONArray("all");
	        				
	        				for (int i = 0; i < arr.length(); i++){
	        					JSONObject friend = arr.getJSONObject(i);
	        					if(friend == null)
	        						continue;
	        					String qid = friend.getString("qid");
	        					String nick = friend.getString("nick");
	        					String phone = friend.getString("phone");
	        					String avatar = friend.getString("avatar");
	        					String src = friend.getString("src");
	        					// Only a value of exactly 1 counts as played. Values such as 0 or
	        					// 2 give false.
	        					boolean isplayed = friend.getInt("is_played_this_game") == 1 ? true : false;
	        					Log.d(TAG, "Friend qid=" + qid + " nick=" + nick + " phone=" + phone + " avatar=" + avatar + " src=" + src + "played" + String.valueOf(isplayed));
	        					onGotFriend(qid, nick, avatar, isplayed);
	        				}
	        			}
	        		}
        		} catch (Exception ex) {
        			ex.printStackTrace();
        		}                        		
        		onGetFriendDone();
            }
        });
	}
	
	/**
	 * Native methods implemented outside Java through JNI. onPay receives a result code and the
	 * current order id.
	 */
	public static native void onLogin(boolean success);
	public static native void onGotUser(String id, String name, String avatar);
	public static native void onPay(int ret, String cpOrderId);
	
	



    /**
     * Sends a friend-list request for the given range through the container activity. The range
     * travels as strings, e.g. 0 and 100 become "0" and "100". Returns false, sending nothing,
     * when no user is stored.
     */
    public boolean getFriends(int start, int count, IDispatcherCallback callback) {
        if (checkLoginInfo(mQihooUserInfo)) {
            Intent it = new Intent(act, ContainerActivity.class);
            it.putExtra("function_code", 522);
            it.putExtra("start", Integer.toString(start));
            it.putExtra("count", Integer.toString(count));
            Matrix.execute(act, it, callback);
            return true;
        }
        return false;
    }

	
    /**
     * Login-time path. It reports success to native code before the friend request, so native
     * login completes even when the friend list fails.
     */
    public void getFriendsAtLogin(int start, int count) {
    	this.onLogin(true);
        this.getFriends(start, count, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                Log.d(TAG, "getFriends data=" + data);
                // An empty reply is ignored. Unlike getFriendList, this path never calls
                // onGetFriendDone and does not read the src field.
                if(data.length() > 0)
	                {
	                try {
		        		JSONObject json = new JSONObject(data);
		        		int errno = json.getInt("errno");
		        		if( errno != 0){
		        			Log.e(TAG, "get friends has error errno=" + String.valueOf(errno));
		        		}else{
		        			String errmsg = json.getString("errmsg");
		        			
		        			if(errmsg.equals("ok")){
		        				JSONObject jsonData = json.getJSONObject("data");
		        				JSONArray arr = jsonData.getJSONArray("all");
		        				
		        				for (int i = 0; i < arr.length(); i++){
		        					JSONObject friend = arr.getJSONObject(i);
		        					if(friend == null)
		        						continue;
		        					String qid = friend.getString("qid");
		        					String nick = friend.getString("nick");
		        					String phone = friend.getString("phone");
		        					String avatar = friend.getString("avatar");
		        					boolean isplayed = friend.getInt("is_played_this_game") == 1 ? true : false;
		        					Log.d(TAG, "Friend qid=" + qid + " nick=" + nick + " phone=" + phone + " avatar=" + avatar + "played" + String.valueOf(isplayed));
		        					onGotFriend(qid, nick, avatar, isplayed);
		        				}
		        			}
		        		}
	        		} catch (Exception ex) {
	        			ex.printStackTrace();
	        		}                        		
	                }
            }
        });
    }
    
    
    /**
     * Requests invitable friends with start 1 and count 100, sending the app key and access token.
     * The raw reply is shown as a toast and printed.
     */
    public void getInvitableFriends() {
        if (checkLoginInfo(mQihooUserInfo)) {
            Intent it = new Intent();
            it.putExtra("app_key", Matrix.getAppKey(act));
            it.putExtra("access_token", mTokenInfo.getAccessToken());
            it.putExtra("screen_orientation", true);
            it.putExtra("function_code", 518);
            it.putExtra("start", Integer.toString(1));
            it.putExtra("count", Integer.toString(100));
            Matrix.execute(act, it, new IDispatcherCallback() {
                @Override
                public void onFinished(String data) {
                    Toast.makeText(act, data, Toast.LENGTH_SHORT).show();
                    System.out.println(data);
                }
            });
        }
    }
    
	
    public static void invite(){
    	instance().inviteFriends();
    }

    /**
     * Called once per parsed friend. onGetFriendDone marks the end of a getFriendList pass.
     */
    public static native void onGotFriend(String qid, String nick, String avatar, boolean isPlayed);
    
    public static native void onGetFriendDone();
    
    /**
     * Posts its work to the activity's UI thread, so callers on any thread can use it. The login
     * check also runs there, and the SDK result is only logged.
     */
    public void inviteFriends() {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkLoginInfo(mQihooUserInfo)) {
                    Intent it = new Intent(act, ContainerActivity.class);
                    it.putExtra("function_code", 526);
                    it.putExtra("app_key", Matrix.getAppKey(act));
                    it.putExtra("access_token", mTokenInfo.getAccessToken());
                    it.putExtra("screen_orientation", true);
                    Matrix.invokeActivity(act, it, new IDispatcherCallback(){
                        @Override
                        public void onFinished(String data) {
                            Log.d(TAG, "FUNC_CODE_INVITE_FRIEND_BY_SDK result: " + data);
                        }

                    });
                }
            }
        });

    }
    
    /**
     * Native entry for a purchase. The price passes through unchanged and becomes the order
     * amount.
     */
    public static void buyProduct(String snsId, String userName, String purchaseId, String cargo, String productName, String paymentAppId, String serverid,int price){
    	
    	Log.d(TAG, "buyProduct snsId=" + snsId + " userName=" + userName + " purchaseId=" + purchaseId + " productName=" + productName + " price=" + price + " paymentAppId=" + paymentAppId);
    	instance().startPay(snsId, userName, purchaseId, cargo, productName, price, paymentAppId, serverid);
    }
    

    /**
     * Non-cancelable dialog shown while a payment is prepared. It is null whenever no such dialog
     * is showing.
     */
    private Dialog mDlgEnterSafePay = null;
    private void showDlg() {
        mDlgEnterSafePay = new Dialog(act,R.style.progressDialog);
        ManualLoginProgress manualLoginProgress = new ManualLoginProgress(act);
        manualLoginProgress.show(act.getString(R.string.entering_safe_pay));
        mDlgEnterSafePay.setContentView(manualLoginProgress);
        mDlgEnterSafePay.setCancelable(false);
        mDlgEnterSafePay.show();
    }

    /**
     * Clearing the field after dismissing turns any second call into a no-op.
     */
    private void dismissDlg() {
        if (mDlgEnterSafePay != null) {
            mDlgEnterSafePay.dismiss();
            mDlgEnterSafePay = null;
        }
    }
    
    /**
     * Runs on the UI thread and shows the wait dialog, which every branch then dismisses. Payment
     * proceeds only when a user is stored, both token flags are set and the token has not expired.
     */
    public void startPay(final String snsid, final String userName, final String purchaseId, final String cargo, final String productName, final int price, final String paymentAppId, final String serverid) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDlg();
                Log.d(TAG, "in startPay, hasAccessToken = " + (mTokenInfo != null && !TextUtils.isEmpty(mTokenInfo.getAccessToken())));
                Date date = new Date();
                if (checkLoginInfo(mQihooUserInfo)) {
                    // mPayCallback clears these flags after SDK token errors. While either is
                    // false, payment is refused with a toast until onLogin sets them again.
                    if (!isAccessTokenValid) {
                        dismissDlg();
                        Toast.makeText(act, R.string.access_token_invalid, Toast.LENGTH_SHORT).show();
                    } else if (!isQTValid) {
                        dismissDlg();
                        Toast.makeText(act, R.string.qt_invalid, Toast.LENGTH_SHORT).show();
                    } else {
                        // token expired: refresh login instead of paying
                        long secondsPastExpiry = date.getTime() / 1000 - (mLoginTime + mTokenInfo.getExpiresIn());
                        if (secondsPastExpiry > 0) {
                        	dismissDlg();
                            Toast.makeText(act,"正刷新账号信息..., 进入游戏后请重新点击购买", Toast.LENGTH_LONG).show();
                            login();
                        } else {
                            dismissDlg();
                            pay(snsid, userName, purchaseId, cargo, productName, price, paymentAppId, serverid, mTokenInfo.getAccessToken());
                        }
                        Log.d(TAG, "xx-time = " + date.getTime());
                    }
                } else {
                    dismissDlg();
                }
            }
        });
    }
    
    
    /**
     * Builds the order bundle handed to doSdkPay. cargo must be non-null, since equals is called
     * on it.
     */
    public void pay(String snsid, String userName, String purchaseId, String cargo, String productName, int price, String paymentAppId, String serverid, String accessToken) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", true);
        bundle.putString("qihoo_user_id", mQihooUserInfo.getId());


        // The amount is the price exactly as given, with the rate fixed at 1.
        bundle.putString("amount", String.valueOf(price));
        bundle.putString("rate", String.valueOf(1));
        
        bundle.putString("product_name", productName);
        bundle.putString("product_id", purchaseId);
        bundle.putString("notify_uri", QH360_PAY_NOTIFYURL);
        bundle.putString("app_name", "天天农场");
        bundle.putString("app_user_name", userName);
        bundle.putString("app_user_id", snsid);

        bundle.putString("app_ext_1", paymentAppId);
        // placeholder cargo value: fall back to the purchase id
        String placeholderCargo = "aaaaa11111";
        String effectiveCargo = "";
        if(cargo.equals(placeholderCargo)) {
        	effectiveCargo = purchaseId;
        }else {
        	effectiveCargo = cargo;
        }
        // E.g. serverid s1 and cargo gold give "s1|gold". The placeholder cargo gives s1, then
        // "|", then the purchase id.
        String ext2 = serverid + "|" + effectiveCargo;
        bundle.putString("app_ext_2", ext2);

        // A fresh random id for each order. mPayCallback reports whichever id the latest pay call
        // set.
        mCurrOrderId = UUID.randomUUID().toString();
        bundle.putString("app_order_id", mCurrOrderId);

        Intent it = new Intent(act, ContainerActivity.class);

        it.putExtras(bundle);

        doSdkPay(it, mPayCallback);
    }


    /**
     * Turns each SDK pay reply into one native onPay call. Codes 0, 1, -1 and -2 pass through with
     * a toast. The two token codes clear a validity flag and report 1.
     */
    protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            Log.d(TAG, "mPayCallback, data is " + data);
            boolean isCallbackParseOk = false;
            try {
                JSONObject jsonRes = new JSONObject(data);
                // optInt gives 0 when error_code is absent, so a JSON reply without it is reported
                // as code 0.
                int errorCode = jsonRes.optInt("error_code");
                switch (errorCode) {
                case 0:
                case 1:
                case -1:
                case -2:
                    String errorMsg = jsonRes.optString("error_msg");
                    String text = act.getString(R.string.pay_callback_toast, errorCode, errorMsg);
                    Toast.makeText(act, text, Toast.LENGTH_SHORT).show();
                    isCallbackParseOk = true;
                    onPay(errorCode,mCurrOrderId);

                    break;

                // Clearing isQTValid, or isAccessTokenValid in the next case, makes startPay
                // refuse later payments until onLogin sets the flag again.
                case 4009911:
                    isQTValid = false;
                    Toast.makeText(act, R.string.qt_invalid, Toast.LENGTH_SHORT).show();
                    isCallbackParseOk = true;
                    onPay(1, mCurrOrderId);
                    break;
                case 4010201:
                    isAccessTokenValid = false;
                    Toast.makeText(act, R.string.access_token_invalid, Toast.LENGTH_SHORT).show();
                    isCallbackParseOk = true;
                    onPay(1, mCurrOrderId);
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Any other code, or a reply that is not JSON, ends the purchase as failed.
            if (!isCallbackParseOk) {
                Toast.makeText(act, act.getString(R.string.data_format_error), Toast.LENGTH_LONG).show();
                onPay(1, mCurrOrderId);
            }
        }
    };
    
    /**
     * Static wrappers forward to the singleton's package check, add-friend launch and browser
     * download.
     */
    public static boolean isWanyouAvailable() {
    	return instance().isWYAvailable();
    }
    

    public static void openWanyou(String text) {
    	instance().openAddSameGameFriendActivity(text);
    }
    
    public static void downloadWanyou() {
    	instance().openBrowserDownLoad();
    }

    
    /**
     * Gathers every installed package name and checks for an exact match. Returns false when the
     * package list is null or empty.
     */
    public boolean isWYAvailable() {
    	boolean flag = false;
    	String packageName = "com.qihoo.wanyou";

        PackageManager packageManager = act.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null && pinfo.size() > 0) {
        	List<String> pName = new ArrayList<String>();
            for (int i = 0; i < pinfo.size(); i++) {
        	    String pn = pinfo.get(i).packageName;
        	    pName.add(pn);
            }
            
            flag = pName.contains(packageName);
        }
        
        return flag;	
    }
    
    /**
     * Opens the download page with a view intent. Any failure, such as no app able to handle it,
     * is printed and swallowed.
     */
    public void openBrowserDownLoad() {
    	try {
    	    Uri uri = Uri.parse("http://map.m.360.cn/t/cvQZ");//360游戏服务的下载地址
    	    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    	    act.startActivity(intent);
    	} catch (Exception e) {
    	    e.printStackTrace();
    	}
    }
    
    /**
     * Action and extra keys for the intent built in openAddSameGameFriendActivity.
     */
    public static final String EXTRA_WAN_YOU_OPEN_ACTIVITY = "com.qihoo.wanyou.openactivity.add_same_game_friend";

    
    public static final String EXTRA_GAME_PACKAGENAME = "openactivity_package_name";
    public static final String EXTRA_GAME_INVITE_MSG = "openactivity_send_sms_infomation";
    public static final String EXTRA_FROM_GAME_APP = "openactivity_from_game";
    
    /**
     * Starts the activity for that action, passing this app's package name, the message text and a
     * from-game flag. If that throws, it launches the package's main entry instead.
     */
    public void openAddSameGameFriendActivity(String text) {
        try{
            Intent intent=new Intent(EXTRA_WAN_YOU_OPEN_ACTIVITY);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Log.d(TAG, "Package name=" + act.getPackageName());
            intent.putExtra(EXTRA_GAME_PACKAGENAME,act.getPackageName());
            intent.putExtra(EXTRA_GAME_INVITE_MSG, text);
            intent.putExtra(EXTRA_FROM_GAME_APP,true);

            act.startActivity(intent);
        }catch(Exception e2){
            // fall back to launching the app directly
            try{
                // getLaunchIntentForPackage returns null when the package is absent. setFlags then
                // throws, and the inner catch only prints the error.
                Intent intent = act.getPackageManager().getLaunchIntentForPackage("com.qihoo.wanyou");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                act.startActivity(intent);
            }catch(Exception e){
                e.printStackTrace();
            }

        }

    }



    /**
     * Native entry that uploads the player level as the score.
     */
    public static void uploadLevel(int level) {
        Log.d(TAG, "upload player level = " + level);
        instance().doSdkUploadScore(level);
    }
    
    /**
     * Skipped when no user is stored. Otherwise it sends the level as the score, with topnid "0"
     * and the access token, and logs the reply.
     */
    protected void doSdkUploadScore(int level) {
        if (checkLoginInfo(mQihooUserInfo)) {
            Intent it = new Intent();
            it.putExtra("function_code", 516);
            it.putExtra("app_key", Matrix.getAppKey(act));
            it.putExtra("score", String.valueOf(level));
            it.putExtra("topnid", String.valueOf(0));
            it.putExtra("access_token", mTokenInfo.getAccessToken());

            Matrix.execute(act, it, new IDispatcherCallback() {
                @Override
                public void onFinished(String data) {
                    Log.d(TAG, data);
                }
            });
        }
    }

 /**
  * Forwards the player profile fields unchanged to the inherited doSdkGetUserInfoByCP.
  */
 public static void uploadUserInfo(int type, String id, String name, int level, int vip, String friends) {
        Log.i(TAG, "uploadUserInfo = " + type+ " " + id + " " + name + " " + level + " " + vip + " " + friends);
        instance().doSdkGetUserInfoByCP(type, id, name, level, vip, friends);
    }

	
	

}
