/*
 * Shows one row per hourly item with its time and its temperature followed by a degree Celsius
 * sign. Items come from setWeatherList; until then the list is empty and no rows are drawn.
 */
package com.dallavo.remoter.sp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavo.remoter.sp.R;
import com.dallavo.remoter.sp.bean.weather.WeatherCardFutureItem;

import java.util.ArrayList;

public class WeatherAdapterToday extends RecyclerView.Adapter<WeatherAdapterToday.TodayViewHolder> {
    private ArrayList<WeatherCardFutureItem> mWeatherList = new ArrayList<>();

    private Context mContext;

    public WeatherAdapterToday(Context context) {
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        return mWeatherList.size();
    }

    @Override
    public void onBindViewHolder(TodayViewHolder viewHolder, int position) {
        viewHolder.timeView.setText(mWeatherList.get(position).getTime());
        // The hour temperature is shown as given with ℃ appended, so a value of 23 reads 23℃.
        viewHolder.temperatureView.setText(mWeatherList.get(position).getHourTemperature() + "℃");
    }

    @Override
    public TodayViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new TodayViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_weather_forecast,
                viewGroup, false));
    }

    class TodayViewHolder extends RecyclerView.ViewHolder {
        private TextView timeView;
        private TextView temperatureView;

        TodayViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.forecast_time);
            temperatureView = (TextView) itemView.findViewById(R.id.forecast_temperature);
        }
    }

    public void setWeatherList(ArrayList<WeatherCardFutureItem> weatherList) {
        // Keeps the caller's list without copying it or notifying the view; rows update only after
        // the adapter is notified.
        this.mWeatherList = weatherList;
    }
}
