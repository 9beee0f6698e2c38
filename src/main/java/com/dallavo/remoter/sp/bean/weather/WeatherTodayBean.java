package com.dallavo.remoter.sp.bean.weather;

/**
 * Today's weather from the weather result; air stays null when the result has no air quality.
 */
public class WeatherTodayBean {
    private TodayAirBean air;
    private String date;
    private String temperature;
    private String weather;
    private String wind;

    public TodayAirBean getAir() {
        return this.air;
    }

    public String getDate() {
        return this.date;
    }

    public String getTemperature() {
        return this.temperature;
    }

    public String getWeather() {
        return this.weather;
    }

    public String getWind() {
        return this.wind;
    }

    public void setAir(TodayAirBean todayAirBean) {
        this.air = todayAirBean;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }
}
