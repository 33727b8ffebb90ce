/*
 * Fills one history row view from a History. The first constructor inflates the row layout itself
 * and shows the given entry at once. The second wraps an existing row view and only looks up its
 * child views, so showHistoryData must be called afterwards, and the history field stays unset.
 * Text lines with nothing to show are hidden, and the thumbnail is loaded through Picasso, first
 * from its cache and then from the network.
 */
package com.telvorix.qrcode.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvorix.qrcode.R;
import com.telvorix.qrcode.models.History;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class HistoryItemViewer {
    String TAG = getClass().getSimpleName();
    Context mContext;
    public View mView;
    public ImageView mThumbnail;
    public TextView mNameView;
    public TextView mDescriptionView;
    public TextView mTimeView;
    public TextView mAuthorView;
    public TextView mDurationView;

    public History history;
    public HistoryItemViewer(Context context, History history) {
        // With no parent passed, the inflated root gets no layout parameters from a container
        // until it is added to one.
        mView = LayoutInflater.from(context).inflate(R.layout.history_item, null, false);
        mContext = context;
        this.history = history;
        bind(mView);
        showHistoryData(history);
    }

    public HistoryItemViewer(View view, Context context) {
        mView = view;
        mContext = context;
        bind(mView);
    }

    public View getView() {
        return mView;
    }

    /**
     * Must run before showHistoryData, which writes to the views found here; both constructors
     * call it first.
     */
    public void bind(View view) {
        mView = view;
        mThumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        mNameView = (TextView) view.findViewById(R.id.name);
        mDescriptionView = (TextView) view.findViewById(R.id.description);
        mTimeView = (TextView) view.findViewById(R.id.time);
        mDurationView = (TextView) view.findViewById(R.id.duration);
        mAuthorView = (TextView) view.findViewById(R.id.author);
    }

    public void showHistoryData(final History history) {
        mNameView.setText(history.getContentName(mContext));
        showOrHideTextview(mTimeView, history.getCreatedAt(mContext));
        showOrHideTextview(mDurationView, history.getDurationAsMinString(mContext));
        showOrHideTextview(mAuthorView, history.getAuthor(mContext));
        if (!history.getThumbnail().equals("")) {
            // The first request is limited to the offline cache; on a miss, onError retries over
            // the network, which shows the placeholder if that load fails too.
            Picasso.with(mContext).load(history.getThumbnail())
                    .placeholder(R.drawable.placeholder)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(mThumbnail, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            //Try again online if cache failed
                            Picasso.with(mContext)
                                    .load(history.getThumbnail())
                                    .error(R.drawable.placeholder)
                                    .into(mThumbnail, new Callback() {
                                        @Override
                                        public void onSuccess() {

                                        }

                                        @Override
                                        public void onError() {
                                            // Only logged; the error drawable set on the retry
                                            // stays in the view.
                                            Log.e(TAG, "Can't load thumbnail " + history.getThumbnail());
                                        }
                                    });
                        }
                    });
        } else {
            mThumbnail.setImageResource(R.drawable.placeholder);
        }
    }

    void showOrHideTextview(TextView tv, String msg) {
        // Relies on the History getters returning "" rather than null when there is nothing to
        // show.
        if (msg.equals("")) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(msg);
        }
    }
}
