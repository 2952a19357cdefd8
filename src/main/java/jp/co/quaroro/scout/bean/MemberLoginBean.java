/*
 * Adds a login date string to the customer number, uuid and push token held by UserBaseBean.
 */
package jp.co.quaroro.scout.bean;

public class MemberLoginBean extends UserBaseBean {

    private String loginDate;

    public String getLoginDate() {
        return loginDate;
    }

    public void setLoginDate(String loginDate) {
        this.loginDate = loginDate;
    }

    @Override
    public final String toString() {
        StringBuilder lsb = new StringBuilder();

        // The tail comes from UserBaseBean.toString, which prints cstNo, uuid and devTkn but not
        // the error code.
        lsb.append("MemberLoginBean [")
           .append("loginDate=").append(this.loginDate)
           .append(", ")
           .append("toString()=").append(super.toString()).append("]");

        return lsb.toString();
    }
}
