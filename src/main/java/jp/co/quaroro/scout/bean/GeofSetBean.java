/*
 * Data holder extending BaseServerIfBeen with thirteen int settings and two String times. Each
 * field has a plain getter and setter with no checks or conversion.
 */
package jp.co.quaroro.scout.bean;

public class GeofSetBean extends BaseServerIfBeen {

    /**
     * The int fields stay 0 until a setter stores a value.
     */
    private int geofAccu;
    private int geofLocUpFreq;
    private int geofPreAreaAccu;
    private int geofPreAreaLocUpFreq;
    private int geofPreAreaDist;
    private int geofAccuThre;
    private int geofAccuThreDevWorstSet;
    private int geofStopBat;
    private int geofStopTransTime;
    private int geofTranFreq;
    private int geofTranReli;
    private int geofStopGpsTime;
    private int geofRefleshFreq;
    /**
     * The two time fields stay null until set, and they are stored as given with no format
     * parsing.
     */
    private String geofStaTime;
    private String geofEndTime;

    /**
     * Getters return the stored value unchanged, so 0 or null means never set or set to that
     * value.
     */
    public int getGeofAccu() {
        return geofAccu;
    }

    public int getGeofAccuThre() {
        return geofAccuThre;
    }

    public int getGeofAccuThreDevWorstSet() {
        return geofAccuThreDevWorstSet;
    }

    public String getGeofEndTime() {
        return geofEndTime;
    }

    public int getGeofLocUpFreq() {
        return geofLocUpFreq;
    }

    public int getGeofPreAreaAccu() {
        return geofPreAreaAccu;
    }

    public int getGeofPreAreaDist() {
        return geofPreAreaDist;
    }

    public int getGeofPreAreaLocUpFreq() {
        return geofPreAreaLocUpFreq;
    }

    public int getGeofRefleshFreq() {
        return geofRefleshFreq;
    }

    public String getGeofStaTime() {
        return geofStaTime;
    }

    public int getGeofStopBat() {
        return geofStopBat;
    }

    public int getGeofStopGpsTime() {
        return geofStopGpsTime;
    }

    public int getGeofStopTransTime() {
        return geofStopTransTime;
    }

    public int getGeofTranFreq() {
        return geofTranFreq;
    }

    public int getGeofTranReli() {
        return geofTranReli;
    }

    /**
     * Setters accept any int, including negative values; range checks, if any, fall to the caller.
     */
    public void setGeofAccu(int geofAccu) {
        this.geofAccu = geofAccu;
    }

    public void setGeofAccuThre(int geofAccuThre) {
        this.geofAccuThre = geofAccuThre;
    }

    public void setGeofAccuThreDevWorstSet(int geofAccuThreDevWorstSet) {
        this.geofAccuThreDevWorstSet = geofAccuThreDevWorstSet;
    }

    /**
     * The string is stored by reference with no trimming or validation.
     */
    public void setGeofEndTime(String geofEndTime) {
        this.geofEndTime = geofEndTime;
    }

    public void setGeofLocUpFreq(int geofLocUpFreq) {
        this.geofLocUpFreq = geofLocUpFreq;
    }

    public void setGeofPreAreaAccu(int geofPreAreaAccu) {
        this.geofPreAreaAccu = geofPreAreaAccu;
    }

    public void setGeofPreAreaDist(int geofPreAreaDist) {
        this.geofPreAreaDist = geofPreAreaDist;
    }

    public void setGeofPreAreaLocUpFreq(int geofPreAreaLocUpFreq) {
        this.geofPreAreaLocUpFreq = geofPreAreaLocUpFreq;
    }

    public void setGeofRefleshFreq(int geofRefleshFreq) {
        this.geofRefleshFreq = geofRefleshFreq;
    }

    public void setGeofStaTime(String geofStaTime) {
        this.geofStaTime = geofStaTime;
    }

    public void setGeofStopBat(int geofStopBat) {
        this.geofStopBat = geofStopBat;
    }

    public void setGeofStopGpsTime(int geofStopGpsTime) {
        this.geofStopGpsTime = geofStopGpsTime;
    }

    public void setGeofStopTransTime(int geofStopTransTime) {
        this.geofStopTransTime = geofStopTransTime;
    }

    public void setGeofTranFreq(int geofTranFreq) {
        this.geofTranFreq = geofTranFreq;
    }

    public void setGeofTranReli(int geofTranReli) {
        this.geofTranReli = geofTranReli;
    }
}
