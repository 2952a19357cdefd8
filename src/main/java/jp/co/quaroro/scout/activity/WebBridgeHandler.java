/*
 * Bridges the page in the activity's web view to native code through the JsEventListener
 * callbacks. Each callback reads or updates the activity's userState, starts API requests whose
 * results arrive at callback objects, starts other activities, or builds a Runnable from the value
 * it read and hands it to the UI thread through runOnUiThread or webView.post. Several Runnable
 * classes are shared between callbacks and told apart by a trailing int, such as WebLoadRunnable2
 * with 0 in getAppId and 1 in openCouponPage. Login, logout and reset callbacks update the stored
 * member login, point, icon kind and token together. It also serves as the pull-to-refresh
 * listener.
 */
package jp.co.quaroro.scout.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.text.format.DateFormat;
import android.webkit.CookieManager;

import android.webkit.JavascriptInterface;

import io.repro.android.Repro;

import java.io.IOException;
import java.util.Calendar;

import app.api.ApiRequest;
import app.api.request.LatestVersionRequest;
import app.api.request.QcmLoginRequest;
import app.api.request.QcmLogoutRequest;
import app.api.request.SanpouInviteStaffRequest;
import app.api.request.StampCpnRequest;
import app.dialog.ErrorDialogType;
import app.http.BasicAuthHandler;
import app.http.PlainHandler;
import listener.JsEventListener;
import app.support.PageConfig;
import app.support2.CryptoHelper;
import util.Logger;
import util.StringUtils;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.bean.MemberPointBean;
import jp.co.quaroro.scout.bean.ResultBean;
import jp.co.quaroro.scout.bean.TCardCpnBean;
import jp.co.quaroro.scout.bean.TPointBean;
import jp.co.quaroro.scout.bean.UserBaseBean;
import jp.co.quaroro.scout.bean.UserConfirmBean;
import jp.co.quaroro.scout.bean.UserInfoBean;

// JSインタフェース
final class WebBridgeHandler implements SwipeRefreshLayout.OnRefreshListener, JsEventListener
{
	/**
	 * Activity whose userState, appBean, webView and dialogManager the callbacks read; set once by
	 * the constructor.
	 */
	final WebActivity activity;

	@Override
	public final void changeQcmIcon()
	{
	}


	
	/**
	 * Picks one of three pages and loads it on the UI thread: a logged-in member without a usable
	 * point value gets redirect_url_base?page=r-tpoint_procedures, a non-member without one gets
	 * tpoint_url_base?page=tpoint_terms, and anyone with a usable value gets
	 * tpoint_url_base?page=m_tpoint_link.
	 */
	@Override
	public final void openMobileTCard()
	{
		StringBuilder urlBuilder;
		// The login state decides which stored record is checked: the member point record when
		// logged in, the plain point record otherwise.
		boolean memberLogin = CryptoHelper.hasMemberLogin(activity.getApplicationContext(), activity.appBean.getCstNo());
		try {
			if (memberLogin) {
				MemberPointBean memberpointbean = activity.userState.getMemberPoint(activity.appBean.getCstNo());
				// A null bean, an empty value or the literal "disable" all count as not usable.
				if(memberpointbean==null||StringUtils.isEmpty(memberpointbean.getTPoint())||memberpointbean.getTPoint().equals("disable"))
				{
					urlBuilder = new StringBuilder();
					urlBuilder.append(activity.getString(R.string.redirect_url_base));
					urlBuilder.append("?page=");
					urlBuilder.append("r-tpoint_procedures");
				}else{
					urlBuilder = new StringBuilder();
					urlBuilder.append(activity.getString(R.string.tpoint_url_base));
					urlBuilder.append("?page=");
					urlBuilder.append("m_tpoint_link");
				}
			} else {

				TPointBean tpointbean = activity.userState.getTPoint(activity.appBean.getCstNo());
				if(tpointbean==null||StringUtils.isEmpty(tpointbean.getTPoint())||tpointbean.getTPoint().equals("disable"))
				{
					urlBuilder = new StringBuilder();
					urlBuilder.append(activity.getString(R.string.tpoint_url_base));
					urlBuilder.append("?page=");
					urlBuilder.append("tpoint_terms");
				}else{
					urlBuilder = new StringBuilder();
					urlBuilder.append(activity.getString(R.string.tpoint_url_base));
					urlBuilder.append("?page=");
					urlBuilder.append("m_tpoint_link");
				}
			}

		}
		catch (Exception exception) {
			// Any failure while reading state shows the internal error dialog and returns, which
			// is also why urlBuilder is known to be assigned after the try block.
			Logger.error(null, exception);
			activity.dialogManager.show(ErrorDialogType.INTERNAL, activity.getSafeFragmentManager());
			return;
		}
		final String url = urlBuilder.toString();
		activity.runOnUiThread(new ReloadPageRunnable(this,url));	
	}

