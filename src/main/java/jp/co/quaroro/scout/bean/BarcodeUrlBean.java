/*
 * Holds one barcode lookup result: a product id, a URL, three flag values, and a message code and
 * body. All of these are strings that start as null, and none is parsed or checked here. The
 * inherited int error code, read through isSuccess, is kept apart from messageCode, and nothing
 * here ties the two together.
 */
package jp.co.quaroro.scout.bean;

public class BarcodeUrlBean extends BaseServerIfBeen {

    /**
     * 商品id
     */
    private String productId = null;

    /**
     * URL文字列
     */
    private String url = null;
    
    /**
     * 年季フラグ
     */
    private String nenkiFlg = null;

    /**
     * アウトレットフラグ
     */
    private String outletFlg = null;
    
    /**
     * 除外フラグ
     */
    private String excludeFlg = null;
    
    /**
     * メッセージコード
     */
    private String messageCode = null;

    /**
     * メッセージ内容
     */
    private String messageBody = null;

    /**
     * Each getter in this class returns null until its setter has run, because every field starts
     * as null.
     */
    public String getExcludeFlg() {
        return excludeFlg;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public String getMessageCode() {
        return messageCode;
    }

    public String getNenkiFlg() {
        return nenkiFlg;
    }

    public String getOutletFlg() {
        return outletFlg;
    }

    public String getProductId() {
        return productId;
    }

    public String getUrl() {
        return url;
    }

    public void setExcludeFlg(String excludeFlg) {
        this.excludeFlg = excludeFlg;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public void setMessageCode(String messageCode) {
        this.messageCode = messageCode;
    }

    public void setNenkiFlg(String nenkiFlg) {
        this.nenkiFlg = nenkiFlg;
    }

    public void setOutletFlg(String outletFlg) {
        this.outletFlg = outletFlg;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public final String toString() {
        StringBuilder lsb = new StringBuilder();

        // Prints productId, url, messageCode and messageBody but not the three flags. The base
        // text follows messageBody directly, giving for example
        // "messageBody=nullBaseServerIfBeen[error=0]]".
        lsb.append("BarcodeUrlBean [")
           .append("productId=").append(this.productId)
           .append(", url=").append(this.url)
           .append(", messageCode=").append(this.messageCode)
           .append(", messageBody=").append(this.messageBody)
           .append(super.toString()).append("]");

        return lsb.toString();
    }
}
