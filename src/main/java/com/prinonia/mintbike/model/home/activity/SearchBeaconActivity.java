/*
 * Reads the centre once in initData and creates one PoiSearch whose listener fills the list when
 * each search returns. The search button and the keyboard's search action both call search().
 * search() rejects empty input with a toast and otherwise sends a nearby search for the keyword. A
 * failed answer clears the list and shows the empty notice, and a successful one hides it. The
 * PoiSearch is destroyed in onDestroy.
 */
package com.prinonia.mintbike.model.home.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.prinonia.mintbike.R;
import com.prinonia.mintbike.base.BaseActivity;
import com.prinonia.mintbike.model.personal.adapter.SearchListAdapter;

/**
 * Place search opened from the home map (request 1) with the map centre in the double extras
 * "lontitude"/"latitude". Places matching the typed name near that centre are listed; tapping
 * one (SearchListAdapter) returns result code 1 with its position as String extras.
 */
public class SearchBeaconActivity extends BaseActivity {

    /** Metres around the map centre that a search covers. */
    private static final int SEARCH_RADIUS = 5000;

    private EditText mEtKeyword;
    private Button mBtnSearch;
    private TextView mTvEmpty;
    private RecyclerView mRvResult;
    private SearchListAdapter mAdapter;
    private PoiSearch mPoiSearch;
    /**
     * The centre as read from the intent; each value stays 0 when its extra is missing.
     */
    private double lontitude, latitude;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_beacon;
    }

    @Override
    protected void initTitleBar() {
        initBackTitle(getString(R.string.search_beacon_title)).setLeftImage(R.mipmap.back).setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        mEtKeyword = findViewById(R.id.et_search_beacon);
        mBtnSearch = findViewById(R.id.btn_search_beacon);
        mTvEmpty = findViewById(R.id.tv_search_beacon_empty);
        mRvResult = findViewById(R.id.rv_search_beacon);
        mRvResult.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAdapter = new SearchListAdapter(this);
        mRvResult.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        // A missing extra reads as 0, so a start without either key sends searches that are not
        // limited to an area.
        lontitude = getIntent().getDoubleExtra("lontitude", 0);
        latitude = getIntent().getDoubleExtra("latitude", 0);
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult result) {
                // found is false for a null result and for any error code, including a search that
                // finds nothing, so all of these clear the list.
                boolean found = result != null && result.error == SearchResult.ERRORNO.NO_ERROR;
                // The adapter is handed null rather than an empty list when nothing was found.
                mAdapter.setmDatas(found ? result.getAllPoi() : null);
                mTvEmpty.setVisibility(found ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    protected void initListener() {
        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        mEtKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs the search. Returning true consumes it,
                // and returning false leaves any other action to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    private void search() {
        String keyword = mEtKeyword.getText().toString().trim();
        // The keyword was trimmed first, so input made only of spaces counts as empty and no
        // request is sent.
        if (keyword.isEmpty()) {
            showToast(getString(R.string.search_beacon_enter_keyword));
            return;
        }
        PoiNearbySearchOption option = new PoiNearbySearchOption().keyword(keyword);
        // Until the home map has a fix its centre is 0,0; then the search is not limited to an area.
        if (lontitude != 0 || latitude != 0) {
            // LatLng takes latitude first, so a centre of latitude 39.9 and lontitude 116.4 limits
            // the search to a 5000 m radius around that point.
            option.location(new LatLng(latitude, lontitude)).radius(SEARCH_RADIUS);
        }
        mPoiSearch.searchNearby(option);
    }

    @Override
    protected void onDestroy() {
        mPoiSearch.destroy();
        super.onDestroy();
    }
}
