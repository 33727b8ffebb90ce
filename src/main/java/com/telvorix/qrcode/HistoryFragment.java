/*
 * Shows the saved scan history in a RecyclerView and records a newly opened item. onCreate loads
 * the list from PrefManager. If the host activity's intent carries a "history" extra, on the first
 * creation only, that entry is moved or inserted at the front, the list is saved back, and its
 * video is started. The adapter shares this same list object, so edits followed by
 * notifyDataSetChanged update the screen. A static reference to the most recently created
 * instance is exposed through getInstance.
 */
package com.telvorix.qrcode;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvorix.qrcode.adapters.MyHistoryRecyclerViewAdapter;
import com.telvorix.qrcode.manager.PrefManager;
import com.telvorix.qrcode.models.History;
import com.telvorix.qrcode.ui.SimpleDividerItemDecoration;
import com.telvorix.qrcode.utils.AnalyticsUtils;
import com.telvorix.qrcode.utils.ConnectToServerUtils;
import com.telvorix.qrcode.utils.VideoUtil;

import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class HistoryFragment extends Fragment implements ConnectToServerUtils.ConnectToServerListener {


    private static final String TAG = "HistoryFragment";
    private static final String ARG_COLUMN_COUNT = "column-count";
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    /**
     * The same instance is handed to the adapter, so adding or removing here changes what the
     * adapter shows.
     */
    public List<History> historyList;
    /**
     * Set in onCreate and never cleared, so it points at the most recently created fragment.
     */
    private static HistoryFragment instance;

    MyHistoryRecyclerViewAdapter myHistoryRecyclerViewAdapter;

    TextView no_history_tv;

    AnalyticsUtils analyticsUtils;

    public static HistoryFragment getInstance() {
        return instance;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public HistoryFragment() {
    }

    @SuppressWarnings("unused")
    public static HistoryFragment newInstance(int columnCount) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analyticsUtils = AnalyticsUtils.getInstance(getActivity());

        instance = this;
        historyList = PrefManager.getSavedHistoryList(getActivity());



        // Extras are read from the host activity's intent, not from the fragment's own arguments.
        Bundle b = getActivity().getIntent().getExtras();
        if(b!=null && savedInstanceState == null) {
            History history = (History) b.getSerializable("history");

            // Finds the first stored entry that History.isSameHistory matches. For example, list
            // [A, B, C] with an incoming B' matching B becomes [B', A, C], while a new X gives [X,
            // A, B, C].
            boolean isDuplicated = false;
            int duplicateIndex = 0;
            for (int i =0 ;i<historyList.size();i++){
                History tmpHistory = historyList.get(i);
                if(History.isSameHistory(tmpHistory,history)){
                    isDuplicated = true;
                    duplicateIndex = i;
                    break;
                }
            }

            // Both branches put the incoming object at index 0, so the newest item is first and no
            // matching copy remains.
            if(isDuplicated){
                Log.d(TAG,"Duplicate");
                historyList.remove(duplicateIndex);
                historyList.add(0, history);
            }else{
                Log.d(TAG,"Not Duplicate");

                historyList.add(0, history);
            }

            // The reordered list is saved before the video is started.
            PrefManager.saveHistoryList(getActivity(), historyList);

            VideoUtil.playVideo(getActivity(), history);
        }

        // onAttach runs before onCreate, so mListener already holds the host activity when the
        // adapter is built.
        myHistoryRecyclerViewAdapter = new MyHistoryRecyclerViewAdapter(historyList,mListener);



        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_list, container, false);

        // Set the adapter
        Context context = view.getContext();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        // A count of one or less, including zero or negative, gives a vertical list; larger counts
        // give a grid with that many spans.
        if (mColumnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
        }
        recyclerView.setAdapter(myHistoryRecyclerViewAdapter);


        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        no_history_tv = (TextView) view.findViewById(R.id.no_history_tv);
        // no_history_tv must be assigned before this call; onOpenBarcode and deleteHistory also
        // depend on it, so they need the view to exist.
        showOrHideNoHistoryTV();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws at attach time if the host cannot receive item clicks and long clicks.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    /**
     * Shows the placeholder text only when the adapter has no items.
     */
    void showOrHideNoHistoryTV(){
        if(myHistoryRecyclerViewAdapter.getItemCount() >0) {
            no_history_tv.setVisibility(View.GONE);
        }
        else{
            no_history_tv.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the detaching activity.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(History history);

        void onListFragmentLongClick(History history);
    }

    /**
     * Puts the item first in the shared list, saves the list and refreshes the view.
     */
    public void onOpenBarcode(History history) {
        historyList.add(0, history);
        PrefManager.saveHistoryList(getActivity(), historyList);
        myHistoryRecyclerViewAdapter.notifyDataSetChanged();

        showOrHideNoHistoryTV();
    }

    @Override
    public void onResponse(final History history) {


        // The update is posted to the activity's UI thread because it touches the adapter and
        // views.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onOpenBarcode(history);
            }
        });

    }

    @Override
    public void onNoConnection() {

    }

    /**
     * List.remove(Object) drops the first element equal to history; the list is then saved and the
     * view refreshed.
     */
    public void deleteHistory(History history) {
        analyticsUtils.deleteItem(history);

        historyList.remove(history);
        PrefManager.saveHistoryList(getActivity(),historyList);


        myHistoryRecyclerViewAdapter.notifyDataSetChanged();
        showOrHideNoHistoryTV();
    }
}
