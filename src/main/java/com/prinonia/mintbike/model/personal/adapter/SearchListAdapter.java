/*
 * Shows map search results (PoiInfo) in a RecyclerView with a footer row at the end for pull-up
 * loading, and lays out positions the same way as the trip list. The caller fills the list with
 * setmDatas and addData. Tapping a result puts its longitude, latitude and name into an Intent as
 * strings, sets that as the result of the hosting SearchBeaconActivity with RESULT_CODE, and
 * finishes that activity. The adapter must therefore be built with that activity as its Context,
 * because the click handler casts mContext to it.
 */
package com.prinonia.mintbike.model.personal.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.prinonia.mintbike.R;
import com.prinonia.mintbike.model.home.activity.SearchBeaconActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果列表的上拉加载adapter
 */
public class SearchListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    LayoutInflater mInflater;
    /**
     * Built once in the constructor; setmDatas clears it and addData appends to it, so it is never
     * null.
     */
    List<PoiInfo> listDate;
    private int mLoadMoreStatus = PULLUP_LOAD_MORE;//上拉加载更多状态-默认为0

    public static final int PULLUP_LOAD_MORE = 0;//上拉加载更多
    public static final int LOADING_MORE = 1;//正在加载中
    public static final int NO_LOAD_MORE = 2;//没有加载更多 隐藏

    private final static int TYPE_ITEM = 0; // list item
    private final static int TYPE_FOOTER = 1; // Bottom information

    /**
     * Result code passed to setResult when a search result is picked.
     */
    private static final int RESULT_CODE = 1;//结果码

    //参数初始化
    public SearchListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        listDate = new ArrayList<>();
    }

    //此方法是真正的创建视图，再返回一个ViewHolder的实例
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            // getItemViewType returns only these two types, so holder is set on every call the
            // RecyclerView makes.
            case TYPE_ITEM:
                View view = mInflater.inflate(R.layout.item_refresh_recylerview, parent, false);
                holder = new ItemViewHolder(view);
                break;

            case TYPE_FOOTER:
                View loadLayout = mInflater.inflate(R.layout.load_more_footview_layout, parent, false);
                holder = new FooterViewHolder(loadLayout);
                break;
        }
        return holder;
    }

    //进行数据绑定和数据更新
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Row positions match listDate indices because the footer is always the last row; each row
        // shows the point's name and its address.
        if (viewHolder instanceof ItemViewHolder) {
            ((ItemViewHolder) viewHolder).tv_name.setText(listDate.get(position).name);
            ((ItemViewHolder) viewHolder).tx_beaconAddress.setText(listDate.get(position).address);
        } else if (viewHolder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) viewHolder;
            switch (mLoadMoreStatus) {
                // The footer text comes from literal strings here. Only NO_LOAD_MORE changes the
                // layout's visibility; the other two states set the text alone.
                case PULLUP_LOAD_MORE:
                    footerHolder.mTvLoadText.setText("上拉加载更多...");
                    break;
                case LOADING_MORE:
                    footerHolder.mTvLoadText.setText("正在加载中...");
                    break;
                case NO_LOAD_MORE:
                    //隐藏加载更多
                    footerHolder.mLoadLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * item显示类型
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        int type;
        // The last position is the footer: 2 results give a count of 3, so position 2 is
        // TYPE_FOOTER and 0 and 1 are items.
        if (position + 1 == getItemCount()) {
            type = TYPE_FOOTER;
        } else {
            type = TYPE_ITEM;
        }
        return type;
    }

    //在RecylerView绘制Item时会自动调用这个方法来获取Item的数量
    @Override
    public int getItemCount() {
        // The footer row is added only when there is at least one result; no results means no rows
        // at all.
        return listDate.size() > 0 ? listDate.size() + 1 : listDate.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tx_beaconAddress;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tx_beaconAddress = itemView.findViewById(R.id.tx_beaconAddress);
            initListener(itemView);
        }

        private void initListener(View itemView) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at tap time, so the chosen result matches where
                    // the row sits in the list now. Both coordinates are sent as strings under the
                    // keys lontitude and latitude, and the point's name goes under address.
                    double lontitude = listDate.get(getAdapterPosition()).location.longitude;
                    double latitude = listDate.get(getAdapterPosition()).location.latitude;
                    Intent intent = new Intent();
                    intent.putExtra("lontitude", String.valueOf(lontitude));
                    intent.putExtra("latitude", String.valueOf(latitude));
                    intent.putExtra("address", listDate.get(getAdapterPosition()).name);
                    ((SearchBeaconActivity) mContext).setResult(RESULT_CODE, intent);
                    ((SearchBeaconActivity) mContext).finish();
                }
            });
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView mTvLoadText;//加载更多文字
        ProgressBar mPbLoad;//圆形进度
        LinearLayout mLoadLayout;

        public FooterViewHolder(View itemView) {
            super(itemView);

            mPbLoad = (ProgressBar) itemView.findViewById(R.id.pbLoad);
            mTvLoadText = (TextView) itemView.findViewById(R.id.tvLoadText);
            mLoadLayout = (LinearLayout) itemView.findViewById(R.id.loadLayout);
        }

    }

    /**
     * Replaces the whole list, and null empties it; in both cases every row is bound again.
     */
    public void setmDatas(List<PoiInfo> mDatas) {
        if (mDatas != null) {
            listDate.clear();
            listDate.addAll(mDatas);
            notifyDataSetChanged();
        } else {
            listDate.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Appends a page to the end; a null page is ignored and starts no rebind.
     */
    public void addData(List<PoiInfo> mDatas) {
        if (mDatas != null) {
            listDate.addAll(mDatas);
            notifyDataSetChanged();
        }
    }
}
