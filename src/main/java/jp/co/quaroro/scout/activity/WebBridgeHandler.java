package jp.co.quaroro.scout.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.text.format.DateFormat;
import android.webkit.CookieManager;

import io.repro.android.Repro;

import java.io.IOException;
import java.util.Calendar;

import api.ApiRequest;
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
import web.WebInterface;

import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.bean.MemberPointBean;
import jp.co.quaroro.scout.bean.ResultBean;
import jp.co.quaroro.scout.bean.TCardCpnBean;
import jp.co.quaroro.scout.bean.TPointBean;
import jp.co.quaroro.scout.bean.UserBaseBean;
import jp.co.quaroro.scout.bean.UserConfirmBean;
import jp.co.quaroro.scout.bean.UserInfoBean;

// JSインタフェース
final class WebBridgeHandler implements WebInterface, JsEventListener
{
	final WebActivity activity;

	@Override
	public final void onStopped()
	{
	}


	
	@Override
	public final void openTPoint()
	{
		StringBuilder s1;
		boolean flag2 = CryptoHelper.hasStoredValue(activity.getApplicationContext(), activity.appBean.getAccountId());
		try {
			if (flag2) {
				MemberPointBean memberpointbean = activity.userState.getMemberPoint(activity.appBean.getAccountId());
				if(memberpointbean==null||StringUtils.isEmpty(memberpointbean.getTPoint())||memberpointbean.getTPoint().equals("disable"))
				{
					s1 = new StringBuilder();
					s1.append(activity.getString(R.string.redirect_url_base));
					s1.append("?page=");
					s1.append("r-tpoint_procedures");
				}else{
					s1 = new StringBuilder();
					s1.append(activity.getString(R.string.tpoint_url_base));
					s1.append("?page=");
					s1.append("m_tpoint_link");
				}
			} else {

				TPointBean tpointbean = activity.userState.getTPoint(activity.appBean.getAccountId());
				if(tpointbean==null||StringUtils.isEmpty(tpointbean.getTPoint())||tpointbean.getTPoint().equals("disable"))
				{
					s1 = new StringBuilder();
					s1.append(activity.getString(R.string.tpoint_url_base));
					s1.append("?page=");
					s1.append("tpoint_terms");
				}else{
					s1 = new StringBuilder();
					s1.append(activity.getString(R.string.tpoint_url_base));
					s1.append("?page=");
					s1.append("m_tpoint_link");
				}
			}

		}
		catch (Exception exception) {
			Logger.error(null, exception);
			activity.itemStore.showError(ErrorDialogType.INTERNAL, activity.getDialogHost());
			return;
		}
		final String url = s1.toString();
		activity.runOnUiThread(new ReloadPageRunnable(this,url));	
	}

	@Override
	public final void refreshOnUi() {
		activity.runOnUiThread(new DeferredActionRunnable(this,0));

	}
	


	@Override
	public final void updateBadge() {
		activity.webView.post(new ThemeRunnable(this,1));
	}
	


	@Override
	public final void sendSex() {

		String s1 = null;
		try {
			final UserInfoBean uib = activity.userState.getUserInfo(activity.appBean.getAccountId());
			if(!StringUtils.isEmpty(uib.getSex()))
			{
				s1 = uib.getSex();
			}else{
				s1 = "0";
			}
		}
		catch (Exception exception) {
			Logger.error(null, exception);
			activity.itemStore.showError(ErrorDialogType.INTERNAL, activity.getDialogHost());
			return;
		} 

		activity.webView.post(new WebCallRunnable(this,s1,0));
	}
	


	@Override
	public final void reloadAfterRun() {
		activity.runOnUiThread(new WebLoadRunnable2(this,1));
	}
	

	@Override
	public final void updateMenu() {
		activity.webView.post(new TopInitRunnable(this,1));
	}
	

	@Override
	public final void doNothing() {
	}
	



	@Override
	public final void sendLoginState() {

		boolean flag = CryptoHelper.hasStoredValue(activity.getApplicationContext(), activity.appBean.getAccountId());
		String s1;
		if (flag)
			s1 = "1";
		else
			s1 = "0";
		activity.webView.post(new WebCallRunnable(this,s1,1));
	}
	



	@Override
	public final void sendCount(int mode) {
		int count = activity.userState.getMessageCount();
		activity.webView.post(new MessageReadInfoRunnable(this,count));
	}




	@Override
	public final String getDeviceId() {
		return activity.appBean.getDeviceId();
	}


