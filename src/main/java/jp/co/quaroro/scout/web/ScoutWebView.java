/*
 * Shares touch handling with the parent view. On touch-down the WebView asks the parent not to
 * intercept, so the page gets the gesture. When scrolling hits an edge it withdraws that request,
 * so the parent can take over.
 */
package jp.co.quaroro.scout.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * スカウトで使用するカスタマイズWebView.
 */
public class ScoutWebView extends WebView {

	/**
	 * Constructor.
	 * @param context コンテキスト
	 * @param attrs 属性
	 */
	public ScoutWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * オーバースクロール時に親へタッチイベントの横取りを許可.
	 */
	@Override
	public final void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		if (clampedX || clampedY) {
			// 端までスクロールしたら親のdisallowInterceptTouchEventをfalseにする
			getParent().requestDisallowInterceptTouchEvent(false);
		}
		// super still runs after the parent is released, so the WebView's own overscroll handling
		// is kept.
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}

	/**
	 * タッチ状態の変化を親に通知.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// 画面のタッチを開始したら親のdisallowInterceptTouchEventをtrueにする
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.onTouchEvent(event);
	}
}
