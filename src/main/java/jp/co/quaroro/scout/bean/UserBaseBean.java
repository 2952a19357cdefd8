/*
 * Holds the ids shared by several user beans: a customer number, a uuid and a push token, along
 * with the inherited error code.
 */
package jp.co.quaroro.scout.bean;

public class UserBaseBean extends BaseServerIfBeen {

    /**
     * お客様番号
     */
    private String cstNo;

    /**
     * 一意ID(uuid)
     */
    private String uuid;

    /**
     * ﾌﾟｯｼｭﾄｰｸﾝ
     */
    private String devTkn;

    @Override
    public String toString() {
        StringBuilder lsb = new StringBuilder();

        // Prints the three ids but never calls super.toString. The error code therefore never
        // shows, either here or in subclasses that append this text.
        lsb.append("UserBaseBean [")
           .append("cstNo=").append(this.cstNo)
           .append(", uuid=").append(this.uuid)
           .append(", devTkn=").append(this.devTkn)
           .append("]");

        return lsb.toString();
    }

    public String getCstNo() {
        return cstNo;
    }

    public String getDevTkn() {
        return devTkn;
    }

    public String getUuid() {
        return uuid;
    }

    public void setCstNo(String cstNo) {
        this.cstNo = cstNo;
    }

    public void setDevTkn(String devTkn) {
        this.devTkn = devTkn;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
