/*
 * Builds one RecyclerView from the repository's game list and keeps only items that pass isShown
 * and whose name contains the search query, ignoring case. The list is rebuilt whenever the list
 * or the query LiveData changes. Subclasses narrow it by overriding isShown. Row taps return
 * through GamesListRecyclerAdapter.Listener: a downloaded game is asked to start by broadcast, a
 * paid game raises both premium broadcasts, and a free game is handed to the repository to
 * download.
 */
package ua.com.brivemex.md2genemulator.gui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import ua.com.brivemex.build.BuildHelper;
import ua.com.brivemex.md2genemulator.MyApplication;
import ua.com.brivemex.md2genemulator.data.repository.Repository;
import ua.com.brivemex.md2genemulator.gui.activity.MainActivity2;
import ua.com.brivemex.md2genemulator.gui.adapter.GamesListRecyclerAdapter;
import ua.com.brivemex.md2genemulator.gui.model.GamesListItem;

/**
 * Lists the repository's games whose name contains the search query; row taps start, sell or
 * download a game through FragmentMain's and MainActivity2's broadcasts and the repository.
 */
public class FragmentAllGames extends Fragment implements GamesListRecyclerAdapter.Listener {

    /**
     * Filled by the model component in onCreate, before onCreateView hands it to the adapter and
     * observes its LiveData.
     */
    @Inject
    public Repository repository;

    private GamesListRecyclerAdapter adapter;

    @Inject
    public FragmentAllGames() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, which reads repository.
        MyApplication.Companion.getModelComponent().inject(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The whole view is this one list, built in code rather than inflated; BuildHelper
        // supplies the layout manager.
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(BuildHelper.getLayoutManager(inflater.getContext()));
        adapter = new GamesListRecyclerAdapter(this, repository);
        list.setAdapter(adapter);
        // Both observers are bound to the view lifecycle, so they stop with the view and are
        // registered again for a new one. A change to either source rebuilds the whole filtered
        // list.
        repository.getLiveGamesList().observe(getViewLifecycleOwner(), items -> showItems());
        repository.getSearchQuery().observe(getViewLifecycleOwner(), query -> showItems());
        return list;
    }

    private void showItems() {
        // Lower-casing both sides makes the match ignore case, so the query "mole" keeps "Rocket
        // Mole". An empty query is contained in every name and keeps every item that isShown
        // accepts.
        String query = repository.getSearchQuery().getValue().toLowerCase();
        List<GamesListItem> items = new ArrayList<>();
        for (GamesListItem item : repository.getLiveGamesList().getValue()) {
            if (isShown(item) && item.getName().toLowerCase().contains(query)) {
                items.add(item);
            }
        }
        // The adapter gets a new list on each call, never the repository's own list.
        adapter.setItems(items);
    }

    /**
     * Hook for subclasses; here every item passes.
     */
    protected boolean isShown(GamesListItem item) {
        return true;
    }

    @Override
    public void onGameClicked(GamesListItem item) {
        // Order matters: a downloaded game starts even when it is not free, and only a paid game
        // that is not downloaded raises the premium broadcasts.
        if (item.isDownloaded()) {
            send(new Intent(FragmentMain.ACTION_MAYBE_START_GAME).putExtra(FragmentMain.NAME_HASH, item.getId()));
        } else if (!item.isFree()) {
            send(new Intent(FragmentMain.ACTION_SHOW_PREMIUM)); // the main screen's
            send(new Intent(MainActivity2.ACTION_SHOW_PREMIUM)); // the older tab screen's
        } else {
            repository.downloadGame(item);
        }
    }

    private void send(Intent intent) {
        // setPackage limits delivery to receivers inside this app's own package.
        requireContext().sendBroadcast(intent.setPackage(requireContext().getPackageName()));
    }

    @Override
    public void onRemoveGameClicked(GamesListItem item) {
        repository.removeGame(item);
    }
}
