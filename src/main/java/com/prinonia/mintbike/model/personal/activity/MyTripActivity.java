/*
 * Shows the user's trip history as a paged list with pull-to-refresh and load-more at the bottom.
 * pageIndex is the shared state: a refresh resets it to the first page, reaching the end
 * increments it, and a failed request steps it back. getTripList sends its current value with a
 * fixed page size, and showList replaces or appends based on that same pageIndex. The adapter's
 * load-more status is set to LOADING_MORE before a page request and back to PULLUP_LOAD_MORE after
 * each reply, which keeps the scroll listener from starting a second request meanwhile.
 */
package com.prinonia.mintbike.model.personal.activity;

import android.graphics.Color;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prinonia.mintbike.R;
import com.prinonia.mintbike.base.BaseActivity;
import com.prinonia.mintbike.bean.TripList;
import com.prinonia.mintbike.bean.basemodel.BaseModel;
import com.prinonia.mintbike.callback.JsonCallback;
import com.prinonia.mintbike.finals.Url;
import com.prinonia.mintbike.model.personal.adapter.MyTripListAdapter;
import com.prinonia.mintbike.utils.basics.AppUtil;
import com.prinonia.mintbike.utils.log.ULog;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Description:我的行程
 * Project name：MintBike
 */
public class MyTripActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private MyTripListAdapter mRefreshAdapter;
    private Handler mHandler;
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * A 1-based page number. It never drops below STARTINDEX, because it is only decremented while
     * above it.
     */
    private int pageIndex = 1;
    /**
     * Kept as a string because it is sent directly as a request parameter; each page asks for 10
     * trips.
     */
    private String PageSize = "10";
    /**
     * The first page number, used both for resets and as the floor when stepping back after an
     * error.
     */
    private final int STARTINDEX = 1;

    @Override
    protected void initTitleBar() {
        initBackTitle(getString(R.string.my_trip)).setLeftImage(R.mipmap.back).setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_trip;
    }

    @Override
    protected void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.triprecyclerView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.tripswipeRefreshLayout);
        //设置进度圆圈的颜色
        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);
    }

    @Override
    protected void initData() {
        // The adapter holds both the trips and the footer load-more status that the scroll
        // listener checks.
        mRefreshAdapter = new MyTripListAdapter(this);
        // Vertical and not reversed, so findLastVisibleItemPosition in the scroll listener counts
        // from the top of the list.
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setAdapter(mRefreshAdapter);
        //请求行程信息
        getTripList();
    }


    /**
     * 我的行程信息查询
     */
    private void getTripList() {
        System.out.println("我的行程信息查询...");
        String url = Url.BaseUrlCenter + "qtraveldata";
        HashMap<String, String> params = new HashMap<>();
        // The user is identified by the stored access code.
        params.put("UserGuid", AppUtil.getAccessCode());
        params.put("PageIndex", String.valueOf(pageIndex));
        params.put("PageSize", PageSize);

        // No loading dialog is shown before this request, yet both callbacks dismiss one; both
        // stop the refresh spinner and let the end of the list load more again.
        post(url, this, params, new JsonCallback<BaseModel<TripList>>(this) {
            @Override
            public void onSuccess(BaseModel<TripList> result, Call call, Response response) {
                dismissLoadingDialog();
                mSwipeRefreshLayout.setRefreshing(false);
                // The status is reset to PULLUP_LOAD_MORE before showList runs, so showList can
                // override it with NO_LOAD_MORE when a later page comes back empty.
                mRefreshAdapter.changeMoreStatus(MyTripListAdapter.PULLUP_LOAD_MORE);
                // An unsuccessful reply, or one without a body, leaves the list as it was.
                if (result.IsSuccess && result.ResObject != null) {
                    System.out.println("我的行程信息：" + result.ResObject.toString());
                    showList(result.ResObject);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                dismissLoadingDialog();
                mSwipeRefreshLayout.setRefreshing(false);
                // A failed page is asked for again at the next stop at the end, not skipped.
                if (pageIndex > STARTINDEX) {
                    --pageIndex;
                }
                mRefreshAdapter.changeMoreStatus(MyTripListAdapter.PULLUP_LOAD_MORE);
            }
        });
    }

    /**
     * Pages after the first are appended; page 1 replaces the list. An empty page past the first
     * shows "no more data" and ends loading more until a refresh, while an empty first page clears
     * the list.
     */
    private void showList(TripList dates) {
        if (dates == null || dates.getList().size() <= 0) {
            if (pageIndex > STARTINDEX) {
                showToast(getString(R.string.no_more_data));
                mRefreshAdapter.changeMoreStatus(MyTripListAdapter.NO_LOAD_MORE);
                mRefreshAdapter.addData(null);
            } else {
                mRefreshAdapter.setmDatas(null);
            }
            return;
        } else {
            if (pageIndex > STARTINDEX) {
                mRefreshAdapter.addData(dates.getList());
            } else {
                mRefreshAdapter.setmDatas(dates.getList());
            }
        }
    }


    @Override
    protected void initListener() {
        //初始化下拉刷新监听
        initPullRefresh();
        //初始化上拉加载更多监听
        initLoadMoreListener();
    }

    /**
     * 初始化下拉刷新的监听
     */
    private void initPullRefresh() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The Handler is created in the refresh callback on the main thread, so the page-1
                // request starts 3000 ms later while the spinner keeps turning.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        // Resetting to the first page makes showList replace the list instead of
                        // appending to it.
                        pageIndex = STARTINDEX;
                        getTripList();
                    }
                }, 3000);
            }
        });
    }

    /**
     * 初始化上拉加载更多监听
     */
    private void initLoadMoreListener() {
        mHandler = new Handler();
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            // Updated by onScrolled on every scroll and read when scrolling stops.
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires when scrolling stops with the last adapter position visible; for example,
                // with 10 items, lastVisibleItem 9 plus 1 equals getItemCount() 10.
                // Only while the footer invites loading more: not while a page is loading, nor
                // after "no more data".
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mRefreshAdapter.getItemCount()
                        && mRefreshAdapter.getLoadMoreStatus() == MyTripListAdapter.PULLUP_LOAD_MORE) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                        }
                    }, 3000);
                    // Setting LOADING_MORE first blocks further triggers until the reply sets the
                    // status back.
                    mRefreshAdapter.changeMoreStatus(MyTripListAdapter.LOADING_MORE);
                    // The page number is advanced before the request so that getTripList sends the
                    // next page; the error callback moves it back.
                    ++pageIndex;
                    getTripList();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast holds because initData installs a LinearLayoutManager.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        ULog.e(TAG, "onStop");
        // Dismissed here so that no loading dialog stays up once the screen is no longer visible.
        dismissLoadingDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ULog.e(TAG, "onDestroy");
    }
}
