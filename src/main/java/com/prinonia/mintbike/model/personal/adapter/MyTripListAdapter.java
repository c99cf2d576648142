/*
 * Feeds a RecyclerView with the user's trip records plus one footer row at the end that shows the
 * pull-up load-more state. The caller fills the list with setmDatas for the first page and addData
 * for later pages, and moves the footer between its three states with changeMoreStatus. Each of
 * these calls notifyDataSetChanged, so every row is bound again. getItemCount and getItemViewType
 * together keep the last position for the footer; onBindViewHolder reads listDate for trip rows
 * and mLoadMoreStatus for the footer. Tapping a trip row opens RidingTrackActivity with that
 * trip's order number, but only while Constants.trackLatLngs holds at least one point.
 */
package com.prinonia.mintbike.model.personal.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prinonia.mintbike.R;
import com.prinonia.mintbike.bean.TripList;
import com.prinonia.mintbike.model.home.activity.RidingTrackActivity;
import com.prinonia.mintbike.utils.constants.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的行程列表的上拉加载adapter
 */
public class MyTripListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    LayoutInflater mInflater;
    /**
     * Built once in the constructor and afterwards only cleared or appended to, never replaced, so
     * it is never null.
     */
    List<TripList.ListBean> listDate;
    /**
     * Holds one of PULLUP_LOAD_MORE, LOADING_MORE or NO_LOAD_MORE, set by the caller through
     * changeMoreStatus. Any other value leaves the footer as it was last bound.
     */
    private int mLoadMoreStatus = PULLUP_LOAD_MORE;//上拉加载更多状态-默认为0

    /**
     * Values the caller passes to changeMoreStatus; onBindViewHolder maps each one to the footer's
     * text and visibility.
     */
    public static final int PULLUP_LOAD_MORE = 0;//上拉加载更多
    public static final int LOADING_MORE = 1;//正在加载中
    public static final int NO_LOAD_MORE = 2;//没有加载更多 隐藏

    /**
     * Returned by getItemViewType and switched on in onCreateViewHolder to pick the layout and
     * holder class.
     */
    private final static int TYPE_ITEM = 0; // list item
    private final static int TYPE_FOOTER = 1; // Bottom information

    private static final int RESULT_CODE = 1;//结果码

    //参数初始化
    public MyTripListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        listDate = new ArrayList<>();
    }

    //此方法是真正的创建视图，再返回一个ViewHolder的实例
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Only these two view types come from getItemViewType, so holder is set on every call the
        // RecyclerView makes.
        switch (viewType) {
            case TYPE_ITEM:
                View view = mInflater.inflate(R.layout.item_trip_recylerview, parent, false);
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
        // position indexes listDate directly because the footer always sits after the last trip,
        // so rows 0 to size-1 line up with list indices. The labels are string resources with the
        // raw values appended.
        if (viewHolder instanceof ItemViewHolder) {
            ((ItemViewHolder) viewHolder).tx_MyTripDate.setText(listDate.get(position).getUserTravelStartTime());
            ((ItemViewHolder) viewHolder).tx_MyTripBikeNumber.setText(mContext.getString(R.string.text_bike_no) + listDate.get(position).getBicycleNo());
            ((ItemViewHolder) viewHolder).tx_MyTripQxTime.setText(mContext.getString(R.string.time_used) + listDate.get(position).getBicycleUsingTime());
            ((ItemViewHolder) viewHolder).tx_MyTripMoney.setText(mContext.getString(R.string.text_fee_paid) + listDate.get(position).getBicycleSpend());
            ((ItemViewHolder) viewHolder).item_trip_recylerview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The track screen opens only when the shared Constants.trackLatLngs list has
                    // points; otherwise the tap does nothing. This row's order number goes in
                    // under the key orderNo.
                    if (Constants.trackLatLngs != null && Constants.trackLatLngs.size() > 0) {
                        Intent intent = new Intent(mContext, RidingTrackActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("orderNo", listDate.get(position).getOrderNo());
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                }
            });
        } else if (viewHolder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) viewHolder;
            switch (mLoadMoreStatus) {
                case PULLUP_LOAD_MORE:
                    footerHolder.mTvLoadText.setText(R.string.the_upper_pull_loads_more);
                    // With fewer than 10 trips the footer stays hidden even in the pull-up state.
                    // For example, 7 trips give 8 rows and the eighth is bound GONE; 10 or more
                    // trips show the hint.
                    if(listDate.size()<10){
                        footerHolder.mLoadLayout.setVisibility(View.GONE);
                    }else{
                        footerHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case LOADING_MORE:
                    footerHolder.mTvLoadText.setText(R.string.loading);
                    // Set VISIBLE here so a footer hidden by an earlier bind, for a short list or
                    // NO_LOAD_MORE, shows again while loading.
                    footerHolder.mLoadLayout.setVisibility(View.VISIBLE);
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
        // The last position is the footer. With 3 trips getItemCount is 4, so position 3 is
        // TYPE_FOOTER and 0 to 2 are items.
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
        // Adds the footer row only when there is at least one trip, so an empty list shows no rows
        // at all instead of a footer on its own.
        return listDate.size() > 0 ? listDate.size() + 1 : listDate.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tx_MyTripDate, tx_MyTripBikeNumber, tx_MyTripQxTime, tx_MyTripMoney;
        LinearLayout item_trip_recylerview;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tx_MyTripDate = itemView.findViewById(R.id.tx_MyTripDate);
            tx_MyTripBikeNumber = itemView.findViewById(R.id.tx_MyTripBikeNumber);
            tx_MyTripQxTime = itemView.findViewById(R.id.tx_MyTripQxTime);
            tx_MyTripMoney = itemView.findViewById(R.id.tx_MyTripMoney);
            item_trip_recylerview = itemView.findViewById(R.id.item_trip_recylerview);
            initListener(itemView);
        }

        private void initListener(View itemView) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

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
    public void setmDatas(List<TripList.ListBean> mDatas) {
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
     * Sets the footer's state, one of PULLUP_LOAD_MORE, LOADING_MORE or NO_LOAD_MORE.
     */
    public void changeMoreStatus(int status) {
        // The new state shows only after the rebind that notifyDataSetChanged starts.
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }

    public int getLoadMoreStatus() {
        return mLoadMoreStatus;
    }

    /**
     * Appends a page to the end. A null page adds nothing but still starts a rebind, which redraws
     * the footer.
     */
    public void addData(List<TripList.ListBean> mDatas) {
        if (mDatas != null) {
            listDate.addAll(mDatas);
            notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
    }
}
