/*
 * Plain holder for what the today weather card shows: setters store each value as given and
 * getters hand the same value back, with no checks or conversion.
 */
package com.dallavo.remoter.sp.bean.weather;

import java.util.ArrayList;

/**
 * What the today card shows. temperature is the current hour's reading; pollution stays null when
 * the result has no air quality.
 */
public class WeatherCardToday {
    private String city;
    private String content;
    private String date;
    /**
     * The list is stored and returned as the same object, so changes made through either reference
     * show in the card.
     */
    private ArrayList<WeatherCardFutureItem> hourForecast;
    private String pollution;
    /**
     * Being an int, it reads 0 until setTemperature is called, while the String fields stay null
     * until set.
     */
    private int temperature;
    private String weather;

    public String getCity() {
        return this.city;
    }

    public String getContent() {
        return this.content;
    }

    public String getDate() {
        return this.date;
    }

    public ArrayList<WeatherCardFutureItem> getHourForecast() {
        return this.hourForecast;
    }

    public String getPollution() {
        return this.pollution;
    }

    public int getTemperature() {
        return this.temperature;
    }

    public String getWeather() {
        return this.weather;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setHourForecast(ArrayList<WeatherCardFutureItem> hourForecast) {
        this.hourForecast = hourForecast;
    }

    public void setPollution(String pollution) {
        this.pollution = pollution;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }
}
