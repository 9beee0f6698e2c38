/*
 * Holds one row of a future-weather card: date, time, weather text and two separate temperature
 * fields.
 */
package com.dallavo.remoter.sp.bean.weather;

public class WeatherCardFutureItem {
    private String date;
    /**
     * This int is independent of the String temperature below. Setting one never updates the
     * other, so callers must fill whichever one they later read.
     */
    private int hourTemperature;
    private String temperature;
    private String time;
    private String weather;

    public String getDate() {
        return this.date;
    }

    public int getHourTemperature() {
        return this.hourTemperature;
    }

    public String getTemperature() {
        return this.temperature;
    }

    public String getTime() {
        return this.time;
    }

    public String getWeather() {
        return this.weather;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setHourTemperature(int hourTemperature) {
        this.hourTemperature = hourTemperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }
}
