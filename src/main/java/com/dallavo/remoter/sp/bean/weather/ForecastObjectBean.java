/*
 * Holds one forecast entry as a mutable bean with twelve private fields, each read and written
 * only through its own getter and setter, with no validation or conversion.
 * WeatherHourForecastBean keeps a list of these under hour48, so every entry in that list has this
 * shape.
 */
package com.dallavo.remoter.sp.bean.weather;

public class ForecastObjectBean {
    private String dayInd;
    /**
     * Numeric readings are plain ints. An entry whose value was never set reads back as 0, which
     * cannot be told apart from a real zero reading.
     */
    private int feelsLike;
    private String phrase;
    private int precipPct;
    private String precipType;
    /**
     * Stored as raw text. Nothing here parses or checks its format, so callers must interpret it
     * themselves.
     */
    private String processTime;
    private int rh;
    private int temperature;
    private int uvIndex;
    private String windDirCompass;
    /**
     * This level is a String while windSpeed is an int. The two are set separately and nothing
     * keeps them consistent with each other.
     */
    private String windLevel;
    private int windSpeed;

    public String getDayInd() {
        return this.dayInd;
    }

    public int getFeelsLike() {
        return this.feelsLike;
    }

    public String getPhrase() {
        return this.phrase;
    }

    public int getPrecipPct() {
        return this.precipPct;
    }

    public String getPrecipType() {
        return this.precipType;
    }

    public String getProcessTime() {
        return this.processTime;
    }

    public int getRh() {
        return this.rh;
    }

    public int getTemperature() {
        return this.temperature;
    }

    public int getUvIndex() {
        return this.uvIndex;
    }

    public String getWindDirCompass() {
        return this.windDirCompass;
    }

    public String getWindLevel() {
        return this.windLevel;
    }

    public int getWindSpeed() {
        return this.windSpeed;
    }

    public void setDayInd(String dayInd) {
        this.dayInd = dayInd;
    }

    public void setFeelsLike(int feelsLike) {
        this.feelsLike = feelsLike;
    }

    public void setPhrase(String phrase) {
        this.phrase = phrase;
    }

    public void setPrecipPct(int precipPct) {
        this.precipPct = precipPct;
    }

    public void setPrecipType(String precipType) {
        this.precipType = precipType;
    }

    public void setProcessTime(String processTime) {
        this.processTime = processTime;
    }

    public void setRh(int rh) {
        this.rh = rh;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public void setUvIndex(int uvIndex) {
        this.uvIndex = uvIndex;
    }

    public void setWindDirCompass(String windDirCompass) {
        this.windDirCompass = windDirCompass;
    }

    public void setWindLevel(String windLevel) {
        this.windLevel = windLevel;
    }

    public void setWindSpeed(int windSpeed) {
        this.windSpeed = windSpeed;
    }
}