	@Override
	public final void sendDeviceLogout(String s1) {

		activity.userState.clearMemberData(activity.appBean.getAccountId());
		activity.userState.setState(0, activity.appBean.getAccountId());
		activity.userState.clearUserData(activity.appBean.getAccountId());
		activity.userState.clearCache();
		
		
		PlainHandler plainhandler = new PlainHandler(activity.getApplicationContext());
		ApiRequest apirequest = new LatestVersionRequest(activity.getApplicationContext(), activity.appBean.getAccountId(), activity.appBean.getDeviceId(), s1);
		apirequest.setListener(new BarcodeResultListener(this));
		plainhandler.execute(new ApiRequest[] { apirequest });
	}

	@Override
	public final void showToast(String s1) {
		activity.runOnUiThread(new PageChangeRunnable(this, s1,1));
	}



	@Override
	public final void restartToTop() {
		Intent intent = new Intent(activity.getApplicationContext(), TopActivity.class);
		activity.startActivity(intent);
		intent = new Intent("jp.co.quaroro.scout.START_SERVICE");
		activity.sendBroadcast(intent);
		activity.finish();
	}
	

	@Override
	public final void sendPointBalance() {
		String s1 = null;
		try {
			s1 = activity.userState.getPointBalance(activity.appBean.getAccountId());
		}
		catch (Exception exception) {
			Logger.error(null, exception);
			s1 = "0";
		}
		activity.webView.post((new CallStampAnimationRunnable(this,s1)));
		activity.userState.setNotificationFlag(activity.appBean.getAccountId(),"0");
	}
	


	@Override
	public final void refreshMenu() {
		activity.webView.post(new WebLoadRunnable2(this,0));
	}


	@Override
	public final void setLoading(boolean flag) {
		activity.runOnUiThread(new ProgressVisibilityRunnable(this,flag));
	}
	

	@Override
	public final void saveSetting(String s1) {
		activity.userState.saveSetting(s1);
	}
	


	@Override
	public final void setCurrentPage(String s1) {
		activity.onPageChanged(s1);
	}
	


	@Override
	public final void reportError(ErrorDialogType errortype) {
		activity.itemStore.showError(errortype, activity.getDialogHost());
	}


	


