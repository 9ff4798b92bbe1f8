package ua.com.brivemex.md2genemulator.gui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.github.wrdlbrnft.sortedlistadapter.SortedListAdapter;

import java.util.Comparator;

import ua.com.brivemex.build.GameItemViewHolder;
import ua.com.brivemex.md2genemulator.R;
import ua.com.brivemex.md2genemulator.data.repository.LastGameDataRepository;
import ua.com.brivemex.md2genemulator.data.repository.Repository;
import ua.com.brivemex.md2genemulator.gui.model.GamesListItem;

/**
 * Game rows sorted by name.
 */
public class GamesListRecyclerAdapter extends SortedListAdapter<GamesListItem> {

    /**
     * Row holders call these methods when a row is tapped or its remove action is used.
     */
    public interface Listener {
        void onGameClicked(GamesListItem item);

        void onRemoveGameClicked(GamesListItem item);
    }

    private final Listener listener;
    private final Repository repository;
    /**
     * One instance is created per adapter and shared by every view holder it creates.
     */
    private final LastGameDataRepository lastGameDataRepository = new LastGameDataRepository();

    public GamesListRecyclerAdapter(Listener listener, Repository repository) {
        // Names sort ignoring case, so "alien", "Bravo", "castle" stay in that order, whereas
        // plain compareTo would put "Bravo" first. Every item needs a non-null name for the
        // comparator to work.
        super(Comparator.comparing(GamesListItem::getName, String.CASE_INSENSITIVE_ORDER));
        this.listener = listener;
        this.repository = repository;
    }

    @NonNull
    @Override
    public ViewHolder<? extends GamesListItem> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same item_game layout. With attachToRoot set
        // to false, the parent only supplies layout params, and RecyclerView attaches the view
        // itself.
        return new GameItemViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game, parent, false),
                listener, repository, false, lastGameDataRepository);
    }
}
