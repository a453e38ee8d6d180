package com.bralerix.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * A RecyclerView whose adapters describe their rows through data hooks.
 */
public class AutoMoreRecyclerView extends RecyclerView {

    public AutoMoreRecyclerView(Context context) {
        super(context);
    }

    public AutoMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An adapter told its rows through createViewHolder (with an inflater at hand),
     * getDataItemCount, getDataItemViewType and onBindDataViewHolder. An adapter that counts and
     * binds its rows itself overrides getItemCount and onBindViewHolder instead, and leaves the
     * data hooks as they are: no rows of their own.
     */
    public abstract static class AutoMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public abstract RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

        public int getDataItemCount() {
            return 0;
        }

        public int getDataItemViewType(int position) {
            return 0;
        }

        public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createViewHolder(LayoutInflater.from(parent.getContext()), parent, viewType);
        }

        @Override
        public int getItemCount() {
            return getDataItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            return getDataItemViewType(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            onBindDataViewHolder(holder, position);
        }
    }
}
