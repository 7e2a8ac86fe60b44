package com.galsalio.sdk.ui.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import java.util.List;

// SKELETON
public abstract class BaseRecyclerAdapter<T> extends android.support.v7.widget.RecyclerView.Adapter<android.support.v7.widget.RecyclerView.ViewHolder> {
    public BaseRecyclerAdapter() {
    }
    public boolean bindViewOnSameItem;
    public T getItemAtPos(int p0) {
        return null;
    }
    public T getItemById(Object p0) {
        return null;
    }
    public Object getItemIdObj(T p0) {
        return null;
    }
    public int getItemPosition(T p0) {
        return 0;
    }
    public List<T> getItems() {
        return null;
    }
    public int getListItemCount() {
        return 0;
    }
    protected int getListItemViewType(int p0) {
        return 0;
    }
    public void onBindView(View p0, T p1, int p2) {
    }
    public View onCreateView(ViewGroup p0, int p1, LayoutInflater p2) {
        return null;
    }
    public void onRecycledView(View p0, T p1, int p2) {
    }
    public void setMoreLoading(boolean p0) {
    }
    @Override
    public int getItemCount() {
        return 0;
    }
    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }
    @Override
    public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
    }
}