	@Override
	public final void goStampCpn() {
		activity.runOnUiThread(new DeferredActionRunnable(this,0));

	}
	


	@Override
	public final void getAppUserColor() {
		activity.webView.post(new ThemeRunnable(this,1));
	}
	


	/**
	 * Sends the stored sex value, or "0" when it is empty; if reading fails, including a null user
	 * info bean whose getSex call throws, the internal error dialog is shown and nothing is
	 * posted.
	 */
	@Override
	public final void getAppUserGender() {

		String gender = null;
		try {
			final UserInfoBean uib = activity.userState.getUserInfo(activity.appBean.getCstNo());
			if(!StringUtils.isEmpty(uib.getSex()))
			{
				gender = uib.getSex();
			}else{
				gender = "0";
			}
		}
		catch (Exception exception) {
			Logger.error(null, exception);
			activity.dialogManager.show(ErrorDialogType.INTERNAL, activity.getSafeFragmentManager());
			return;
		} 

		// WebCallRunnable mode 0 carries the gender; getLoginStatus reuses the class with mode 1
		// for its "1" or "0".
		activity.webView.post(new WebCallRunnable(this,gender,0));
	}
	


	@Override
	public final void openCouponPage() {
		activity.runOnUiThread(new WebLoadRunnable2(this,1));
	}
	

	@Override
	public final void callAppExit() {
		activity.webView.post(new TopInitRunnable(this,1));
	}
	

	@Override
	public final void openQcmApp() {
	}
	



	/**
	 * The status is posted to the web view rather than returned: "1" when a member login is
	 * stored, "0" otherwise.
	 */
	@Override
	public final void getLoginStatus() {

		boolean memberLogin = CryptoHelper.hasMemberLogin(activity.getApplicationContext(), activity.appBean.getCstNo());
		String loginStatus;
		if (memberLogin)
			loginStatus = "1";
		else
			loginStatus = "0";
		activity.webView.post(new WebCallRunnable(this,loginStatus,1));
	}
	



	@Override
	public final void getMessReadInfo(int mode) {
		// The count is read here, before posting, so the runnable carries the value as of this
		// call.
		int count = activity.userState.getMessReadCount();
		activity.webView.post(new MessageReadInfoRunnable(this,count));
	}




	/**
	 * Along with isRegistValid, the only callback that returns its value straight to the caller
	 * instead of posting a Runnable.
	 */
	@Override
	public final String getUuid() {
		return activity.appBean.getUuid();
	}


	/**
	 * Local member state is cleared first, so it is gone whatever the request below returns; the
	 * request carries the page-supplied logout date and its result goes to BarcodeResultListener.
	 */
	@Override
	public final void onLogoutDate(String logoutDate) {

		activity.userState.resetMemberPoint(activity.appBean.getCstNo());
		activity.userState.saveIconKind(0, activity.appBean.getCstNo());
		activity.userState.resetMemberLogin(activity.appBean.getCstNo());
		activity.userState.deleteToken();
		
		
		PlainHandler plainhandler = new PlainHandler(activity.getApplicationContext());
		ApiRequest apirequest = new LatestVersionRequest(activity.getApplicationContext(), activity.appBean.getCstNo(), activity.appBean.getUuid(), logoutDate);
		apirequest.setCallback(new BarcodeResultListener(this));
		plainhandler.execute(new ApiRequest[] { apirequest });
	}

