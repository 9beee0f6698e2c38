package com.dallavo.remoter.sp.bean.weather;

/**
 * One day of the future weather: date, temperature range and weather, kept as text.
 */
public class FutureObjectBean {
    private String date;
    private String temperature;
    private String weather;

    public String getDate() {
        return this.date;
    }

    public String getTemperature() {
        return this.temperature;
    }

    public String getWeather() {
        return this.weather;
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
}
