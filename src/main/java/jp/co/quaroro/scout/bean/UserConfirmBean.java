/*
 * Holds two yes/no choices, push notification and agreement, as ints. Each has a setter overload
 * that takes a boolean and another that takes an int.
 */
package jp.co.quaroro.scout.bean;

public class UserConfirmBean extends UserBaseBean {

    /**
     * プッシュ通知
     */
    private int push;

    /**
     * 規定の同意
     */
    private int agree;

    /**
     * Getter
     * @return 規定の同意
     */
    public int getAgree() {
        return this.agree;
    }

    /**
     * Getter
     * @return プッシュ通知
     */
    public int getPush() {
        return this.push;
    }

    /**
     * Setter
     * @param agree 規定の同意
     */
    public void setAgree(boolean agree) {
        // true stores 1 and false stores 0, so after this overload getAgree returns 1 or 0, and
        // setPush(boolean) works the same way.
        if (agree) {
            this.agree = 1;
        } else {
            this.agree = 0;
        }
    }

    /**
     * Setter
     * @param agree 規定の同意
     */
    public void setAgree(int agree) {
        // Stores the value as given with no range check, so values other than 0 and 1 are kept as
        // they are.
        this.agree = agree;
    }

    /**
     * Setter
     * @param push プッシュ通知
     */
    public void setPush(boolean push) {
        if (push) {
            this.push = 1;
        } else {
            this.push = 0;
        }
    }

    /**
     * Setter
     * @param push プッシュ通知
     */
    public void setPush(int push) {
        this.push = push;
    }

    @Override
    public final String toString() {
        StringBuilder lsb = new StringBuilder();

        // The text ends with UserBaseBean's part, so cstNo, uuid and devTkn print but the error
        // code does not.
        lsb.append("UserConfirmBean [push=").append(this.push)
           .append(", agree=").append(this.agree)
           .append(", ").append("toString()=").append(super.toString()).append("]");

        return lsb.toString();
    }
}
