/*
 * Shows the stored wakeup history as a list that follows the database. onCreateView wires a
 * RecyclerView to a HistoryAdapter and subscribes to the DAO's observeWakeups stream. Each
 * emission replaces the adapter contents and switches between the list and an empty placeholder.
 * Tapping a row opens a HistoryDetailFragment dialog for that record. The subscription lives from
 * onCreateView until onDestroyView disposes it.
 */
package ch.pete.wakeupwell.historylist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ch.pete.wakeupwell.ItemClickListener;
import ch.pete.wakeupwell.MobileApp;
import ch.pete.wakeupwell.R;
import ch.pete.wakeupwell.library.data2.WakeupData;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class HistoryListFragment extends Fragment {

    private RecyclerView recyclerView;
    private View emptyView;

    private HistoryAdapter adapter;
    private Disposable subscription;

    public static HistoryListFragment newInstance() {
        HistoryListFragment fragment = new HistoryListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.history_list, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.empty_view);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // The listener reads the adapter field at click time, when it is already assigned, and
        // hands the tapped record plus false to HistoryDetailFragment.
        adapter = new HistoryAdapter(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, long id, View view) {
                HistoryDetailFragment.newInstance(adapter.getItem(position), false)
                        .show(getFragmentManager(), "HistoryDetailFragment");
            }
        });

        recyclerView.setAdapter(adapter);

        // The handle is kept so onDestroyView can release it. Every emitted list replaces the adapter
        // contents.
        subscription = MobileApp.appComponentFrom(getContext()).getDatabase().getWakeupDao().observeWakeups()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<WakeupData>>() {
                    @Override
                    public void accept(List<WakeupData> data) {
                        // observeOn delivers each list on the main thread, so views can be touched
                        // here while the query runs on the io scheduler. An empty list hides the
                        // RecyclerView and shows emptyView; any other list does the reverse.
                        adapter.setItems(data);
                        if (!data.isEmpty()) {
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                })
        ;

        return view;
    }

    @Override
    public void onDestroyView() {
        // Disposing before super stops emissions from reaching the adapter and views of the view
        // being torn down; the handle was set in onCreateView.
        subscription.dispose();
        super.onDestroyView();
    }
}
