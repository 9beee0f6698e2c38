/*
 * Shows one of five result lists as cover cards, chosen by the type passed to showSearchResult: 0
 * search items, 1 film and TV items, 2 rank entries, 3 sport classes and 4 game classes. Callers
 * fill the lists through the setters and then call showSearchResult, which resets to page one and
 * takes the total from the chosen list. Rows are exposed 20 per page, and binding near the end of
 * the exposed rows schedules the next page. Each bind starts a cover download that returns through
 * a Handler tied to the row, and a click reports the position, the type and the chosen item's ids.
 */
package com.dallavo.remoter.sp.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavo.remoter.sp.R;
import com.dallavo.remoter.sp.bean.SearchItem;
import com.dallavo.remoter.sp.bean.vst.GameClassify;
import com.dallavo.remoter.sp.bean.vst.RankDetail;
import com.dallavo.remoter.sp.bean.vst.RankItem;
import com.dallavo.remoter.sp.bean.vst.SportClassifyObject;
import com.dallavo.remoter.sp.bean.vst.VstMovieItem;
import com.dallavo.remoter.sp.utils.DownloadManager;
import com.dallavo.remoter.sp.utils.SystemUtils;

import java.io.IOException;
import java.util.ArrayList;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ResultHolder> {
    /**
     * These start empty, so types 0 and 1 show nothing rather than fail before their setters run.
     */
    private ArrayList<SearchItem> mSearchResultList=new ArrayList<SearchItem>();
    private ArrayList<VstMovieItem> mSearchResultListVst=new ArrayList<VstMovieItem>();
    /**
     * These three stay null until their setters run, so types 2, 3 and 4 need the matching setter
     * before showSearchResult.
     */
    private ArrayList<RankItem> mSearchResultListVstRank;
    private ArrayList<SportClassifyObject> mSearchResultListVstSport;
    private ArrayList<GameClassify> mSearchResultListVstGame;
    private OnRecycleItemClickListener mClickListener;
    private Context mContext;
    /**
     * Name colour while a card has focus, and while it does not.
     */
    private int mFocusColor=Color.parseColor("#00deff");
    private int mWhiteColor=Color.parseColor("#ffffff");
    private View mLastFocusView;
    private String mItemIdForRank;
    private int mType;
    /**
     * Number of 20-row pages currently exposed, starting at 1.
     */
    private int mCurrentPage=1;
    /**
     * Size of the list for the current type, set by showSearchResult.
     */
    private int mTotal=0;
    private final int COUNT_PER_PAGE=20;
    private String mUuid;
    /**
     * Selects which list binding, clicks and showSearchResult read, from 0 to 4.
     */
    private int mCurrentReturnResult=0;//当前显示的结果类型
    private ArrayList<Bitmap> mBitmapMoreList=new ArrayList<>();

    public SearchResultAdapter(Context context) {
        mContext=context;
    }

    //加载更多资源....
    private boolean haveMoreItem() {
        boolean have=false;
        if(mCurrentPage*COUNT_PER_PAGE<mTotal){
            mCurrentPage++;
            Log.d("fangwei", "SearchResultAdapter load more item currentPage = "
                    +mCurrentPage);
            have=true;
        }
        return have;
    }

    @Override
    public int getItemCount() {
        // The smaller of the total and the rows in the exposed pages. With 45 results, pages 1, 2
        // and 3 give 20, 40 and 45 rows; an empty list gives 0.
        return mTotal<(mCurrentPage*COUNT_PER_PAGE)?mTotal:(mCurrentPage
                *COUNT_PER_PAGE);
    }

    @Override
    public void onBindViewHolder(final ResultHolder holder,final int position) {
        // Checked only when binding the sixth row from the end (position 14 of 20) while more
        // results remain. The next page is exposed later, together with its insert notice, and
        // this holder is bound below either way.
        if(position==getItemCount()-6&&getItemCount()<mTotal){//根据当前的index来判断是否需要load more item
            Handler handler=new Handler();
            Runnable r=new Runnable() {

                @Override
                public void run() {
                    if(haveMoreItem()){
                        // First row of the page just added: page 2 of 45 results inserts rows 20
                        // to 39, and page 3 inserts 5 rows starting at 40.
                        int index=(mCurrentPage-1)*COUNT_PER_PAGE;
                        notifyItemRangeInserted(index,getItemCount()-index);//刷新新添加的区域
                    }
                }
            };
            // RecyclerView rejects change notifications while it is laying out, so the new page is
            // exposed later on the thread that made this Handler.
            handler.postDelayed(r,1500);//延迟刷新
        }
        // Lets key navigation move focus onto the card.
        holder.itemView.setFocusable(true);
        // Holders are reused, so the previous item's cover is cleared before the new download
        // ends, and the card gets the layout's size back after a sport result.
        holder.coverImage.setImageResource(R.drawable.video_search_default_cover);//默认的封面图片
        holder.cardView.setLayoutParams(holder.cardParams);
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v,boolean hasFocus) {
                if(hasFocus){
                    holder.cardView
                            .setBackgroundResource(R.drawable.card_view_focused);
                    holder.nameText.setTextColor(mFocusColor);
                    // Above KITKAT_WATCH, meaning API 21 and later, the focused card gets a
                    // 5-pixel content padding; older versions keep none.
                    if(Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT_WATCH)
                        holder.cardView.setContentPadding(5,5,5,5);
                    else
                        holder.cardView.setContentPadding(0,0,0,0);
                    v.animate().scaleX(1.2f).scaleY(1.2f).setDuration(300)
                            .start();
                    // Remembered so the losing-focus branch scales the card back.
                    mLastFocusView=v;
                } else {
                    holder.cardView
                            .setBackgroundResource(R.drawable.transparent);
                    holder.nameText.setTextColor(mWhiteColor);
                    // Padding is cleared on blur whatever the version.
                    holder.cardView.setContentPadding(0,0,0,0);
                    if(mLastFocusView!=null){
                        mLastFocusView.animate().scaleX(1f).scaleY(1f)
                                .setDuration(300).start();
                    }
                }
            }
        });
        // 在主线程中显示下载好的封面
        // Only the handler of the holder's latest binding sets the cover, so a late download for an
        // earlier position is dropped.
        final Handler handler=new Handler(){

            @Override
            public void handleMessage(Message msg) {
                // 6 is the what value that both download callbacks send.
                if(msg.what==6&&holder.coverImage.getTag()==this){
                    holder.coverImage.setImageBitmap((Bitmap) msg.obj);
                }
            }
        };
        holder.coverImage.setTag(handler);
        DownloadManager.BitmapCallback callback=new DownloadManager.BitmapCallback() {

            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                // The bitmap goes through the handler so the ImageView is set on the thread that
                // bound the row, and the tag check can drop stale results.
                Message msg=new Message();
                msg.what=6;
                msg.obj=bitmap;
                handler.sendMessage(msg);
            }
        };

        DownloadManager.BitmapCallback bitmapCallBaks=new DownloadManager.BitmapCallback() {

            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                mBitmapMoreList.add(bitmap);
                if(mBitmapMoreList.size()==4){
                    Bitmap finalBitmap=SystemUtils
                            .combineBitmaps(mBitmapMoreList);
                    Message msg=new Message();
                    msg.what=6;
                    msg.obj=finalBitmap;
                    handler.sendMessage(msg);
                }
            }
        };

        // The cover URL and the name come from the list that matches the current type. An unknown
        // type leaves the default cover and whatever name the reused holder had.
        switch(mCurrentReturnResult){
            case 0:
            {
                try {
                    // A failed start only logs the exception; the row keeps the default cover and
                    // still gets its name.
                    DownloadManager.loadBitmap(callback,mSearchResultList
                            .get(position).getCoverUrl());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                holder.nameText
                        .setText(mSearchResultList.get(position).getName());
            }
            break;
            case 1://影视
            {
                try {
                    DownloadManager.loadBitmap(callback,
                            mSearchResultListVst.get(position).getPic());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                holder.nameText.setText(mSearchResultListVst.get(position)
                        .getTitle());
            }
            break;
            case 2://排行榜
            {
                try {
                    if(position<mSearchResultListVstRank.size()){
                        // A rank entry's cover, title and click id all come from the first element
                        // of its data list.
                        DownloadManager.loadBitmap(callback,
                                mSearchResultListVstRank.get(position)
                                        .getDataList().get(0).getImg());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                holder.nameText.setText(mSearchResultListVstRank.get(position)
                        .getDataList().get(0).getTitle());
            }
            break;
            case 3://体育项目
            {
                try {
                    DownloadManager.loadBitmap(callback,
                            mSearchResultListVstSport.get(position).getImg());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                holder.nameText.setText(mSearchResultListVstSport.get(position)
                        .getCnname());
                //尺寸和原有设计不一样，需要在这里去修改card view的大小
                LinearLayout.LayoutParams lp;
                // Pixel size set on the holder; other types put the layout's size back.
                lp=new LinearLayout.LayoutParams(320,320);
                holder.cardView.setLayoutParams(lp);
            }
            break;
            case 4://游戏分类
            {
                try {
                    DownloadManager.loadBitmap(callback,
                            mSearchResultListVstGame.get(position).getImg());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                holder.nameText.setText(mSearchResultListVstGame.get(position)
                        .getName());
            }
            break;
            default:
                break;
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {//单击或者enter键都会响应
            // Each bind makes a new listener, so these start as null on every row. Only types 3
            // and 4 fill them, and rows of types 0 to 2 send them as null.
            String classifyId=null;
            String classifyName=null;
            String verticalImg=null;

            @Override
            public void onClick(View v) {
                switch(mCurrentReturnResult){
                    case 0:
                        // Type 0 items report a null uuid.
                        mUuid=null;
                        break;
                    case 1://影视
                        mUuid=mSearchResultListVst.get(position).getUuid();
                        break;
                    case 2://排行榜
                        mUuid=mSearchResultListVstRank.get(position)
                                .getDataList().get(0).getValue();
                        break;
                    case 3://体育项目
                        // A sport class reports its id, the name shown on its card and its
                        // vertical image.
                        classifyId=mSearchResultListVstSport.get(position).getId();
                        classifyName=mSearchResultListVstSport.get(position)
                                .getCnname();
                        verticalImg=mSearchResultListVstSport.get(position)
                                .getVerticalImg();
                        break;
                    case 4://游戏分类
                        classifyId=mSearchResultListVstGame.get(position).getId();
                        break;
                    default:
                        break;
                }
                // The listener tells the types apart by mCurrentReturnResult: a uuid for 1 and 2,
                // a classify id for 3 and 4, plus a name and a vertical image for 3.
                mClickListener.onItemClick(v,position,mCurrentReturnResult,
                        mUuid,classifyId,classifyName,verticalImg);
            }
        });
    }

    @Override
    public ResultHolder onCreateViewHolder(ViewGroup viewGroup,int viewType) {
        View view=LayoutInflater.from(mContext).inflate(
                R.layout.item_search_result,viewGroup,false);
        return new ResultHolder(view);
    }

    public void setItemId(String itemId,int type) {
        mItemIdForRank=itemId;
        mType=type;
    }

    public void setOnItemClickListener(OnRecycleItemClickListener listener) {
        mClickListener=listener;
    }

    /**
     * The setters only swap the list reference; nothing is redrawn and the total is not updated
     * until showSearchResult runs.
     */
    public void setSearchResultList(ArrayList<SearchItem> list) {
        mSearchResultList=list;
    }

    public void setSearchResultListForVst(ArrayList<VstMovieItem> list) {
        mSearchResultListVst=list;
    }

    //设置游戏分类的请求结果
    public void setSearchResultListForVstGame(ArrayList<GameClassify> list) {
        mSearchResultListVstGame=list;
    }

    //设置排行榜的请求结果
    public void setSearchResultListForVstRank(ArrayList<RankItem> list) {
        mSearchResultListVstRank=list;
    }

    //设置体育item
    public void setSearchResultListForVstSport(ArrayList<SportClassifyObject> list) {
        mSearchResultListVstSport=list;
    }

    //按结果类型显示搜索结果
    public void showSearchResult(int resultType) {
        // For example, type 1 with 45 items sets mTotal to 45 and the page to 1, so 20 rows show
        // after the redraw.
        mCurrentReturnResult=resultType;
        mCurrentPage=1;//重置页码
        switch(mCurrentReturnResult){
            case 0:
                mTotal=mSearchResultList.size();
                break;
            case 1:
                mTotal=mSearchResultListVst.size();
                break;
            case 2:
                mTotal=mSearchResultListVstRank.size();
                break;
            case 3:
                mTotal=mSearchResultListVstSport.size();
                break;
            case 4:
                mTotal=mSearchResultListVstGame.size();
                break;
            default:
                break;
        }
        // Full redraw, since the type switch can change every row and the count.
        notifyDataSetChanged();
    }

    // Provide a reference to the views for each data item
    class ResultHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private TextView nameText;
        private CardView cardView;
        /**
         * Kept from inflation for the reset at each bind.
         */
        private ViewGroup.LayoutParams cardParams;

        ResultHolder(View resultView) {
            super(resultView);
            cardView=(CardView) resultView.findViewById(R.id.result_card);
            cardParams=cardView.getLayoutParams();
            coverImage=(ImageView) resultView.findViewById(R.id.result_cover);
            nameText=(TextView) resultView.findViewById(R.id.result_name);
        }
    }
}
