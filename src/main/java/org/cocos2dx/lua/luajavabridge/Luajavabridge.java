/*
 * Exposes static entry points with plain string and int arguments for WeChat login, sharing and
 * payment, analytics tracking, clipboard copy and app version lookup. init must run first, because
 * it stores the activity and creates the registered WeChat API object that every later call uses.
 * Share and pay calls record the kind of pending WeChat operation in opType, and any auth code is
 * read back through getWXCode. Most tracker and share calls catch every exception and only print
 * it, so failures never reach the caller.
 */
package org.cocos2dx.lua.luajavabridge;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.WindowManager;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xindong.tyrantdb.TyrantdbGameTracker;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Luajavabridge {	
	/**
	 * Cached version code, where -1 means it has not been read yet. getAppVersionCode looks it up
	 * on the first call, and again on a later call if a lookup failed.
	 */
	public static int sAppVersionCode = -1;
	
	private static Cocos2dxActivity sActivity = null;
	private static IWXAPI api = null;
	public static final String TAPDB_APP_ID = "YOUR_TAPDB_APP_ID";
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	public static final String WX_PARTNER_ID = "YOUR_WX_PARTNER_ID";
	/**
	 * Read by getWXCode, which turns null into an empty string. WXEntryActivity sets it from a successful
	 * WeChat login answer.
	 */
	public static String wxcode = null;
	
	/**
	 * Both share methods set this to 1, and wxPay sets it to 2, before sending their request.
	 */
	public static int opType = 0; // 自动登入=0;分享=1;微信支付=2

	public static int batteryVal = 100;
	
	public static void init(Cocos2dxActivity activity) {
		sActivity = activity;
		TyrantdbGameTracker.init(sActivity, TAPDB_APP_ID, "taptap", null, true);
		
		// The API object is created without an app id and then registered with WX_APP_ID. wxPay,
		// wxlogin and both share methods use it.
		api = WXAPIFactory.createWXAPI(sActivity, null);
		api.registerApp(WX_APP_ID);
		// Keeps the display on while this activity's window is showing.
		sActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	public static String getSDKType() {
		return "";
	}
	
	public static String getWXCode() {
		if (wxcode == null)
			return "";
		else {
			return wxcode;
		}
	}
	
	public static String getSDKToken() {
		return "";
	}
	
	public static String getSDKOid() {
		return "";
	}
	
	public static int getAppVersionCode() {
		if (sAppVersionCode == -1) {
			try {
		        // Needs init to have run first, otherwise sActivity is null.
		        PackageManager manager = sActivity.getPackageManager();
		        PackageInfo info = manager.getPackageInfo(sActivity.getPackageName(), 0);
		        sAppVersionCode = info.versionCode; 
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return sAppVersionCode;
	}
	
	public static void onResume(){
		try{
			TyrantdbGameTracker.onResume(sActivity);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void onStop(){
		try{
			TyrantdbGameTracker.onStop(sActivity);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static String setUser(String id, String name, int userType, int lv, String mid, String mname){
		try{		
			TyrantdbGameTracker.TGTUserType trackerUserType = TyrantdbGameTracker.TGTUserType.TGTTypeAnonymous;
			
			// Values other than 0 and 1 keep the anonymous default, so userType 5 is tracked as
			// anonymous.
			switch(userType){
			case 0:	// 匿名账号
				trackerUserType = TyrantdbGameTracker.TGTUserType.TGTTypeAnonymous;
				break;
			case 1:	// 注册账号
				trackerUserType = TyrantdbGameTracker.TGTUserType.TGTTypeRegistered; 
				break;
			}
			
			TyrantdbGameTracker.setUser(id, trackerUserType, TyrantdbGameTracker.TGTUserSex.TGTSexMale, 99, name);
			
		}catch(Exception e){
			e.printStackTrace();
		}
		// id is returned whether or not the tracker call threw.
		return id;
	}
	
	public static void setServer(String server){
		try{
			TyrantdbGameTracker.setServer(server);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void setLevel(int level){
		try{
			TyrantdbGameTracker.setLevel(level);
		}catch(Exception e){
			e.printStackTrace();		
		}	
	}
	
	public static int getBatteryValue() {
		return batteryVal;
	}
	
	// ==================================微信支付==================================
	public static void wxPay(String prepayId, String nonceStr, String timestamp, String sign) {
		/** 微信支付 */
		opType = 2;
		PayReq req = new PayReq();
		req.appId = WX_APP_ID;
		req.partnerId = WX_PARTNER_ID;
		req.prepayId = prepayId;
		// This package value is fixed for every pay request, while the signed fields come from the
		// caller.
		req.packageValue = "Sign=WXPay";
		req.nonceStr = nonceStr;
		req.timeStamp = timestamp;
		req.sign = sign;
		
		api.sendReq(req);
	}
	
	// ==================================微信登陆分享==================================
	public static void wxlogin(){
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// The state value comes back with the auth response, so the reply can be matched to this
		// request.
		req.state = "carjob_wx_login";
		
		api.sendReq(req);
	}
	
	public static void Share(String url, String title, String desc, String type){
		try{
			opType = 1;
			
			/** 分享游戏URL */
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = desc;
			// The thumbnail is the platform's default app icon, scaled to 100 by 100 pixels.
			Bitmap thumb = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
				sActivity.getResources(), android.R.mipmap.sym_def_app_icon), 100, 100, true);
			msg.thumbData = Util.bmpToByteArray(thumb, true);
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			// Only type "1" posts to the timeline. Anything else, null included, goes to a chat
			// session, since equals is called on the literal.
			req.scene = "1".equals(type) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void ShareIMG(String imgpath, int width, int height, String type){
		try {
			opType = 1;
			
			File file = new File(imgpath);
			// If the file is missing, the call does nothing and reports no error.
			if (file.exists()) {
				Bitmap image = BitmapFactory.decodeFile(imgpath);
				WXImageObject imgObj = new WXImageObject(image);
				
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;
				Bitmap thumb = Bitmap.createScaledBitmap(image, width, height, true);
				// The image is recycled only after the thumbnail has been scaled from it, because
				// a recycled bitmap can no longer be drawn from.
				image.recycle();
				msg.thumbData = Util.bmpToByteArray(thumb, true);
				
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img");
				req.message = msg;
				req.scene = "1".equals(type) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// ==================================复制组队口令==================================
	public static void onClickCopy(final String s) {
		// The clipboard is set on the UI thread, and s is final so the runnable can capture it.
		sActivity.runOnUiThread(new Runnable() {
			public void run() {
				//获取剪贴板管理器：
				ClipboardManager cm = (ClipboardManager) sActivity.getSystemService(Context.CLIPBOARD_SERVICE);
						
				cm.setText(s);
			}
		});
	}
		
	private static String buildTransaction(final String type) {
		// Appends the current milliseconds to type, so "img" at 12345 ms gives "img12345". A null
		// type gives the digits alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
	}
}
