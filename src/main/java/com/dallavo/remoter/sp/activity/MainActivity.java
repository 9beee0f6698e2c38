/*
 * Shows the start screen. On creation it launches RemoterActivity at once, fills a guide list from
 * string resources and downloads a JSON list of supported apps on a background thread. Once the
 * list parses, the UI thread builds a horizontal RecyclerView. Its adapter reads the shared
 * supportApps field, loads each icon asynchronously and forwards clicks through ItemListener to
 * downloadApp. A tapped entry whose package is not installed opens a download dialog. The adapter
 * is created only after supportApps is assigned, so its methods can rely on the list being
 * non-null.
 */
package com.dallavo.remoter.sp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallavo.remoter.sp.R;
import com.dallavo.remoter.sp.bean.SourceInfo;
import com.dallavo.remoter.sp.ui.adapter.ViewPagerBlackListAdapter;
import com.dallavo.remoter.sp.ui.adapter.SpacesItemDecoration;
import com.dallavo.remoter.sp.utils.DownloadManager;
import com.dallavo.remoter.sp.utils.JsonParser;
import com.dallavo.remoter.sp.utils.SystemUtils;
import com.dallavo.remoter.sp.utils.UpdateChecker;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;

public class MainActivity extends Activity {
    private final String logTag = "Remoter";
    private Context context;
    /**
     * Written by the fetch thread and read on the UI thread. It stays null until a parse returns a
     * list, and the adapter indexes it by RecyclerView position.
     */
    private List<SourceInfo> supportApps = null;
    private RecyclerView recyclerView = null;
    /**
     * Created in onCreate, before any list item exists to be clicked; it shows the download
     * dialog.
     */
    private UpdateChecker downloader;

    private void startRemoter() {
        Intent intent = new Intent(this, RemoterActivity.class);

        startActivity(intent);
    }

    // Offers a download when the selected app is not installed yet
    private void downloadApp(int index) {
        // Nothing happens when the package is already installed. The index is an adapter position,
        // so it must lie within supportApps.
        if ( SystemUtils.isPackageInstalled(this, supportApps.get(index).getCategory()) == false) {
            String appName = supportApps.get(index).getIconUrl();
            String noticeText = context.getString(R.string.download_query);
            downloader.showDownloadDialog(0.3f, supportApps.get(index).getDeviceId(), supportApps.get(index).getIconUrl(), appName, noticeText);
        }
    }

    /**
     * Must run on the UI thread, and only after supportApps holds a list, because the adapter
     * reads it directly.
     */
    private void setupSupportList() {
        recyclerView = (RecyclerView) this.findViewById(R.id.support_app_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpacesItemDecoration(10));
        SupportAppAdapter adapter = new SupportAppAdapter();
        // Focus changes are ignored, and a click at position p offers the download for
        // supportApps.get(p).
        adapter.setListener(new ItemListener() {
            @Override
            public void onItemFocusChange(View v, int position, boolean hasFocus) {

            }

            @Override
            public void onItemClick(View v, int position) {
                downloadApp(position);
            }
        });

        recyclerView.setAdapter(adapter);
    }

    // Loads the list of supported apps from the server on a worker thread
    private void fetchSupportApps() {
        // The network request runs off the main thread, and its results reach the views only
        // through runOnUiThread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;

                try {
                    URL url = new URL("http://www.remoter.example:3000/support_app_sp");
                    conn = (HttpURLConnection)url.openConnection();
                    String result = JsonParser.readResponse(conn);

                    Log.d(logTag, "MainActivity get json result: " + result);
                    // A null response ends the thread quietly, leaving supportApps null and the
                    // RecyclerView without an adapter.
                    if (result == null) {
                        return;
                    }

                    try {
                        // Entries are parsed with the "apk" key. A JSONException skips the
                        // assignment, so supportApps stays null.
                        supportApps = JsonParser.parseAppList("apk", result);
                        if (supportApps != null) {
                            // View setup has to happen on the UI thread, so it is posted there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setupSupportList();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        Log.d(logTag, "MainActivity json error");
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    Log.d(logTag, "MainActivity net error");
                    e.printStackTrace();
                } finally {
                    // Runs on every exit path, including the early return on a null response.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        };

        thread.start();
    }

    private void setupUserGuide() {
        ListView guideListView = (ListView) this.findViewById(R.id.user_guide);
        // Pressing up from the guide list moves focus to the supported-app row.
        guideListView.setNextFocusUpId(R.id.support_app_list);
        String[] tips = this.getResources().getStringArray(R.array.tips);
        ViewPagerBlackListAdapter adapter = new ViewPagerBlackListAdapter(context, tips);
        guideListView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        downloader = new UpdateChecker(this);
        // RemoterActivity is started before the rest of this screen is set up.
        startRemoter();
        setupUserGuide();
        fetchSupportApps();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Because the activity finishes on stop, coming back always recreates it and fetches the
        // list again.
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Callbacks from list items to the activity; positions are adapter positions into supportApps.
     */
    public interface  ItemListener {

        void onItemFocusChange(View v, int position, boolean hasFocus);
        void onItemClick(View v, int position);
    }

    class SupportAppAdapter extends RecyclerView.Adapter {
        ItemListener listener;

        @Override
        public int getItemCount() {
            // Relies on supportApps being non-null, which holds because the adapter is only built
            // after a successful parse.
            return supportApps.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public SupportAppViewHolder createItemHolder(ViewGroup parent, int type) {
            LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
            View view  = inflater.inflate(R.layout.recycler_item, parent, false);

            return new SupportAppViewHolder(view);
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((SupportAppViewHolder)holder, position);
        }

        public void bindItem(final SupportAppViewHolder holder, final int position) {
            holder.itemView.setFocusable(true);
            // The first row takes focus, so the list has a focused item once it appears.
            if (position == 0) {
                holder.itemView.requestFocus();
            }

            // Created during binding on the UI thread, so its messages are handled there even if
            // the bitmap callback fires on another thread.
            final Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // icon bitmap loaded
                        case 6:
                            // the row may show another app by now
                            if (holder.getAdapterPosition() == position) {
                                holder.icon.setImageBitmap((Bitmap)msg.obj);
                            }
                        default:
                            break;
                    }
                }
            };

            // Wraps the loaded bitmap in a message with code 6, the case the handler above
            // matches.
            DownloadManager.BitmapCallback callback = new DownloadManager.BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bm) {
                    Message msg = new Message();
                    msg.what = 6;
                    msg.obj = bm;
                    handler.sendMessage(msg);
                }
            };

            try {
                // An IOException here only leaves the row's icon unset; the name and listeners
                // below are still applied.
                DownloadManager.loadBitmap(callback, supportApps.get(position).getTitle());
            } catch (IOException e) {
                e.printStackTrace();
            }
            holder.name.setText(supportApps.get(position).getIconUrl());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the position captured at bind time. The listener must already be set
                    // through setListener, which setupSupportList does before attaching the
                    // adapter.
                    listener.onItemClick(view, position);
                }
            });
            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    listener.onItemFocusChange(view, position, hasFocus);
                }
            });
        }

        void setListener(ItemListener listener) {
            this.listener = listener;
        }

        /**
         * Caches the icon and name views of one row.
         */
        class SupportAppViewHolder extends RecyclerView.ViewHolder {
            private ImageView icon;
            private TextView name;

            SupportAppViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.support_icon);
                name = (TextView)itemView.findViewById(R.id.support_name);
            }
        }
    }
}
