/*
 * Wraps an id and a list of ForecastObjectBean entries named hour48. Nothing here limits the list
 * to 48 entries or checks its order, and the getter returns the stored list itself.
 */
package com.dallavo.remoter.sp.bean.weather;

import java.util.ArrayList;

public class WeatherHourForecastBean {
    private ArrayList<ForecastObjectBean> hour48;
    private String id;

    public ArrayList<ForecastObjectBean> getHour48() {
        return this.hour48;
    }

    public String getId() {
        return this.id;
    }

    public void setHour48(ArrayList<ForecastObjectBean> hour48) {
        this.hour48 = hour48;
    }

    public void setId(String id) {
        this.id = id;
    }
}
