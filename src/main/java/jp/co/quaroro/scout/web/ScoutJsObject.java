/*
 * Bridges a WebView page to the native app: page script calls the methods marked
 * @JavascriptInterface directly, and Java code can pass callMethodFromUrl a method name with a
 * JSON parameter string. Most methods hand the request to the JsEventListener and do nothing while
 * no listener is set. Other methods write straight to ScoutDatabase or to the "scout_pref"
 * SharedPreferences, usually keyed by userMgrSid. The context, the listener and userMgrSid are set
 * at construction and are shared by every method; the listener can be replaced later.
 */
package jp.co.quaroro.scout.web;

import app.dialog.ErrorDialogType;

import scout.db.ScoutDatabase;

import listener.JsEventListener;

import util.Logger;

import util.StringUtils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.webkit.JavascriptInterface;

import io.repro.android.Repro;

import java.net.URLDecoder;

import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.bean.UserInfoBean;

import org.json.JSONObject;

/**
 * JavaScriptからコールされるメソッドの実装クラス.
 */
public class ScoutJsObject {

	/**
	 * コンテキスト.
	 */
	private Context mContext;

	/**
	 * イベントリスナ.
	 */
	private JsEventListener mJsListener;

	/**
	 * UserMgrSid.
	 */
	private String userMgrSid;

	/**
	 * Constructor.
	 *
	 * @param context アプリケーションコンテキスト
	 * @param jsListener イベントリスナ
	 * @param userMgrSid UserMgrSid
	 */
	public ScoutJsObject(Context context, JsEventListener jsListener, String userMgrSid) {
		// userMgrSid stays fixed for this object's lifetime and identifies the user in most of the
		// database calls below.
		mContext = context;
		this.userMgrSid = userMgrSid;
		setJsListener(jsListener);
	}

