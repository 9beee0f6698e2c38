/*
 * Pairs a city name with a list of WeatherCardFutureItem entries. The list is stored and handed
 * back by reference, not copied, and it is null until set.
 */
package com.dallavo.remoter.sp.bean.weather;

import java.util.ArrayList;

public class WeatherCardFuture {
    private String city;
    private ArrayList<WeatherCardFutureItem> futureArray;

    public String getCity() {
        return this.city;
    }

    public ArrayList<WeatherCardFutureItem> getFutureArray() {
        return this.futureArray;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setFutureArray(ArrayList<WeatherCardFutureItem> futureArray) {
        this.futureArray = futureArray;
    }
}