	/**
	 * PageChangeRunnable mode 1 carries the coupon count; getToken uses the same class with mode 0
	 * for the token.
	 */
	@Override
	public final void openOnlineStore(String cpnCnt) {
		activity.runOnUiThread(new PageChangeRunnable(this, cpnCnt,1));
	}



	/**
	 * Starts TopActivity, broadcasts the START_SERVICE action, then finishes this activity;
	 * clickTermOnTop reaches the same path.
	 */
	@Override
	public final void gotoHome() {
		Intent intent = new Intent(activity.getApplicationContext(), TopActivity.class);
		activity.startActivity(intent);
		intent = new Intent("jp.co.quaroro.scout.START_SERVICE");
		activity.sendBroadcast(intent);
		activity.finish();
	}
	

	@Override
	public final void getStampAnimationKind() {
		String animationKind = null;
		try {
			// A read failure falls back to "0" so the page still gets an answer.
			animationKind = activity.userState.getStampAnimKind2(activity.appBean.getCstNo());
		}
		catch (Exception exception) {
			Logger.error(null, exception);
			animationKind = "0";
		}
		activity.webView.post((new CallStampAnimationRunnable(this,animationKind)));
		// The kind was already read, so resetting the stored value to "0" does not change what is
		// posted; the next call sees "0" unless something stores a new kind.
		activity.userState.saveStampAnimKind(activity.appBean.getCstNo(),"0");
	}
	


	@Override
	public final void getAppId() {
		// Same runnable class as openCouponPage, but mode 0 and posted through the web view
		// instead of runOnUiThread.
		activity.webView.post(new WebLoadRunnable2(this,0));
	}


	@Override
	public final void setIndicator(boolean flag) {
		activity.runOnUiThread(new ProgressVisibilityRunnable(this,flag));
	}
	

	@Override
	public final void setMessReadInfo(String seqList) {
		// Splits on commas and trims each piece, so "12, 15" marks "12" and "15"; an empty string
		// yields one empty id, and a null list throws.
		for (String messId : seqList.split(","))
			activity.userState.markMessRead(messId.trim());
	}
	


	@Override
	public final void sendPageName(String pageName) {
		// Only forwards the name; sendDispPageName does this plus notice fetching, tab memory and
		// tracking.
		activity.onPageChanged(pageName);
	}
	


	@Override
	public final void showErrorDialog(ErrorDialogType errortype) {
		activity.dialogManager.show(errortype, activity.getSafeFragmentManager());
	}


	


	/**
	 * Opens the URL in whichever app handles ACTION_VIEW; if none does, startActivity throws
	 * ActivityNotFoundException to the caller.
	 */
	@Override
	public final void callBrowserApp(String url) {
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
		activity.startActivity(intent);
	}
	



	@Override
	public final void openOnlineStoreAppCoupon(String ecCpnCode) {
		// EcCpnUrlRunnable mode 1 carries the coupon code; getEncAppId uses mode 0 for the
		// encrypted id.
		activity.runOnUiThread(new EcCpnUrlRunnable(this,ecCpnCode,1));
	}
	