	@Override
	public final void openUrl(String s1) {
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(s1));
		activity.startActivity(intent);
	}
	



	@Override
	public final void showResult(String s1) {
		activity.runOnUiThread(new EcCpnUrlRunnable(this,s1,1));
	}
	


	@Override
	public final void openUrlAndMaybeFinish(String s1, String s2) {
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(s1));
		activity.startActivity(intent);
		if (s2.equals("1"))
			activity.finish();
	}


	


	@Override
	public final void setQcmToken(String s1) {
		boolean flag = activity.userState.saveQcmToken(s1);
		if (flag) {
			activity.setAuthCookies(CookieManager.getInstance(), s1);
			CookieManager.getInstance().flush();
			activity.logCookies(CookieManager.getInstance());
		} else
			Logger.error("setQcmToken failed", null);
	}


	@Override
	public final void closeActivity() {
		activity.finish();
	}
	


	@Override
	public final void trackStampCoupon() {
		Repro.track(activity.getString(R.string.repro_use_stamp_cpn));
		activity.runOnUiThread(new DeferredWebAction(this,2));
	}



	@Override
	public final void sendUserId() {
		String s1 = null;
		try {
			s1 = activity.userState.getUserId();
		}
		catch (Exception exception) {
			Logger.error(null, exception);
			s1 = "";
		}
		activity.webView.post(new EcCpnUrlRunnable(this,s1,0));
	}


	@Override
	public final void saveLogin(String s1, String s2) {

		WebActivity.hasStarted = true;
		activity.userState.setLoginToken(s1, activity.appBean.getAccountId());
		activity.userState.setState(0, activity.appBean.getAccountId());
		activity.userState.saveUserId(s2);

		try {
			String s3 = CryptoHelper.decryptStored(activity.getApplicationContext(), s2);
			if (!StringUtils.isEmpty(s3))
				Repro.setUserID(s3);
		}
		catch (Exception exception) {
			Logger.error(null, exception);
		}
		PlainHandler plainhandler = new PlainHandler(activity.getApplicationContext());
		StampCpnRequest stampcpnrequest = new StampCpnRequest(activity.getApplicationContext(), activity.appBean.getAccountId(), activity.appBean.getDeviceId(), s1, s2);
		stampcpnrequest.setListener(new ResultCallback(0));		
		plainhandler.execute(new ApiRequest[] { stampcpnrequest });
		activity.loginState = 1;
	}
	


	@Override
	public final void sendAccessLog() 
	{
		try {
			if(activity.userState.getMemberInfo(activity.appBean.getAccountId())==null)
			{
				return;
			}
			activity.userState.clearMemberData(activity.appBean.getAccountId());
			activity.userState.clearUserData(activity.appBean.getAccountId());
			

			
			// 現在時刻送信
			CharSequence currentTime = DateFormat.format("yyyy-MM-dd kk:mm:ss", Calendar.getInstance().getTime());
			PlainHandler plainhandler = new PlainHandler(activity.getApplicationContext());
			LatestVersionRequest versionReq = new LatestVersionRequest(activity.getApplicationContext(), activity.appBean.getAccountId(), activity.appBean.getDeviceId(), currentTime.toString());
			versionReq.setListener(new ResponseCallback(this,1));
			plainhandler.execute(new ApiRequest[] { versionReq });
			activity.userState.clearQcmSession();
			String qcmToken = activity.userState.getQcmToken();
			activity.clearSession();
			if (!qcmToken.equals("")) {
				BasicAuthHandler basicauthhandler = new BasicAuthHandler(activity.getApplicationContext());
				QcmLogoutRequest qcmlogoutrequest = new QcmLogoutRequest(activity.getApplicationContext(), qcmToken);
				qcmlogoutrequest.setListener(new ResultCallback(1));
				basicauthhandler.execute(new ApiRequest[] { qcmlogoutrequest });
			}
			

		} catch (Exception exception) {
			Logger.error(null, exception);
		}
	}
	

	@Override
	public final void sendSettingUpdate(String s1, String s2, String s3) {

		activity.userState.saveNotifySetting(s3);
		if (s3.equals("1")) {
			if (WebActivity.hasStarted) {
				WebActivity.hasStarted = false;
				BasicAuthHandler basicauthhandler = new BasicAuthHandler(activity.getApplicationContext());
				QcmLoginRequest qcmloginrequest = new QcmLoginRequest(activity.getApplicationContext(), s1, s2, activity.appBean.getDeviceId());
				qcmloginrequest.setListener(new QcmLoginCallback(this,1));
				basicauthhandler.execute(new ApiRequest[] { qcmloginrequest });
				return;
			}
		}
	}

	@Override
	public final void onPageChanged(String pageName) {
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
	public final void reportFailure(ErrorDialogType errortype) {
		activity.itemStore.showError(errortype, activity.getDialogHost());
	}


	@Override
	public final void openDpointDeeplink() {
		
		Uri uri = Uri.parse(activity.getString(R.string.dpoint_deeplink));
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);			
	}
	

	@Override
	public final void finishActivity() {
		activity.finish();
	}
	
	@Override
	public final void hideLoading() {
		activity.webView.post(new BrightnessRunnable(this,0));
	}
	


	@Override
	public final void applyTheme() {
		SharedPreferences sharedpreferences = activity.getSharedPreferences("scout_pref", 0);
		int i = activity.getResources().getInteger(R.integer.default_theme);
		if (sharedpreferences.contains("design"))
			i = sharedpreferences.getInt("design", i);
		if (i > activity.getResources().getInteger(R.integer.theme_count))
			i = activity.getResources().getInteger(R.integer.default_theme);
		activity.webView.post(new WebNotifyRunnable(this,i,0));
	}



	@Override
	public final void reloadView() {
		activity.webView.post(new CallBackRunnable(this,1));

	}


	@Override
	public final void refreshWebView() {
		activity.runOnUiThread(new DeferredActionRunnable(this,1));
	}
	

	@Override
	public final void submitRequest(String s1) {
		PlainHandler plainhandler = new PlainHandler(activity.getApplicationContext());
		StampCpnRequest stampcpnrequest = new StampCpnRequest(activity.getApplicationContext(), activity.appBean.getAccountId(), activity.appBean.getDeviceId(), s1);
		stampcpnrequest.setListener(new BannerResponseHandler(this,2));
		plainhandler.execute(new ApiRequest[] { stampcpnrequest });
	}



	@Override
	public final void showAppVersion() {
		String s1 = "";
		try {
			s1 = StringUtils.getVersionName(activity.getApplicationContext());
		}
		catch (android.content.pm.PackageManager.NameNotFoundException namenotfoundexception) {
			Logger.error(null, namenotfoundexception);
			s1 = activity.getApplicationContext().getString(R.string.app_version_notfound);
		}
		activity.webView.post(new AppVersionRunnable(this,s1));
		
	}

	@Override
	public final boolean registerDevice(String s1, String s2, String s3, String s4) {
		try {
			SharedPreferences sharedpreferences = activity.getSharedPreferences("scout_pref", 0);
			UserBaseBean userbasebean = activity.userState.getUserBase(activity.appBean.getAccountId());
			userbasebean.setDevTkn(sharedpreferences.getString("devTkn", null));
			UserConfirmBean userconfirmbean = activity.userState.getUserConfirm(activity.appBean.getAccountId());
			PlainHandler plainhandler = new PlainHandler(activity.getApplicationContext());
			SanpouInviteStaffRequest sanpouinvitestaff = new SanpouInviteStaffRequest(activity.getApplicationContext(), userbasebean, s1, s2, s3, userconfirmbean.getPush(), s4);
			plainhandler.executeSync(sanpouinvitestaff);
			if(-1<sanpouinvitestaff.getStatus())
			{
				ResultBean resultbean = (ResultBean)sanpouinvitestaff.getResult();
				if(resultbean!=null&&resultbean.isResultOk()&&resultbean.isSuccess())
				{
						return true;
				}
				activity.itemStore.showError(ErrorDialogType.IF_CONNECT, activity.getDialogHost());
				return false;
				
			}else{
				activity.itemStore.showError(ErrorDialogType.NW_CONNECT, activity.getDialogHost());
				return false;
			}

		}
		catch (IOException ioexception) {
			Logger.error(null, ioexception);
			activity.itemStore.showError(ErrorDialogType.NW_CONNECT, activity.getDialogHost());
			return false;
		}
		catch (Exception exception) {
			Logger.error(null, exception);
			activity.itemStore.showError(ErrorDialogType.INTERNAL, activity.getDialogHost());
			return false;
		} 
	}


	@Override
	public final void saveDataAndRefresh(String s1) {
		activity.userState.saveData(s1);
		activity.webView.post(new BrightnessRunnable(this,1));
	}
	

	@Override
	public final void showNewCount() {
		String s1 = "";
		TCardCpnBean tcardcpnbean = null;
		try {
			tcardcpnbean = activity.userState.getTCardCoupon(activity.appBean.getAccountId());
		}
		catch (Exception exception) {
			Logger.error(null, exception);
		}
		if (tcardcpnbean == null) {
			s1 = "0";
		} else {
			s1 = tcardcpnbean.getNewCount();
		}
		activity.webView.post(new CpnNewCountRunnable(this,s1));
	}
	


	@Override
	public final void sendStampCount() {
		int i;
		try {
			i = activity.userState.getStampCount(activity.appBean.getAccountId());
		}
		catch (Exception exception) {
			Logger.error(null, exception);
			i = 1;
		} 

		activity.webView.post(new WebNotifyRunnable(this,i, 1));
		activity.userState.setNotificationFlag(activity.appBean.getAccountId(),"0");
	}




	@Override
	public final void openBarcodeScan() {
		Intent intent = new Intent(activity.getApplication(), BarcodeScanActivity.class);
		activity.startActivity(intent);
	}


	@Override
	public final void sendCardStatus() {
		String s1 = "1";
		boolean flag = CryptoHelper.hasStoredValue(activity.getApplicationContext(), activity.appBean.getAccountId());
			
			try {
				if (flag) {
					MemberPointBean memberpointbean = activity.userState.getMemberPoint(activity.appBean.getAccountId());
					if(memberpointbean==null||StringUtils.isEmpty(memberpointbean.getTPoint())||memberpointbean.getTPoint().equals("disable"))
					{
						s1 = "0";
					}
				} else {
					TPointBean tpointbean = activity.userState.getTPoint(activity.appBean.getAccountId());
					if(tpointbean==null||StringUtils.isEmpty(tpointbean.getTPoint())||tpointbean.getTPoint().equals("disable"))
					{
						s1 = "0";
					}
				}

			}
			catch (Exception exception) {
				Logger.error(null, exception);
				s1 = "0";
			}
			String s2 = "0";
			TCardCpnBean tcardcpnbean = null;
			try {
				tcardcpnbean = activity.userState.getTCardCoupon(activity.appBean.getAccountId());
			}
			catch (Exception exception1) {
				Logger.error(null, exception1);
			}
			if (tcardcpnbean != null)
				s2 = tcardcpnbean.getNewCount();
			activity.webView.post(new TPointStatusRunnable(this,s1,s2));
	}
	

	@Override
	public final void getToken() {
		String s1 = null;
		try {
			s1 = activity.userState.getToken();
		}
		catch (Exception exception) {
			Logger.error(null, exception);
			s1 = "";
		}
		activity.webView.post(new PageChangeRunnable(this,s1 , 0));
	}


	@Override
	public final void resetUserData() {
		activity.userState.clearMemberData(activity.appBean.getAccountId());
		activity.userState.setState(0, activity.appBean.getAccountId());
		activity.userState.clearUserData(activity.appBean.getAccountId());
	}


	@Override
	public final void onCleared() {
	}


	@Override
	public final void onIdle() {
	}


	@Override
	public final void logout() {
		CryptoHelper.trackStamp(activity.getApplicationContext(), activity.appBean.getAccountId(), activity.appBean.getDeviceId());
	}
	


	@Override
	public final void reportMessageError(String s1) {
		activity.itemStore.showMessage(s1, activity.getDialogHost());
	}
	

	@Override
	public final void scheduleDelayedStart() {
		(new Handler()).postDelayed(new DeferredWebAction(this,0), 1500L);
	}
	



	WebBridgeHandler(WebActivity webactivity)
	{
		activity = webactivity;
	}
}
