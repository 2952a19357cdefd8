/*
 * Holds a coupon count and a status code as strings, both null until set. It extends Object, so
 * there is no error code or isSuccess, and statusCode is the only outcome field.
 */
package jp.co.quaroro.scout.bean;

public class ResultTCpnCntBean {

    private String couponCount;

    private String statusCode;

    public String getCouponCount() {
        return couponCount;
    }


    public String getStatusCode() {
        return statusCode;
    }

    public void setCouponCount(String couponCount) {
        this.couponCount = couponCount;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public final String toString() {
        StringBuilder lsb = new StringBuilder();

        // The count prints under the label "CouponCount=" with a capital C, followed by statusCode
        // and Object's class@hash text.
        lsb.append("ResultTCpnCntBean [")
           .append("CouponCount=").append(this.couponCount)
           .append(", statusCode=").append(this.statusCode)
           .append(", ")
           .append("toString()=").append(super.toString()).append("]");

        return lsb.toString();
    }
}
