/*
 * Groups weather results for one area and date: a list of future entries, a today bean, and an
 * hourly forecast bean whose hour48 list holds ForecastObjectBean entries. All fields are reached
 * only through accessors, and each reference stays null until its setter is called.
 */
package com.dallavo.remoter.sp.bean.weather;

import java.util.ArrayList;

public class SlotValBean {
    private String area;
    private String date;
    private ArrayList<FutureObjectBean> future;
    private WeatherTodayBean today;
    private WeatherHourForecastBean we1hourForecast;

    public String getArea() {
        return this.area;
    }

    public String getDate() {
        return this.date;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes to it show up in
     * this bean.
     */
    public ArrayList<FutureObjectBean> getFuture() {
        return this.future;
    }

    public WeatherTodayBean getToday() {
        return this.today;
    }

    public WeatherHourForecastBean getWe1hourForecast() {
        return this.we1hourForecast;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFuture(ArrayList<FutureObjectBean> future) {
        this.future = future;
    }

    public void setToday(WeatherTodayBean weatherTodayBean) {
        this.today = weatherTodayBean;
    }

    public void setWe1hourForecast(WeatherHourForecastBean weatherHourForecastBean) {
        this.we1hourForecast = weatherHourForecastBean;
    }
}
