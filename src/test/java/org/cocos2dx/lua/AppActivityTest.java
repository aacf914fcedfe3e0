/*
 * Runs AppActivity under Robolectric and checks, through Luajavabridge's static methods, what
 * reaches the tracker's log, the clipboard, the battery value and the intents sent toward WeChat.
 * Setup installs a package signed with the SDK's own signature, so the SDK's sends start
 * activities that the shadow application records. sent() pops the next of these, and the tests
 * decode its extras back into SDK request objects. A login answer travels the other way:
 * answerLogin packs it into a bundle, sends it to this app and replays it through WXEntryActivity.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.WindowManager;

import com.privavex.game.chinesezodiac.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.lua.luajavabridge.Luajavabridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The app's launcher intent, kept so the first test can check that the manifest starts
	 * AppActivity.
	 */
	private Intent launch;
	private ActivityController<AppActivity> controller;

	@Before
	public void startApp() throws Exception {
		// Stands in for the WeChat app: the SDK sends only to a package signed as WeChat.
		Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
		signature.setAccessible(true);
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// The signature string is read by reflection from the SDK's private field, so the
		// installed package matches whatever the SDK checks against.
		wechat.signatures = new Signature[] {new Signature((String) signature.get(null))};
		wechat.applicationInfo = new ApplicationInfo();
		wechat.applicationInfo.metaData = new Bundle();
		wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
		shadowOf(app.getPackageManager()).installPackage(wechat);
		launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() runs create, start and resume, so the tracker has logged init and onResume
		// before any test body runs.
		controller = Robolectric.buildActivity(AppActivity.class, launch).setup();
	}

	/**
	 * The messages the tracker logged, in call order; the log builds up over the activity's
	 * lifecycle, so tests must skip the init and onResume lines from setup.
	 */
	private static List<String> tracked() {
		return ShadowLog.getLogsForTag("TyrantdbGameTracker").stream().map(l -> l.msg).collect(Collectors.toList());
	}

	/**
	 * Each SDK send shows up as one recorded activity start; this pops the next one, or returns
	 * null when none is left.
	 */
	private Intent sent() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Turns PNG bytes from a request back into a Bitmap so tests can check its size.
	 */
	private static Bitmap decode(byte[] png) {
		return BitmapFactory.decodeByteArray(png, 0, png.length);
	}

	@Test
	public void startKeepsScreenOnAndTracks() {
		assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
		int flags = controller.get().getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		controller.stop();
		// The three lines come from onCreate, setup's resume, and the stop just above, in that
		// order.
		assertEquals(List.of("init[YOUR_TAPDB_APP_ID, taptap, null, true]", "onResume[]", "onStop[]"), tracked());
	}

	@Test
	public void appVersionIsManifestVersionCode() {
		assertEquals(1, Luajavabridge.getAppVersionCode());
	}

	@Test
	public void trackingHandsValuesToTracker() {
		assertEquals("u0", Luajavabridge.setUser("u0", "ann", 0, 3, "m", "mn"));
		Luajavabridge.setUser("u1", "bob", 1, 3, "m", "mn");
		Luajavabridge.setUser("u5", "cy", 5, 3, "m", "mn");
		Luajavabridge.setServer("s1");
		Luajavabridge.setLevel(7);
		// subList(2, 7) skips the two lines from setup. The expected lines map type 1 to
		// registered and both 0 and 5 to anonymous, with male and an age of 99 for every call,
		// whatever the other arguments were.
		assertEquals(List.of("setUser[u0, TGTTypeAnonymous, TGTSexMale, 99, ann]",
				"setUser[u1, TGTTypeRegistered, TGTSexMale, 99, bob]", "setUser[u5, TGTTypeAnonymous, TGTSexMale, 99, cy]",
				"setServer[s1]", "setLevel[7]"), tracked().subList(2, 7));
	}

	@Test
	public void copyPutsTextOnClipboard() {
		Luajavabridge.onClickCopy("team 42");
		// Idling the main looper runs any work the copy posted there before the clipboard is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("team 42", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
	}

	@Test
	public void batteryFollowsBroadcast() {
		// Before any broadcast in this test, the value reads 100.
		assertEquals(100, Luajavabridge.getBatteryValue());
		// A level of 30 on a scale of 60 gives 30 * 100 / 60 = 50 in the receiver.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 60));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(50, Luajavabridge.getBatteryValue());
	}

	/**
	 * Plays WeChat's part in a login: the response is written into a bundle with the SDK's token
	 * key and sent to this package. The activity start this produces is then replayed into
	 * WXEntryActivity, whose onResp may update the bridge's code.
	 */
	private void answerLogin(int errCode, String code) {
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = errCode;
		resp.code = code;
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = app.getPackageName();
		args.bundle = new Bundle();
		resp.toBundle(args.bundle);
		args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
		MMessageActV2.send(app, args);
		// The intent that sent() pops here is the one that MMessageActV2.send has just started.
		Robolectric.buildActivity(WXEntryActivity.class, sent()).setup();
	}

	@Test
	public void loginAnswerReachesGetWXCode() {
		Luajavabridge.wxlogin();
		// Decodes the request that wxlogin sent, to check its scope and state.
		SendAuth.Req req = new SendAuth.Req(sent().getExtras());
		assertEquals("snsapi_userinfo", req.scope);
		assertEquals("carjob_wx_login", req.state);
		answerLogin(BaseResp.ErrCode.ERR_USER_CANCEL, "no");
		// onResp drops a cancelled answer, so the code still reads empty; only the ERR_OK answer
		// below stores c0de.
		assertEquals("", Luajavabridge.getWXCode());
		answerLogin(BaseResp.ErrCode.ERR_OK, "c0de");
		assertEquals("c0de", Luajavabridge.getWXCode());
	}

	@Test
	public void paySendsSignedFields() {
		Luajavabridge.wxPay("prep1", "nonce1", "1700000000", "sig1");
		PayReq req = new PayReq();
		// PayReq reads its fields back from the sent intent's extras, and packageValue is expected
		// to be Sign=WXPay whatever the arguments are.
		req.fromBundle(sent().getExtras());
		assertEquals(List.of("prep1", "nonce1", "1700000000", "sig1", "Sign=WXPay"),
				List.of(req.prepayId, req.nonceStr, req.timeStamp, req.sign, req.packageValue));
	}

	@Test
	public void shareSendsPageToTimelineOrChat() {
		// A scene argument of "1" sends to the timeline and "2" to a chat; the thumbnail is
		// expected back 100 pixels wide.
		Luajavabridge.Share("http://example.com/g", "Zodiac", "come", "1");
		SendMessageToWX.Req req = new SendMessageToWX.Req(sent().getExtras());
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("http://example.com/g", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("Zodiac", req.message.title);
		assertEquals(100, decode(req.message.thumbData).getWidth());
		Luajavabridge.Share("u", "t", "d", "2");
		assertEquals(SendMessageToWX.Req.WXSceneSession, new SendMessageToWX.Req(sent().getExtras()).scene);
	}

	@Test
	public void shareImgSendsFileWithThumbnail() throws Exception {
		File file = new File(app.getCacheDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A path with no file behind it sends nothing, so sent() returns null.
		Luajavabridge.ShareIMG(file.getPath() + ".missing", 8, 6, "1");
		assertNull(sent());
		// The shared image keeps its 40 by 30 size, while the thumbnail is expected at the 8 by 6
		// arguments; its height is checked.
		Luajavabridge.ShareIMG(file.getPath(), 8, 6, "1");
		SendMessageToWX.Req req = new SendMessageToWX.Req(sent().getExtras());
		assertEquals(40, decode(((WXImageObject) req.message.mediaObject).imageData).getWidth());
		assertEquals(6, decode(req.message.thumbData).getHeight());
	}
}
