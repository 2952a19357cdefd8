/*
 * Holds a point lookup reply as five strings: the raw response, the point value, a point result,
 * kikankoteiInfo and a status. None of them is parsed here. The class extends Object, so there is
 * no isSuccess and no error code.
 */
package jp.co.quaroro.scout.bean;

public class ResultTPointBean {

    private String response;
    
    private String point;

    private String pointResult;
    
    private String kikankoteiInfo;

    private String status;
    
    public String getKikankoteiInfo() {
        return kikankoteiInfo;
    }

    public String getPoint() {
        return point;
    }


    public String getResponse() {
        return response;
    }

    public String getStatus() {
        return status;
    }


    public void setKikankoteiInfo(String kikankoteiInfo) {
        this.kikankoteiInfo = kikankoteiInfo;
    }

    /**
     * The parameter is named tPoint but it fills point, which toString prints under the label
     * "tPoint=".
     */
    public void setPoint(String tPoint) {
        this.point = tPoint;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPointResult() {
        return pointResult;
    }

    public void setPointResult(String pointResult) {
        this.pointResult = pointResult;
    }

    @Override
    public final String toString() {
        StringBuilder lsb = new StringBuilder();

        // pointResult and status are not printed, and the line ends with Object's class@hash text.
        lsb.append("ResultTPointBean [")
           .append("response=").append(this.response)
           .append(", tPoint=").append(this.point)
           .append(", kikankoteiInfo=").append(this.kikankoteiInfo)
           .append(", ")
           .append("toString()=").append(super.toString()).append("]");

        return lsb.toString();
    }
}
