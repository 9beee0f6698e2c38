/*
 * Holds air readings for one city. The readings are Strings rather than numbers, so any comparison
 * or arithmetic needs parsing by the caller.
 */
package com.dallavo.remoter.sp.bean.weather;

public class TodayAirBean {
    private String AQI;
    private String AQL;
    private String PM_25;
    private String city;
    /**
     * The only numeric field. It defaults to 0 when never set.
     */
    private int rank;

    public String getAQI() {
        return this.AQI;
    }

    public String getAQL() {
        return this.AQL;
    }

    public String getCity() {
        return this.city;
    }

    public String getPM_25() {
        return this.PM_25;
    }

    public int getRank() {
        return this.rank;
    }

    public void setAQI(String aqi) {
        this.AQI = aqi;
    }

    public void setAQL(String aql) {
        this.AQL = aql;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPM_25(String pm25) {
        this.PM_25 = pm25;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
