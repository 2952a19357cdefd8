/*
 * Holds a state snapshot: three int values (isUsed, status and isModalProhibited), all 0 until
 * set, plus a dialog date and a staff id that start as null. The flags are ints, not booleans, and
 * nothing here limits them to 0 or 1, so the reader decides which numbers mean on.
 */
package jp.co.quaroro.scout.bean;

public class SanpouInfoBean {

    /**
     * 利用可能フラグ<br>
     */
    private int isUsed = 0;

    /**
     * 三方起動コードステータス<br>
     */
    private int status = 0;

    /**
     * 三方モーダル表示停止フラグ<br>
     */
    private int isModalProhibited = 0;

    /**
     * 三方ダイアログ表示最終処理日付<br>
     */
    private String dialogDate = null;

    /**
     * 三方担当者ID<br>
     */
    private String staffId = null;

    public String getDialogDate() {
        return dialogDate;
    }

    public int getIsModalProhibited() {
        return isModalProhibited;
    }

    public int getIsUsed() {
        return isUsed;
    }

    public String getStaffId() {
        return staffId;
    }

    public int getStatus() {
        return status;
    }

    public void setDialogDate(String dialogDate) {
        this.dialogDate = dialogDate;
    }

    public void setIsModalProhibited(int isModalProhibited) {
        this.isModalProhibited = isModalProhibited;
    }

    public void setIsUsed(int isUsed) {
        this.isUsed = isUsed;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public final String toString() {
        StringBuilder lsb = new StringBuilder();

        // Every field prints. The last one is followed directly by Object's default text, as in
        // "staffId =null" then the full class name, "@" and a hex hash code.
        lsb.append("SanpouInfoBean [isUsed =").append(this.isUsed)
           .append(", status =").append(this.status)
           .append(", isModalProhibited =").append(this.isModalProhibited)
           .append(", dialogDate =").append(this.dialogDate)
           .append(", staffId =").append(this.staffId)
           .append(super.toString()).append("]");

        return lsb.toString();
    }
}
