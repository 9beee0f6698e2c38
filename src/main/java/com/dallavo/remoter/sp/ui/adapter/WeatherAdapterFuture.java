/*
 * Shows one row per future-day item: its date, an icon picked by SystemUtils from the weather
 * text, its temperature and the weather text itself. The list starts empty, so no rows appear
 * until setFutureList supplies one.
 */
package com.dallavo.remoter.sp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavo.remoter.sp.R;
import com.dallavo.remoter.sp.bean.weather.WeatherCardFutureItem;
import com.dallavo.remoter.sp.utils.SystemUtils;

import java.util.ArrayList;

public class WeatherAdapterFuture extends RecyclerView.Adapter<WeatherAdapterFuture.FutureViewHolder> {
    private Context mContext;
    private ArrayList<WeatherCardFutureItem> mFutureList = new ArrayList<>();

    public WeatherAdapterFuture(Context context) {
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        return mFutureList.size();
    }

    @Override
    public void onBindViewHolder(FutureViewHolder viewHolder, int position) {
        viewHolder.dateView.setText(mFutureList.get(position).getDate());
        // The same weather string drives both the icon lookup and the text line, so the icon and
        // the text of a row always come from one value.
        viewHolder.weatherIconView.setImageResource(SystemUtils.getWeatherIcon(mFutureList.get(position).getWeather()));
        viewHolder.temperatureView.setText(mFutureList.get(position).getTemperature());
        viewHolder.weatherTextView.setText(mFutureList.get(position).getWeather());
    }

    @Override
    public FutureViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new FutureViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_weather_future,
                viewGroup, false));
    }

    class FutureViewHolder extends RecyclerView.ViewHolder {
        private TextView dateView;
        private ImageView weatherIconView;
        private TextView temperatureView;
        private TextView weatherTextView;

        public FutureViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.future_date);
            weatherIconView = (ImageView) itemView.findViewById(R.id.future_weather);
            temperatureView = (TextView) itemView.findViewById(R.id.future_temperature);
            weatherTextView = (TextView) itemView.findViewById(R.id.future_weather_text);
        }

    }

    /**
     * Replaces the list reference without notifying the RecyclerView, so rows change only after
     * the adapter is notified, for example with notifyDataSetChanged. Passing null makes
     * getItemCount throw at the next layout.
     */
    public void setFutureList(ArrayList<WeatherCardFutureItem> futureList) {
        this.mFutureList = futureList;
    }
}
