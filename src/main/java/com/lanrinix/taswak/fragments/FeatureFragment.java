/*
 * Shows featured products one page at a time as the user scrolls. A scroll listener asks for the
 * current page when the last row becomes visible, no request is running and no empty page has
 * arrived yet. onRequestSuccess parses a JSON array reply into products with Gson and adds them to
 * the adapter or shows the no-data view. mIsLoadingMore is set when a request starts and cleared
 * in onRequestFinish, so only one page is requested at a time.
 */
package com.lanrinix.taswak.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lanrinix.taswak.api.ApiProxy;
import com.lanrinix.taswak.api.RequestInterface;
import com.lanrinix.taswak.bean.ProductResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeatureFragment extends ProductListFragment implements
										   RequestInterface
{

    /**
     * Guards against overlapping requests: set in onScroll and reset in onRequestFinish.
     */
    private boolean mIsLoadingMore;
    private int pageNumber = 1;
    /**
     * Set once a page comes back empty; after that, scrolling never requests more.
     */
    private boolean stopLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        setOnScrollListener();
        return root;
    }

    protected void setOnScrollListener() {
        AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // load the next page once the end of the list is reached
                if ((firstVisibleItem + visibleItemCount) == totalItemCount
                    && !mIsLoadingMore && !stopLoading) {
                    mIsLoadingMore = true;
                    mProgressBarLoadMore.setVisibility(View.VISIBLE);
                    // pageNumber is raised when the page's reply comes, so a failed page is
                    // asked for again on the next scroll to the end.
                    getData(pageNumber);
                } else
                    mProgressBarLoadMore.setVisibility(View.GONE);
            }
        };
        // Setting the listener makes the list report a scroll right away; with an empty list 0 + 0
        // == 0, so page 1 is requested at once.
        mListView.setOnScrollListener(listener);
    }

    private void getData(int pageNumber) {
        // The list is shown and the no-data view hidden before each request; onRequestSuccess
        // swaps them back if nothing at all comes back.
        mListView.setVisibility(View.VISIBLE);
        mNoData.setVisibility(View.GONE);
        RequestParams params = loadData(pageNumber);
        ApiProxy proxy = new ApiProxy(this);
        proxy.getLast(params, "loadData", "list_of_feature");
    }

    @Override
    public void onRequestSuccess(JSONObject response, String taskLabel) {
        // Object replies go to the base class with the task label.
        super.onSuccess(response.toString(), taskLabel);
    }

    @Override
    public void onRequestSuccess(JSONArray response, String taskLabel) {

        Gson gson = new GsonBuilder().create();
        ArrayList<ProductResponse> pageProducts = gson.fromJson(
                response.toString(),
                new TypeToken<List<ProductResponse>>() {
                }.getType()
        );
        if (pageProducts.isEmpty())
            stopLoading = true;

        // A page-1 reply clears old data; then the counter moves on to the next page.
        if (pageNumber == 1) {
            adapter.clearData();
        }
        pageNumber++;

        // The no-data view is shown only when the list is still empty after this page. For
        // example, a first page of 10 items clears the old data, moves pageNumber to 2 and adds 10
        // items; a later empty page 3 sets stopLoading, moves pageNumber to 4 and adds nothing,
        // while the 20 rows stay visible.
        if (adapter.getCount() == 0 && pageProducts.isEmpty()) {
            mNoData.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else
            adapter.notifyAdapter(pageProducts);
    }

    @Override
    public void onRequestFinish() {
        // Clearing the flag here, after success or failure, lets the next scroll to the end start
        // a new request.
        fragmentCallBack.stopProgressDialog();
        mIsLoadingMore = false;
    }
    @Override
    public void onRequestStart() {
        fragmentCallBack.showProgressDialog();
    }
}