	/**
	 * WiFi設定画面を表示.
	 */
	@JavascriptInterface
	public void callWiFiSetting() {
		Logger.debug(null, null);

		// mContext is documented as an application context, and starting an activity from a
		// non-Activity context needs FLAG_ACTIVITY_NEW_TASK or Android refuses the launch.
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	/**
	 * アプリを終了.
	 */
	@JavascriptInterface
	public void callAppExit() {
		// Without a listener the script call is silently ignored; the same guard is repeated in
		// most forwarding methods below.
		if (mJsListener != null) {
			mJsListener.callAppExit();
		}
	}

	/**
	 * エラーダイアログを表示.
	 * @param errorType エラーの種別
	 */
	@JavascriptInterface
	public void callErrDailog(String errorType) {
		Logger.debug("errorType = " + errorType, null);
		if (mJsListener != null) {
			// The raw code string from script is mapped by ErrorDialogType.fromCode before the
			// listener sees it, so the listener only deals with the enum type.
			mJsListener.showErrorDialog(ErrorDialogType.fromCode(errorType));
		}
	}

	/**
	 * 情報ダイアログを表示.
	 * @param errorType エラーの種別
	 */
	@JavascriptInterface
	public void callInfoDialog(String errorType) {
		Logger.debug(null, null);
		if (mJsListener != null) {
			// The info dialog reuses the same ErrorDialogType mapping as the error dialog, so both
			// accept the same code strings.
			mJsListener.showInfoDialog(ErrorDialogType.fromCode(errorType));
		}
	}

	/**
	 * ユーザーIDを取得.
	 *
	 * @return UserMgrSid
	 */
	@JavascriptInterface
	public String getUserMgrSid() {
		Logger.debug(null, null);
		return userMgrSid;
	}

	/**
	 * パネルヘッダ・フッタ制御処理.
	 */
	@JavascriptInterface
	public void ctrlHeaderFooter() {
		Logger.debug(null, null);
		if (mJsListener != null) {
			mJsListener.ctrlHeaderFooter();
		}
	}

	/**
	 * インジケータ表示処理.
	 */
	@JavascriptInterface
	public void showIndicator() {
		Logger.debug(null, null);
		if (mJsListener != null) {
			// The same listener call serves showing (true) and hiding (dismissIndicator passes
			// false).
			mJsListener.setIndicator(true);
		}
	}

	/**
	 * インジケータ非表示処理.
	 */
	@JavascriptInterface
	public void dismissIndicator() {
		Logger.debug(null, null);
		if (mJsListener != null) {
			mJsListener.setIndicator(false);
		}
	}

	/**
	 * スタンプカード遷移処理.
	 */
	@JavascriptInterface
	public void goStampCpn() {
		Logger.debug(null, null);
		if (mJsListener != null) {
			mJsListener.goStampCpn();
		}
	}

	/**
	 * スタンプカードクローズ処理.
	 */
	@JavascriptInterface
	public void exitStampCpn() {
		Logger.debug(null, null);
		if (mJsListener != null) {
			mJsListener.exitStampCpn();
		}
	}

	/**
	 * スタンプカードを閉じる.
	 */
	@JavascriptInterface
	public void closeStampCard() {
		Logger.debug(null, null);
		if (mJsListener != null) {
			mJsListener.closeStampCard();
		}
	}

	/**
	 * スタンプ獲得演出切り替え.
	 * @param effect 設定値
	 */
	@JavascriptInterface
	public void setStampAnimation(final int effect) {
		Logger.debug(null, null);
		// This writes through a fresh ScoutDatabase on the application context and never touches
		// the listener, so it works even when no listener is set.
		new ScoutDatabase(mContext.getApplicationContext()).saveStampAnim(userMgrSid, effect);
	}

	/**
	 * スタンプ獲得演出切り替え.
	 * @param kind 設定値
	 */
	@JavascriptInterface
	public void setStampAnimationKind(String kind) {
		Logger.debug(null, null);
		new ScoutDatabase(mContext.getApplicationContext()).saveStampAnimKind(userMgrSid, kind);
	}

	/**
	 * スタンプ獲得演出を取得.
	 */
	@JavascriptInterface
	public void getStampAnimation() {
		Logger.debug(null, null);
		// The method returns nothing to script, so any value must be delivered back to the page by
		// the listener.
		if (mJsListener != null) {
			mJsListener.getStampAnimation();
		}
	}

	/**
	 * スタンプ獲得演出の種類を取得.
	 */
	@JavascriptInterface
	public void getStampAnimationKind() {
		Logger.debug(null, null);
		if (mJsListener != null) {
			mJsListener.getStampAnimationKind();
		}
	}

	/**
	 * スタンプ獲得演出設定値初期化（登録成功時）.
	 */
	@JavascriptInterface
	public void regStampSuccess() {
		Logger.debug(null, null);
		ScoutDatabase scoutDb = new ScoutDatabase(mContext.getApplicationContext());

		// 次回用に初期化処理
		scoutDb.saveStampAnimKind(userMgrSid, "0");
		// The kind is stored as a string and the animation as an int, so each is reset with its
		// own zero form.
		scoutDb.saveStampAnim(userMgrSid, 0);
	}

	/**
	 * スタンプカードクーポン使用時処理.
	 */
	@JavascriptInterface
	public void notifyUsedStampCoupon() {
		if (mJsListener != null) {
			mJsListener.notifyUsedStampCoupon();
		}
	}

	/**
	 * UUIDを取得する.
	 * @return UUIDの値
	 */
	@JavascriptInterface
	public String getUuid() {
		Logger.debug(null, null);
		if (mJsListener != null) {
			return mJsListener.getUuid();
		}
		// With no listener, script receives an empty string rather than null.
		return "";
	}

	/**
	 * URLで指定された名前のメソッドを実行する.
	 * @param method メソッド名
	 * @param params JSON形式のパラメータ
	 */
	public void callMethodFromUrl(String method, String params) {
		// A null params leaves json null, so cases that need parameters quietly skip their work.
		// Malformed JSON returns before the switch, so no case runs, not even one that needs no
		// parameters; for example method "callTopMenu" with params "{" does nothing.
		JSONObject json;
		if (params != null) {
			try {
				json = new JSONObject(params);
			} catch (Exception e) {
				return;
			}
		} else {
			json = null;
		}
		// A switch on a null String throws NullPointerException, so method must not be null;
		// unknown names reach default and are ignored.
		switch (method) {
			case "callDPointApp":
				if (mJsListener != null) {
					mJsListener.openDPointApp();
				}
				break;
			case "callTopMenu":
				// Several cases reuse the public script-facing methods, so the URL path and the
				// direct JavaScript path behave the same.
				gotoHome();
				break;
			case "showIndicator":
				showIndicator();
				break;
			case "callOnlineStore":
				if (json != null) {
					try {
						// Each value is read from the JSON and then URL-decoded as UTF-8, e.g.
						// {"cpnCnt":"a%20b"} gives "a b". A missing key makes getString throw, and
						// the catch returns without calling the listener.
						String cpnCnt = URLDecoder.decode(json.getString("cpnCnt"), "UTF-8");
						if (mJsListener != null) {
							mJsListener.openOnlineStore(cpnCnt);
						}
					} catch (Exception e) {
						return;
					}
				}
				break;
			case "callAppIdDisable":
				if (mJsListener != null) {
					mJsListener.disableAppId();
				}
				break;
			case "changeQcmIcon": {
				// DBを更新
				ScoutDatabase scoutDatabase = new ScoutDatabase(mContext.getApplicationContext());
				// The database is updated, setting icon kind 1 and clearing the stored login and
				// point data, before the listener is told about the icon change.
				scoutDatabase.saveIconKind(1, userMgrSid);
				scoutDatabase.resetMemberLogin(userMgrSid);
				scoutDatabase.resetMemberPoint(userMgrSid);
				if (mJsListener != null) {
					mJsListener.changeQcmIcon();
				}
				break;
			}
			case "startupBarcodeScan":
				if (mJsListener != null) {
					mJsListener.startBarcodeScan();
				}
				break;
			case "callPointInfo":
				if (json != null) {
					try {
						// All six values are decoded before saveMemberPoint runs, so if any key is
						// missing nothing at all is saved.
						String sndTime = URLDecoder.decode(json.getString("sndTime"), "UTF-8");
						String aoyamaPoint = URLDecoder.decode(json.getString("aoyamaPoint"), "UTF-8");
						String loseAoyamaPointDate = URLDecoder.decode(json.getString("loseAoyamaPointDate"), "UTF-8");
						String loseAoyamaPoint = URLDecoder.decode(json.getString("loseAoyamaPoint"), "UTF-8");
						String tPoint = URLDecoder.decode(json.getString("tPoint"), "UTF-8");
						String tKikankoteiPoint = URLDecoder.decode(json.getString("tKikankoteiPoint"), "UTF-8");
						new ScoutDatabase(mContext.getApplicationContext()).saveMemberPoint(sndTime, aoyamaPoint,
								loseAoyamaPointDate, loseAoyamaPoint, tPoint, tKikankoteiPoint, userMgrSid);
					} catch (Exception e) {
						return;
					}
				}
				break;
			case "getEncAppId":
				if (mJsListener != null) {
					mJsListener.getEncAppId();
				}
				break;
			case "resetQcmIcon":
				if (mJsListener != null) {
					mJsListener.resetQcmIcon();
				}
				break;
			case "callOnlineStoreAppCoupon":
				if (json != null) {
					try {
						String ecCpnCode = URLDecoder.decode(json.getString("ecCpnCode"), "UTF-8");
						if (mJsListener != null) {
							mJsListener.openOnlineStoreAppCoupon(ecCpnCode);
						}
					} catch (Exception e) {
						return;
					}
				}
				break;
			case "sendDispPageName":
				if (json != null) {
					try {
						String pageName = URLDecoder.decode(json.getString("pageName"), "UTF-8");
						if (mJsListener != null) {
							mJsListener.sendDispPageName(pageName);
						}
					} catch (Exception e) {
						return;
					}
				}
				break;
			case "getThemeColor":
				if (mJsListener != null) {
					mJsListener.getThemeColor();
				}
				break;
			case "callOldAppId":
				if (json != null) {
					try {
						String appId = URLDecoder.decode(json.getString("appId"), "UTF-8");
						if (mJsListener != null) {
							mJsListener.callOldAppId(appId);
						}
					} catch (Exception e) {
						return;
					}
				}
				break;
			case "dismissIndicator":
				dismissIndicator();
				break;
			case "callQcmToken":
				if (json != null) {
					try {
						String jwt = URLDecoder.decode(json.getString("jwt"), "UTF-8");
						if (mJsListener != null) {
							mJsListener.setQcmToken(jwt);
						}
					} catch (Exception e) {
						return;
					}
				}
				break;
			case "callLoginDate":
				if (json != null) {
					try {
						String loginDate = URLDecoder.decode(json.getString("loginDate"), "UTF-8");
						String token = URLDecoder.decode(json.getString("token"), "UTF-8");
						if (mJsListener != null) {
							mJsListener.onLoginDate(loginDate, token);
						}
					} catch (Exception e) {
						return;
					}
				}
				break;
			case "callLogoutDate":
				if (json != null) {
					try {
						String logoutDate = URLDecoder.decode(json.getString("logoutDate"), "UTF-8");
						if (mJsListener != null) {
							mJsListener.onLogoutDate(logoutDate);
						}
					} catch (Exception e) {
						return;
					}
				}
				break;
			case "callBrowserApp":
				if (json != null) {
					try {
						// This goes through callBrowserApp, which applies its own listener null
						// check.
						callBrowserApp(URLDecoder.decode(json.getString("url"), "UTF-8"));
					} catch (Exception e) {
						return;
					}
				}
				break;
			case "callAlertDialog":
				if (json != null) {
					try {
						String message = URLDecoder.decode(json.getString("message"), "UTF-8");
						if (mJsListener != null) {
							mJsListener.showAlertDialog(message);
						}
					} catch (Exception e) {
						return;
					}
				}
				break;
			case "getAppVersion":
				if (mJsListener != null) {
					mJsListener.sendAppVersion();
				}
				break;
			case "callMobileTCard":
				if (mJsListener != null) {
					mJsListener.openMobileTCard();
				}
				break;
			case "callQcmLoginInfo":
				if (json != null) {
					try {
						// All three fields are required; if one is missing, onQcmLoginInfo is not
						// called at all.
						String number = URLDecoder.decode(json.getString("number"), "UTF-8");
						String birth = URLDecoder.decode(json.getString("birth"), "UTF-8");
						String memberType = URLDecoder.decode(json.getString("memberType"), "UTF-8");
						if (mJsListener != null) {
							mJsListener.onQcmLoginInfo(number, birth, memberType);
						}
					} catch (Exception e) {
						return;
					}
				}
				break;
			case "callQcmApp":
				if (mJsListener != null) {
					mJsListener.openQcmApp();
				}
				break;
			case "callCouponPage":
				if (mJsListener != null) {
					mJsListener.openCouponPage();
				}
				break;
			case "getAppId":
				if (mJsListener != null) {
					mJsListener.getAppId();
				}
				break;
			case "getToken":
				// getToken does its own listener check, so this case needs none.
				getToken();
				break;
			case "sendEncAppId":
				if (json != null) {
					try {
						String encAppId = URLDecoder.decode(json.getString("encAppId"), "UTF-8");
						if (mJsListener != null) {
							mJsListener.sendEncAppId(encAppId);
						}
					} catch (Exception e) {
						return;
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 性別を取得する
	 */
	@JavascriptInterface
	public void getAppUserGender() {
		if (mJsListener != null) {
			mJsListener.getAppUserGender();
		}
	}

	/**
	 * テーマカラーを取得する
	 */
	@JavascriptInterface
	public void getAppUserColor() {
		if (mJsListener != null) {
			mJsListener.getAppUserColor();
		}
	}

	/**
	 * WebViewを閉じる
	 */
	@JavascriptInterface
	public void closeWebView() {
		if (mJsListener != null) {
			mJsListener.closeWebView();
		}
	}

	/**
	 * ログイン情報を送信する
	 */
	@JavascriptInterface
	public void getLoginStatus() {
		if (mJsListener != null) {
			mJsListener.getLoginStatus();
		}
	}

	/**
	 * Tポイントの状態を取得する
	 */
	@JavascriptInterface
	public void getTPointStatus() {
		if (mJsListener != null) {
			mJsListener.getTPointStatus();
		}
	}

	/**
	 * アプリバージョンを取得.
	 * @return アプリバージョン
	 */
	@JavascriptInterface
	public String getAppVersion() {
		Logger.debug(null, null);
		String versionName;
		try {
			// Only NameNotFoundException is caught and replaced by the app_version_notfound string
			// resource; other exceptions reach the caller.
			versionName = StringUtils.getVersionName(mContext);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(null, e);
			versionName = mContext.getString(R.string.app_version_notfound);
		}
		return versionName;
	}

	/**
	 * スクリーンの輝度を設定する
	 */
	@JavascriptInterface
	public void setScreenBrightness() {
		if (mJsListener != null) {
			mJsListener.setScreenBrightness();
		}
	}

	/**
	 * トークンを取得する
	 */
	@JavascriptInterface
	public void getToken() {
		if (mJsListener != null) {
			mJsListener.getToken();
		}
	}

	/**
	 * お知らせの既読情報を設定する
	 * @param seqList シーケンス一覧
	 */
	@JavascriptInterface
	public void setMessReadInfo(String seqList) {
		if (mJsListener != null) {
			mJsListener.setMessReadInfo(seqList);
		}
	}

	/**
	 * お知らせの既読情報を取得する
	 * @param count 件数
	 */
	@JavascriptInterface
	public void getMessReadInfo(int count) {
		if (mJsListener != null) {
			mJsListener.getMessReadInfo(count);
		}
	}

	/**
	 * 新規にポイントの情報を保存する
	 * @param point ポイント
	 * @param tPoint Tポイント
	 * @param tKikankoteiPoint 期間固定Tポイント
	 */
	@JavascriptInterface
	public void sendTPoint(String point, String tPoint, String tKikankoteiPoint) {
		// The values go to the database as the strings received, keyed by userMgrSid, without
		// reaching the listener.
		new ScoutDatabase(mContext.getApplicationContext()).saveTPoint(point, tPoint, tKikankoteiPoint, userMgrSid);
	}

	/**
	 * ずっとTのクーポン未使用分カウント数を初期化する
	 */
	@JavascriptInterface
	public void resetTCpnNewCnt() {
		new ScoutDatabase(mContext.getApplicationContext()).resetTCardCpnNewCount(userMgrSid);
	}

	/**
	 * ずっとTのクーポン未使用分カウント数を取得し、Web側に返す
	 */
	@JavascriptInterface
	public void getTCpnNewCnt() {
		if (mJsListener != null) {
			mJsListener.getTCpnNewCnt();
		}
	}

	/**
	 * 会員種別を登録する
	 * @param type 種別
	 */
	@JavascriptInterface
	public void registMemberType(String type) {
		// Unlike the other writes, saveMemberType takes no userMgrSid.
		new ScoutDatabase(mContext.getApplicationContext()).saveMemberType(type);
	}

	/**
	 * WebViewを戻るんだ
	 */
	@JavascriptInterface
	public void gotoBack() {
		mJsListener.gotoBack();
	}

	/**
	 * WebViewをHomeにするんだ
	 */
	@JavascriptInterface
	public void gotoHome() {
		mJsListener.gotoHome();
	}

	/**
	 * Google Analytics にトラッキングビューを送信するんだ
	 */
	@JavascriptInterface
	public void sendGaTrackView(String trackingKind) {
		Logger.debug(null, null);
		if (mJsListener != null) {
			mJsListener.sendGaTrackView();
		}
	}

	/**
	 * 渡された名前をGoogle Analyticsのページ名として登録する
	 * @param pageName ページ名
	 */
	@JavascriptInterface
	public void sendPageName(String pageName) {
		Logger.debug("pageName = " + pageName, null);
		if (mJsListener != null) {
			mJsListener.sendPageName(pageName);
		}
	}

	/**
	 * WebビューからYoutubeアプリを起動する
	 * @param appUrl アプリ起動用URL
	 * @param webUrl Webページ起動用URL
	 */
	@JavascriptInterface
	public void callYouTubeApp(String appUrl, String webUrl) {
		if (mJsListener != null) {
			mJsListener.callYouTubeApp(appUrl, webUrl);
		}
	}

	/**
	 *	登録情報を保存する
	 * @param state 県・地域
	 * @param birth 生年月日
	 * @param gender 性別
	 * @param theme テーマカラー
	 */
	@JavascriptInterface
	public boolean registCtmData(String state, String birth, String gender, String theme) {
		// An already registered user short-circuits everything: if the stored profile has a theme
		// above 0, the flag is recorded and true is returned without checking or saving the new
		// values.
		Logger.debug("state = " + state + " birth = " + birth + " sex = " + gender  + " color = " + theme, null);

		ScoutDatabase scoutDb = new ScoutDatabase(mContext.getApplicationContext());
		boolean saved;
		try {
			UserInfoBean userInfo = scoutDb.getUserInfo(userMgrSid);
			// A null profile means no stored record yet, so the code falls through to a new
			// registration.
			if (userInfo != null) {
				if (userInfo.getTheme() > 0) {
					saved = true;
					// QCM登録時に会員登録済みかフラグを持っておく
					SharedPreferences pref = mContext.getSharedPreferences("scout_pref", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putBoolean("memberRegistInitQcm", saved);
					editor.apply();
					return saved;
				}
			}
		} catch (Exception e) {
			// Any exception while reading the stored profile makes registration report false
			// without checking or saving anything.
			saved = false;
			return saved;
		}

		// アプリ側のチェックロジックで有効な登録か確認
		boolean validRegist = mJsListener.isRegistValid(state, birth, gender, theme);
		if(!validRegist){
			return false;
		}

		// 登録情報の保存
		saved = scoutDb.saveUserInfo(userMgrSid, state, birth, gender, theme);

		// Preferences are only updated after a successful database save. A non-numeric theme makes
		// parseInt throw after that save, so the preferences are not written and onRegistDone is
		// not called.
		if (saved) {
			// テーマ色だけ別途設定
			SharedPreferences pref = mContext.getSharedPreferences("scout_pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("design", Integer.parseInt(theme));
			editor.putBoolean("memberRegistInitQcm", saved);

			// apply() writes both keys together in the background. The "design" int is what later
			// code reads for the theme, and the flag marks the user as registered.
			editor.apply();
			mJsListener.onRegistDone();
		}

		return saved;
	}

	/**
	 *	カード情報を更新する
	 * @param state 県・地域
	 * @param gender 性別
	 * @param theme テーマカラー
	 * @param permit 配信許可
	 */
	@JavascriptInterface
	public boolean updateCtmData(String state,String gender,String theme, String permit) {
		Logger.debug("state = " + state + " sex = " + gender  + " color = " + theme + " permit = " + permit, null);

			// Birth date is not part of an update, so null is passed in its place to saveUserInfo.
			ScoutDatabase scoutDb = new ScoutDatabase(mContext.getApplicationContext());

			// 登録情報更新
			boolean saved = scoutDb.saveUserInfo(userMgrSid, state, null, gender, theme);
			if (saved) {
				// アプリOS配信希望を更新する
				saved = scoutDb.updateUserConfirmPush(userMgrSid, "1".equals(permit));
				// テーマ色を更新
				SharedPreferences pref = mContext.getSharedPreferences("scout_pref", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt("design", Integer.parseInt(theme));
				// The theme preference and the Repro profile are updated whenever the user info
				// was saved, even if the push update failed. Only when both steps succeed does
				// gotoHome run.
				editor.apply();
				// Reproにも設定
				Repro.setStringUserProfile("都道府県", state);
				if (saved) {
					mJsListener.gotoHome();
				}
			}

		return saved;
	}

	/**
	 * 配信希望をセットするんだ
	 */
	@JavascriptInterface
	public boolean giveAgreed() {
		Logger.debug(null, null);
		ScoutDatabase scoutDb = new ScoutDatabase(mContext.getApplicationContext());
		// The database result is returned to script unchanged.
		return scoutDb.updateUserConfirmAgree(userMgrSid);
	}

	/**
	 * ブラウザでアドレスを開くんだ
	 */
	@JavascriptInterface
	public void callBrowserApp(String address) {
		if (mJsListener != null) {
			mJsListener.callBrowserApp(address);
		}
	}

	/**
	 * イベントリスナを設定する
	 * @param jsListener イベントリスナ
	 */
	public void setJsListener(JsEventListener jsListener) {
		// The listener can be replaced after construction; setting null makes every guarded method
		// a no-op.
		mJsListener = jsListener;
	}

}
