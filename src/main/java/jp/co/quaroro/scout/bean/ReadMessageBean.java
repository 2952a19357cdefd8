/*
 * Records a read message id as an int and a time as a long, both 0 until set, next to
 * UserBaseBean's customer ids.
 */
package jp.co.quaroro.scout.bean;

public class ReadMessageBean extends UserBaseBean {

    /**
     * 既読メッセージID
     */
    private int readMsgId = 0;

    /**
     * 設定時間
     */
    private long msgTime = 0;

    public long getMsgTime() {
        return msgTime;
    }

    public int getReadMsgId() {
        return readMsgId;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public void setReadMsgId(int readMsgId) {
        this.readMsgId = readMsgId;
    }

    @Override
    public final String toString() {
        StringBuilder lsb = new StringBuilder();

        // msgTime follows readMsgId after only a space, and UserBaseBean's text is appended
        // directly, as in "msgTime=0UserBaseBean [...]".
        lsb.append("ReadMessageBean [")
           .append("readMsgId=").append(this.readMsgId)
           .append(" msgTime=").append(this.msgTime)
           .append(super.toString()).append("]");

        return lsb.toString();
    }
}
