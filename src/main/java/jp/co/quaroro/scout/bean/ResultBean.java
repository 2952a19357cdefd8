package jp.co.quaroro.scout.bean;

import app.support.EnumCodes;

public class ResultBean extends BaseServerIfBeen {

    /**
     * 結果
     */
    private String result = null;

    public String getResult() {
        return result;
    }

    /**
     * This is a string comparison, so result must equal the text EnumCodes.formatScaleValue produces for 1
     * exactly. A value that merely reads as 1 does not match.
     */
    public final boolean isResultOk() {
        return EnumCodes.formatScaleValue(1).equals(result);
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * Only result is printed, not the base error code.
     */
    @Override
    public final String toString() {
        StringBuilder lsb = new StringBuilder();

        lsb.append("ResultBean [")
           .append("result=").append(this.result)
           .append("]");

        return lsb.toString();
    }
}