	/**
	 * Only appUrl is opened; webUrl acts as a flag, and when it equals "1" the activity finishes
	 * after starting the viewer.
	 */
	@Override
	public final void callYouTubeApp(String appUrl, String webUrl) {
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(appUrl));
		activity.startActivity(intent);
		if (webUrl.equals("1"))
			activity.finish();
	}


	


	@Override
	public final void setQcmToken(String jwt) {
		// Cookies are set only when saving the token succeeds; flush writes them to persistent
		// storage before logCookies reads the store.
		boolean saved = activity.userState.saveQcmToken(jwt);
		if (saved) {
			activity.setAuthCookies(CookieManager.getInstance(), jwt);
			CookieManager.getInstance().flush();
			activity.logCookies(CookieManager.getInstance());
		} else
			Logger.error("setQcmToken failed", null);
	}


	@Override
	public final void closeWebView() {
		activity.finish();
	}
	


	@Override
	public final void notifyUsedStampCoupon() {
		// Tracks the coupon use, then runs DeferredWebAction mode 2 on the UI thread; onRefresh
		// uses mode 0 of the same class.
		Repro.track(activity.getString(R.string.repro_use_stamp_cpn));
		activity.runOnUiThread(new DeferredWebAction(this,2));
	}



	@Override
	public final void getEncAppId() {
		String encAppId = null;
		try {
			encAppId = activity.userState.getEncAppId();
		}
		catch (Exception exception) {
			Logger.error(null, exception);
			// A read failure sends an empty string instead.
			encAppId = "";
		}
		activity.webView.post(new EcCpnUrlRunnable(this,encAppId,0));
	}


	@Override
	public final void onLoginDate(String loginDate, String token) {

		// The static flag lets onQcmLoginInfo send its login request once after this login.
		WebActivity.hasStarted = true;
		activity.userState.saveMemberLogin(loginDate, activity.appBean.getCstNo());
		activity.userState.saveIconKind(0, activity.appBean.getCstNo());
		activity.userState.saveToken(token);

		try {
			// The Repro user id comes from decrypting the token; a failure is only logged, so the
			// login steps below still run.
			String userId = CryptoHelper.decryptStored(activity.getApplicationContext(), token);
			if (!StringUtils.isEmpty(userId))
				Repro.setUserID(userId);
		}
		catch (Exception exception) {
			Logger.error(null, exception);
		}
		PlainHandler plainhandler = new PlainHandler(activity.getApplicationContext());
		StampCpnRequest stampcpnrequest = new StampCpnRequest(activity.getApplicationContext(), activity.appBean.getCstNo(), activity.appBean.getUuid(), loginDate, token);
		// ResultCallback mode 0 handles this stamp coupon response; disableAppId uses mode 1 for
		// the logout response.
		stampcpnrequest.setCallback(new ResultCallback(0));		
		plainhandler.execute(new ApiRequest[] { stampcpnrequest });
		// Set after the request is handed to the handler, without regard to its result.
		activity.loginState = 1;
	}
	


	@Override
	public final void disableAppId() 
	{
		try {
			// With no stored member login the method returns before any reset or request.
			if(activity.userState.getMemberLogin(activity.appBean.getCstNo())==null)
			{
				return;
			}
			activity.userState.resetMemberPoint(activity.appBean.getCstNo());
			activity.userState.resetMemberLogin(activity.appBean.getCstNo());
			

			
			// 現在時刻送信
			CharSequence currentTime = DateFormat.format("yyyy-MM-dd kk:mm:ss", Calendar.getInstance().getTime());
			PlainHandler plainhandler = new PlainHandler(activity.getApplicationContext());
			// Reports the current time through the same request type onLogoutDate sends with the
			// page's date; the response goes to ResponseCallback mode 1.
			LatestVersionRequest versionReq = new LatestVersionRequest(activity.getApplicationContext(), activity.appBean.getCstNo(), activity.appBean.getUuid(), currentTime.toString());
			versionReq.setCallback(new ResponseCallback(this,1));
			plainhandler.execute(new ApiRequest[] { versionReq });
			activity.userState.saveMemberType("0");
			// The token is captured before clearSession runs, so the logout request uses the value
			// stored up to this point.
			String qcmToken = activity.userState.getQcmToken();
			activity.clearSession();
			// An empty token skips the logout request; a null token would throw here and end in
			// the logged catch below.
			if (!qcmToken.equals("")) {
				BasicAuthHandler basicauthhandler = new BasicAuthHandler(activity.getApplicationContext());
				QcmLogoutRequest qcmlogoutrequest = new QcmLogoutRequest(activity.getApplicationContext(), qcmToken);
				qcmlogoutrequest.setCallback(new ResultCallback(1));
				basicauthhandler.execute(new ApiRequest[] { qcmlogoutrequest });
			}
			

		} catch (Exception exception) {
			// An exception stops the remaining steps and is only logged; steps already done stay
			// done.
			Logger.error(null, exception);
		}
	}
	

	/**
	 * memberType is always saved; only for "1", and only while hasStarted is set, is the flag
	 * cleared and one login request sent with number, birth and uuid, so repeated calls after the
	 * same login send nothing.
	 */
	@Override
	public final void onQcmLoginInfo(String number, String birth, String memberType) {

		activity.userState.saveMemberType(memberType);
		if (memberType.equals("1")) {
			if (WebActivity.hasStarted) {
				WebActivity.hasStarted = false;
				BasicAuthHandler basicauthhandler = new BasicAuthHandler(activity.getApplicationContext());
				QcmLoginRequest qcmloginrequest = new QcmLoginRequest(activity.getApplicationContext(), number, birth, activity.appBean.getUuid());
				qcmloginrequest.setCallback(new QcmLoginCallback(this,1));
				basicauthhandler.execute(new ApiRequest[] { qcmloginrequest });
				return;
			}
		}
	}

	@Override
	public final void sendDispPageName(String pageName) {
		// Forwards the page name like sendPageName, fetches notices for "members_card", remembers
		// pages listed in PageConfig.tabPages as previousPage, and tracks the Repro event mapped
		// to the name.
		Logger.debug((new StringBuilder("sendDispPageName : ")).append(pageName).toString(), null);
		activity.onPageChanged(pageName);
		if (pageName.equals("members_card")) {
			WebActivity.fetchNotice(activity);
		}

		if (PageConfig.tabPages.containsKey(pageName)) {
			activity.previousPage = pageName;
		}

		if (PageConfig.reproEvents.containsKey(pageName)) {
			Repro.track((String)PageConfig.reproEvents.get(pageName));
		}

	}

	@Override
	public final void showInfoDialog(ErrorDialogType errortype) {
		// Same as showErrorDialog; the type alone picks the dialog.
		activity.dialogManager.show(errortype, activity.getSafeFragmentManager());
	}


	@Override
	public final void openDPointApp() {
		
		// Opens the deep link stored in the dpoint_deeplink string resource.
		Uri uri = Uri.parse(activity.getString(R.string.dpoint_deeplink));
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);			
	}
	

	@Override
	public final void closeStampCard() {
		activity.finish();
	}
	
	@Override
	public final void setScreenBrightness() {
		// BrightnessRunnable mode 0; sendEncAppId uses mode 1 after saving the id.
		activity.webView.post(new BrightnessRunnable(this,0));
	}
	


	@Override
	public final void getThemeColor() {
		// Reads "design" from scout_pref, defaulting to default_theme; a stored value above
		// theme_count is replaced by the default, so with 5 themes a stored 7 sends the default.
		SharedPreferences sharedpreferences = activity.getSharedPreferences("scout_pref", Context.MODE_PRIVATE);
		int i = activity.getResources().getInteger(R.integer.default_theme);
		if (sharedpreferences.contains("design"))
			i = sharedpreferences.getInt("design", i);
		if (i > activity.getResources().getInteger(R.integer.theme_count))
			i = activity.getResources().getInteger(R.integer.default_theme);
		// WebNotifyRunnable mode 0 carries the theme; getStampAnimation uses mode 1 for its value.
		activity.webView.post(new WebNotifyRunnable(this,i,0));
	}



	@Override
	public final void gotoBack() {
		activity.webView.post(new CallBackRunnable(this,1));

	}


	@Override
	public final void ctrlHeaderFooter() {
		// Shares DeferredActionRunnable with goStampCpn, using mode 1 instead of 0.
		activity.runOnUiThread(new DeferredActionRunnable(this,1));
	}
	

	@Override
	public final void callOldAppId(String appId) {
		PlainHandler plainhandler = new PlainHandler(activity.getApplicationContext());
		// Four-argument request carrying appId, unlike the five-argument one in onLoginDate that
		// adds the token; BannerResponseHandler mode 2 takes the response.
		StampCpnRequest stampcpnrequest = new StampCpnRequest(activity.getApplicationContext(), activity.appBean.getCstNo(), activity.appBean.getUuid(), appId);
		stampcpnrequest.setCallback(new BannerResponseHandler(this,2));
		plainhandler.execute(new ApiRequest[] { stampcpnrequest });
	}



	@Override
	public final void sendAppVersion() {
		String version = "";
		try {
			version = StringUtils.getVersionName(activity.getApplicationContext());
		}
		catch (android.content.pm.PackageManager.NameNotFoundException namenotfoundexception) {
			Logger.error(null, namenotfoundexception);
			// If the package lookup fails, the app_version_notfound string is sent, so the page
			// always gets a value.
			version = activity.getApplicationContext().getString(R.string.app_version_notfound);
		}
		activity.webView.post(new AppVersionRunnable(this,version));
		
	}

	/**
	 * Runs the registration request and returns its outcome, showing a dialog on every false
	 * result: IF_CONNECT when a status came back but the result is null, not OK or not successful;
	 * NW_CONNECT on a negative status or IOException; INTERNAL on any other exception.
	 */
	@Override
	public final boolean isRegistValid(String state, String birth, String gender, String theme) {
		try {
			SharedPreferences sharedpreferences = activity.getSharedPreferences("scout_pref", Context.MODE_PRIVATE);
			UserBaseBean userbasebean = activity.userState.getUserBase(activity.appBean.getCstNo());
			// The device token comes from scout_pref and is null when it was never stored.
			userbasebean.setDevTkn(sharedpreferences.getString("devTkn", null));
			UserConfirmBean userconfirmbean = activity.userState.getUserConfirm(activity.appBean.getCstNo());
			PlainHandler plainhandler = new PlainHandler(activity.getApplicationContext());
			SanpouInviteStaffRequest sanpouinvitestaff = new SanpouInviteStaffRequest(activity.getApplicationContext(), userbasebean, state, birth, gender, userconfirmbean.getPush(), theme);
			// executeSync is used, unlike the execute calls elsewhere, because the status and
			// result are read on the next lines.
			plainhandler.executeSync(sanpouinvitestaff);
			// Any status of 0 or more counts as a response; -1 or less is treated as a network
			// failure.
			if(-1<sanpouinvitestaff.getStatusCode())
			{
				ResultBean resultbean = (ResultBean)sanpouinvitestaff.getResult();
				if(resultbean!=null&&resultbean.isResultOk()&&resultbean.isSuccess())
				{
						return true;
				}
				activity.dialogManager.show(ErrorDialogType.IF_CONNECT, activity.getSafeFragmentManager());
				return false;
				
			}else{
				activity.dialogManager.show(ErrorDialogType.NW_CONNECT, activity.getSafeFragmentManager());
				return false;
			}

		}
		catch (IOException ioexception) {
			Logger.error(null, ioexception);
			activity.dialogManager.show(ErrorDialogType.NW_CONNECT, activity.getSafeFragmentManager());
			return false;
		}
		catch (Exception exception) {
			Logger.error(null, exception);
			activity.dialogManager.show(ErrorDialogType.INTERNAL, activity.getSafeFragmentManager());
			return false;
		} 
	}


	@Override
	public final void sendEncAppId(String encAppId) {
		// The id is saved before the runnable is posted.
		activity.userState.saveEncAppId(encAppId);
		activity.webView.post(new BrightnessRunnable(this,1));
	}
	

	@Override
	public final void getTCpnNewCnt() {
		String newCount = "";
		TCardCpnBean tcardcpnbean = null;
		try {
			tcardcpnbean = activity.userState.getTCardCpn(activity.appBean.getCstNo());
		}
		catch (Exception exception) {
			Logger.error(null, exception);
		}
		// A null bean, whether absent or from a logged read failure, sends "0"; otherwise the
		// bean's count is sent as it is.
		if (tcardcpnbean == null) {
			newCount = "0";
		} else {
			newCount = tcardcpnbean.getNewCount();
		}
		activity.webView.post(new CpnNewCountRunnable(this,newCount));
	}
	


	@Override
	public final void getStampAnimation() {
		int i;
		try {
			i = activity.userState.getStampAnim2(activity.appBean.getCstNo());
		}
		catch (Exception exception) {
			Logger.error(null, exception);
			// A read failure falls back to 1.
			i = 1;
		} 

		activity.webView.post(new WebNotifyRunnable(this,i, 1));
		// Resets the stored animation kind after the value was read, as getStampAnimationKind
		// does.
		activity.userState.saveStampAnimKind(activity.appBean.getCstNo(),"0");
	}




	@Override
	public final void startBarcodeScan() {
		Intent intent = new Intent(activity.getApplication(), BarcodeScanActivity.class);
		activity.startActivity(intent);
	}


	@Override
	public final void getTPointStatus() {
		// Starts at "1" and drops to "0" under the same null, empty or "disable" test as
		// openMobileTCard, or on any read error.
		String pointStatus = "1";
		boolean memberLogin = CryptoHelper.hasMemberLogin(activity.getApplicationContext(), activity.appBean.getCstNo());
			
			try {
				if (memberLogin) {
					MemberPointBean memberpointbean = activity.userState.getMemberPoint(activity.appBean.getCstNo());
					if(memberpointbean==null||StringUtils.isEmpty(memberpointbean.getTPoint())||memberpointbean.getTPoint().equals("disable"))
					{
						pointStatus = "0";
					}
				} else {
					TPointBean tpointbean = activity.userState.getTPoint(activity.appBean.getCstNo());
					if(tpointbean==null||StringUtils.isEmpty(tpointbean.getTPoint())||tpointbean.getTPoint().equals("disable"))
					{
						pointStatus = "0";
					}
				}

			}
			catch (Exception exception) {
				Logger.error(null, exception);
				pointStatus = "0";
			}
			// The coupon count is read separately, so its failure does not change pointStatus;
			// both values go to the page in one runnable.
			String newCount = "0";
			TCardCpnBean tcardcpnbean = null;
			try {
				tcardcpnbean = activity.userState.getTCardCpn(activity.appBean.getCstNo());
			}
			catch (Exception exception1) {
				Logger.error(null, exception1);
			}
			if (tcardcpnbean != null)
				newCount = tcardcpnbean.getNewCount();
			activity.webView.post(new TPointStatusRunnable(this,pointStatus,newCount));
	}
	

	@Override
	public final void getToken() {
		String token = null;
		try {
			token = activity.userState.getQcmToken();
		}
		catch (Exception exception) {
			Logger.error(null, exception);
			// A read failure sends an empty string instead.
			token = "";
		}
		activity.webView.post(new PageChangeRunnable(this,token , 0));
	}


	@Override
	public final void resetQcmIcon() {
		// The same three resets as onLogoutDate, but the token is kept and no request is sent.
		activity.userState.resetMemberPoint(activity.appBean.getCstNo());
		activity.userState.saveIconKind(0, activity.appBean.getCstNo());
		activity.userState.resetMemberLogin(activity.appBean.getCstNo());
	}


	@Override
	public final void sendGaTrackView() {
	}


	@Override
	public final void exitStampCpn() {
	}


	@Override
	public final void onRegistDone() {
		CryptoHelper.trackStamp(activity.getApplicationContext(), activity.appBean.getCstNo(), activity.appBean.getUuid());
	}
	


	@Override
	public final void showAlertDialog(String message) {
		activity.dialogManager.showMessage(message, activity.getSafeFragmentManager());
	}
	

	@Override
	public final void onRefresh() {
		(new Handler()).postDelayed(new DeferredWebAction(this,0), 1500L);
	}
	



	// The policy page's agree button calls ClickTerm.clickTermOnTop(), which goes on to Top.
	@JavascriptInterface
	public final void clickTermOnTop() {
		gotoHome();
	}

	WebBridgeHandler(WebActivity webactivity)
	{
		activity = webactivity;
	}
}
