package io.repro.android.message.model;

import io.repro.android.Logger;
import io.repro.android.message.event.Event;
import io.repro.android.message.event.TriggerCondition;
import io.repro.android.message.event.TriggerFactory;
import io.repro.android.message.link.HtmlContent;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The in-app message.
 */
public class InAppMessage implements Serializable {
	/**
	 * Only the fields not marked transient are serialized; metadata and displayState are lost
	 * across serialization and come back null.
	 */
	private final String messageId;
	private final String variantGroupId;
	private final String contentHash;
	private final MessageKind kind;
	private final Panel panel;
	private final TriggerCondition trigger;
	private final transient JSONObject metadata;

	private transient Event displayState;

	/**
	 * サーバから受け取った JSON からインアプリメッセージを生成します。
	 * パネルは "panels" の先頭要素のみを使用します。
	 * 
	 * @param json サーバからアプリへのパラメータ
	 * @param testMode パネルに渡すテストモードのフラグ
	 */
	public InAppMessage(JSONObject json, boolean testMode) throws JSONException {
		this.messageId = json.getString("id");
		this.variantGroupId = json.getString("variant_group_id");
		// Locale.US keeps the upper-casing stable on devices whose default locale maps letters
		// differently; an unlisted kind throws IllegalArgumentException rather than JSONException.
		this.kind = MessageKind.valueOf(json.getString("kind").toUpperCase(Locale.US));
		this.trigger = TriggerFactory.parseTrigger(this.messageId, json.getJSONObject("trigger"));

		// A missing or empty "panels" array leaves panel null, so every panel-dependent getter
		// below checks for null first.
		JSONArray panels = json.optJSONArray("panels");
		if (panels == null || panels.length() == 0) {
			this.panel = null;
		} else {
			this.panel = Panel.createPanel(panels.getJSONObject(0), kind, testMode, messageId);
		}
		this.metadata = json.optJSONObject("metadata");
		// optString yields an empty string when the key is absent, so contentHash is never null
		// and isSameContent cannot hit a null receiver.
		this.contentHash = json.optString("campaign_content_hash");
	}

	/**
	 * メッセージ内容に基づく hash を取得します。
	 *
	 * @return メッセージ内容に基づく hash
	 */
	public String getContentHash() {
		return contentHash;
	}

	/**
	 * 引数のメッセージとこのインスタンスのメッセージ内容が同一かを hash 値で検査します。
	 *
	 * @param other 比較対象のメッセージ
	 * @return 引数のメッセージとこのインスタンスのメッセージ内容が同一であれば true
	 */
	public boolean isSameContent(InAppMessage other) {
		// Messages without a hash both hold an empty string and therefore compare as the same
		// content.
		if (other == null) return false;

		return getContentHash().equals(other.getContentHash());
	}
	public void setDisplayState(Event event) {
		this.displayState = event;
	}
	public Event getDisplayState() {
		return this.displayState;
	}

	/**
	 * インアプリメッセージのバリエーショングループ ID を取得します。
	 * 
	 * @return variant_group_id
	 */
	public String getVariantGroupId() {
		return this.variantGroupId;
	}

	/**
	 * インアプリメッセージの ID を取得します。
	 *
	 * @return インアプリメッセージの ID
	 */
	public String getMessageId() {
		return this.messageId;
	}

	/**
	 * インアプリメッセージの種別を取得します。
	 * 
	 * @return インアプリメッセージの種別
	 */
	public MessageKind getKind() {
		return this.kind;
	}

	/**
	 * メタデータを取得します。
	 * 
	 * @return メタデータ
	 */
	public JSONObject getMetadata() {
		return this.metadata;
	}

	/**
	 * 表示内容を取得します。
	 * 
	 * @return 表示内容
	 */
	public Panel getPanel() {
		return this.panel;
	}

	public TriggerCondition getTrigger() {
		return this.trigger;
	}

	/**
	 * キャンペーンの最終更新日時を取得します。
	 * 
	 * @return キャンペーンの最終更新日時
	 */
	public String getUpdatedAt() {
		if (getPanel() == null) {
			return null;
		}
		return getPanel().getUpdatedAt();
	}

	/**
	 * キャンペーンの最終更新日時を {@code Date}形式で取得します。
	 *
	 * @return キャンペーンの最終更新日時
	 */
	public Date getUpdatedDate() {
		if (getPanel() == null) {
			return null;
		}

		return getPanel().getUpdatedDate();
	}

	/**
	 * インアプリメッセージの読み込みに失敗したかどうかを返します。
	 * 
	 * @return 読み込みに失敗したら {@code true}、それ以外は {@code false}
	 */
	public boolean isLoadFailed() {
		// A message with no panel reports neither failed nor loaded.
		return panel != null && panel.getLoadState() == LoadState.LOADED_FAILED;
	}

	/**
	 * インアプリメッセージの読み込みに成功したかどうかを返します。
	 * 
	 * @return 読み込みに成功したら {@code true}、それ以外は {@code false}
	 */
	public boolean isLoaded() {
		return panel != null && panel.getLoadState() == LoadState.LOADED_OK;
	}

	/**
	 * インアプリメッセージがイメージ URL を持っているかどうか。
	 *
	 * @return イメージ URL を持っていたら {@code true}、それ以外は {@code false}
	 */
	public boolean hasImageUrl() {
		return panel != null && panel.getImageUrl() != null && panel.getImageUrl().length() > 0;
	}

	/**
	 * インアプリメッセージがパネルを持っていないかどうか。
	 * 
	 * パネルがない場合、 {@link #getPanel()} は {@code null} を返すので、 それを本メソッドで安全に確認することができます。
	 * 
	 * @return パネルがなければ {@code true}、それ以外は {@code false}
	 */
	public boolean hasNoPanel() {
		return getPanel() == null;
	}

	/**
	 * アプリ内メッセージがHTMLメッセージかどうか
	 *
	 * @return HTMLメッセージなら {@code true}、それ以外は {@code false}
	 */
	public boolean isHtml() {
		return MessageKind.HTML == getKind();
	}

	/**
	 * HTMLメッセージのHTMLコンテンツを返す
	 *
	 * @return HTMLメッセージのHTMLコンテンツ、HTMLメッセージでない場合は {@code null}
	 */
	public String getHtml() {
		// The panel check comes first so the instanceof test never runs on a null panel.
		if (hasNoPanel()) {
			Logger.e("InAppMessage: this in app message has no panels.");
			return null;
		} else if (!isHtml() || !(getPanel() instanceof HtmlContent)) {
			Logger.e("InAppMessage: this in app message is not HTML Message.");
			return null;
		}
		return ((HtmlContent) getPanel()).getHtml();
	}
}
