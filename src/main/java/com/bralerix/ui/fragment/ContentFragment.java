/*
 * Base for an online list page. onCreateView inflates the list, and onViewCreated calls setupList
 * and then load. load checks whether GDPR settings allow network use, shows progress, enqueues the
 * subclass's request, and hands a non-empty result to onDataLoaded. A null or empty body, an error
 * message or a failure all show the empty view. The pending call is kept so onDestroyView can
 * cancel it.
 */
package com.bralerix.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.application.AppContext;
import com.bralerix.datacollect.base.config.ChannelInfo;
import com.bralerix.helper.GdprManager;
import com.bralerix.model.app.ResultListData;
import com.bralerix.request.RequestManager;
import com.bralerix.ui.BaseCategoryFragment;
import com.bralerix.widget.UltimateRecyclerView;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * An online page of the store: a list filled from the backend. It shows progress while loading,
 * and the empty view when the network may not be used, the request fails or nothing comes.
 */
public abstract class ContentFragment<T> extends BaseCategoryFragment {

    /**
     * The app key the backend knows this app by.
     */
    public static final String APP_KEY = ChannelInfo.channel;

    /**
     * Set in onCreateView; subclasses reach it in onDataLoaded, as HomeFragment does to scroll.
     */
    protected UltimateRecyclerView recyclerView;
    /**
     * Holds only the most recent call; each load replaces it.
     */
    private Call<ResultListData<T>> request;

    /**
     * Gives the list its layout manager and adapter.
     */
    protected abstract void setupList(UltimateRecyclerView list);

    /**
     * Called on each load; it must return a new Call every time, since a Retrofit Call can be
     * enqueued only once.
     */
    protected abstract Call<ResultListData<T>> createRequest();

    /**
     * Receives only a non-null, non-empty list, and only while the fragment is added.
     */
    protected abstract void onDataLoaded(List<T> data);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_category_recycler_view, container, false);
        recyclerView = (UltimateRecyclerView) view.findViewById(R.id.recycler_view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupList runs before load so the adapter exists by the time onDataLoaded is called.
        setupList(recyclerView);
        load();
    }

    protected void load() {
        // When network use is not allowed, no request is made and request keeps its previous
        // value.
        if (!GdprManager.getInstance().checkNetworkAllowed(AppContext.getContext())) {
            recyclerView.showEmpty();
            return;
        }
        recyclerView.showProgress();
        request = createRequest();
        request.enqueue(new RequestManager.RequestCallback<ResultListData<T>>() {
            @Override
            public void onSuccess(Response<ResultListData<T>> response, ResultListData<T> body) {
                // The response can arrive after the fragment has left its activity; the isAdded
                // check keeps it from touching views then.
                if (!isAdded()) {
                    return;
                }
                // A null body, a null list and an empty list all lead to the same empty view.
                if (body == null || body.data == null || body.data.isEmpty()) {
                    recyclerView.showEmpty();
                } else {
                    onDataLoaded(body.data);
                }
            }

            @Override
            public void onErrorMessage(Response<ResultListData<T>> response, String message) {
                if (isAdded()) {
                    recyclerView.showEmpty();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (isAdded()) {
                    recyclerView.showEmpty();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Cancels any call still running when the view goes away, and clears the reference so it
        // is not cancelled twice.
        if (request != null) {
            request.cancel();
            request = null;
        }
        super.onDestroyView();
    }
}
