/*
 * Lists History items in history_item rows through HistoryItemViewer. A tap on a row goes to the
 * listener's onListFragmentInteraction and a long press to onListFragmentLongClick.
 */
package com.telvorix.qrcode.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvorix.qrcode.HistoryFragment.OnListFragmentInteractionListener;
import com.telvorix.qrcode.R;
import com.telvorix.qrcode.models.History;
import com.telvorix.qrcode.ui.HistoryItemViewer;

import java.util.List;

/**
 * onBindViewHolder stores the bound History in the holder and sets both listeners there. The
 * listeners read holder.mItem when they fire, so a recycled row reports the item it shows now. The
 * list isn't copied: rows read the caller's list at bind time, and getItemCount follows its
 * current size. A null listener makes taps and long presses do nothing.
 */
public class MyHistoryRecyclerViewAdapter extends RecyclerView.Adapter<MyHistoryRecyclerViewAdapter.ViewHolder> {

    /**
     * The list is shared with HistoryFragment, which edits it and then notifies this adapter.
     */
    private final List<History> mValues;
    private final OnListFragmentInteractionListener mListener;

    public MyHistoryRecyclerViewAdapter(List<History> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.mViewer.showHistoryData(holder.mItem);

        // Every bind replaces both listeners. They read holder.mItem when clicked rather than
        // capturing the position, which can go stale after items are deleted.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
        holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (null != mListener) {
                    mListener.onListFragmentLongClick(holder.mItem);
                }
                // Returning true consumes the long press, so no tap is delivered after it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final HistoryItemViewer mViewer;
        public History mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            // Each row gets one HistoryItemViewer, which is reused for every item bound to that
            // row.
            mViewer = new HistoryItemViewer(view, view.getContext());
        }
    }
}
