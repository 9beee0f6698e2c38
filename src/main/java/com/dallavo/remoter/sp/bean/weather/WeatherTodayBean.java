package com.dallavo.remoter.sp.bean.weather;

/**
 * Today's weather from the weather result: a day's date, temperature and weather, with its wind
 * and air quality; air stays null when the result has no air quality.
 */
public class WeatherTodayBean extends FutureObjectBean {
    private TodayAirBean air;
    private String wind;

    public TodayAirBean getAir() {
        return this.air;
    }

    public String getWind() {
        return this.wind;
    }

    public void setAir(TodayAirBean todayAirBean) {
        this.air = todayAirBean;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }
}
