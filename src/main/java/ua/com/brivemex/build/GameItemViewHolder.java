/*
 * Binds one row of a sorted games list to a GamesListItem. It sets the title and company, loads
 * the cover with Picasso, picks a status icon, and offers a remove menu whose confirmation updates
 * the last-game repository and the listener. Each bind builds a new observer on the repository's
 * download list LiveData, which drives the row's progress bar. The attached flag records whether
 * an observer is currently registered, so that performBind, onAttach and onDetach together keep at
 * most one observer per holder. Progress updates are posted to the main looper before they touch
 * views.
 */
package ua.com.brivemex.build;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.github.wrdlbrnft.sortedlistadapter.SortedListAdapter;
import com.squareup.picasso.Picasso;

import java.util.List;

import ua.com.brivemex.md2genemulator.R;
import ua.com.brivemex.md2genemulator.data.repository.LastGameDataRepository;
import ua.com.brivemex.md2genemulator.data.repository.Repository;
import ua.com.brivemex.md2genemulator.downloader.DownloadInfo;
import ua.com.brivemex.md2genemulator.gui.adapter.GamesListRecyclerAdapter;
import ua.com.brivemex.md2genemulator.gui.model.GamesListItem;

public class GameItemViewHolder extends SortedListAdapter.ViewHolder<GamesListItem> {

    private final View rootLayout;
    private final ImageView ivCover;
    private final TextView title;
    private final TextView company;
    private final ImageView statusView;
    private final ProgressBar progressBar;
    private final View moreView;

    private final GamesListRecyclerAdapter.Listener gameItemListener;

    private final Repository repository;
    private final LastGameDataRepository lastGameDataRepository;

    /**
     * Null until the first performBind. onAttach registers whichever observer is current at that
     * moment.
     */
    private Observer<List<DownloadInfo>> downloadObserver;
    /**
     * True between onAttach and onDetach, the span in which downloadObserver is registered.
     */
    private boolean attached;

    public GameItemViewHolder(@NonNull View itemView,
                              GamesListRecyclerAdapter.Listener gameItemListener,
                              Repository repository,
                              boolean mustAddBottomMargin,
                              LastGameDataRepository lastGameDataRepository) {
        super(itemView);

        this.gameItemListener = gameItemListener;
        title = itemView.findViewById(R.id.tv_title);
        company = itemView.findViewById(R.id.tv_company);
        statusView = itemView.findViewById(R.id.iv_status);
        progressBar = itemView.findViewById(R.id.pb_download);
        ivCover = itemView.findViewById(R.id.iv_cover);
        rootLayout = itemView.findViewById(R.id.root_layout);
        moreView = itemView.findViewById(R.id.iv_more);
        this.repository = repository;
        this.lastGameDataRepository = lastGameDataRepository;

        // The extra bottom margin leaves room for a download button. The margin value is truncated
        // to int before it is doubled: a height of 48.0 and a margin of 16.5 give 48 + 16 * 2 = 80
        // px, with the card margin on the other three sides.
        if (mustAddBottomMargin) {
            int downloadButtonHeight = (int) itemView.getContext().getResources().getDimension(R.dimen.download_button_height);
            int downloadButtonMargin = (int) itemView.getContext().getResources().getDimension(R.dimen.download_button_margin) * 2;
            int bottomMargin = downloadButtonHeight + downloadButtonMargin;
            int defaultMargin = (int) itemView.getContext().getResources().getDimension(R.dimen.card_margins);

            // The new params copy width and height from the item's existing params, then override
            // all four margins.
            ConstraintLayout.LayoutParams constraintLayoutParams =
                    new ConstraintLayout.LayoutParams(itemView.getLayoutParams());

            constraintLayoutParams.setMargins(defaultMargin, defaultMargin, defaultMargin, bottomMargin);
            itemView.setLayoutParams(constraintLayoutParams);
        }

    }

    @Override
    protected void performBind(@NonNull GamesListItem item) {

        title.setText(item.getName());
        company.setText(item.getCompany());
        // With a null listener, a click does nothing at all, including the rating update.
        rootLayout.setOnClickListener((view) -> {
            if (gameItemListener != null) {
                gameItemListener.onGameClicked(item);
                this.lastGameDataRepository.updateInsideRatingAndSave(item, repository.getContext());
            }
        });

        String imageUrl = item.getCoverUrl();
        // With no URL a recycled row drops any pending load and shows the fallback cover.
        if (imageUrl != null) {
            Uri uri = Uri.parse(imageUrl);

            Picasso.get().load(uri)
                    .placeholder(R.drawable.game_system_genesis)
                    .error(R.drawable.game_system_genesis)
                    .fit()
                    .into(ivCover);
        } else {
            Picasso.get().cancelRequest(ivCover);
            ivCover.setImageResource(R.drawable.game_system_genesis);
        }
        updateAction(item);
        // The popup has a single item, so any selection opens the removal confirmation.
        moreView.setOnClickListener(view -> {
            final PopupMenu popup = new PopupMenu(view.getContext(), view);
            popup.getMenu().add(moreView.getContext().getString(R.string.menu_remove_game));
            popup.setOnMenuItemClickListener((menuItem) -> {
                showAlert(view.getContext(), item);
                return true;
            });
            popup.show();
        });


        // Builds the observer; it is registered in onAttach. Binding again while attached swaps the
        // registered observer for the new one, so onDetach removes the only one.
        addDownloadObserver(item);

    }

    private void addDownloadObserver(@NonNull GamesListItem item) {
        // The old observer is removed only while attached, since only then was it registered.
        // Skipping this would leave the previous item's observer running.
        if (attached) repository.getDownloadsList().removeObserver(downloadObserver);
        downloadObserver = downloadInfoList -> {
            for (DownloadInfo downloadInfo : downloadInfoList) {
                // Matches downloads to this row by comparing the download URL with the item's ROM
                // URL. Every matching entry in the list is handled.
                if (downloadInfo.getUrl().equals(item.getRomUrl())) {
                    handleProgress(downloadInfo.getProgress(), item);
                    repository.getDownloadsList().observeForever(downloadObserver);
                    // Marks the game as downloaded once the download reaches 100.
                    if (downloadInfo.getProgress() >= 100)
                        lastGameDataRepository.setDownloaded(item, repository.getContext());
                }
            }
        };
        // While detached, registration waits for onAttach.
        if (attached) repository.getDownloadsList().observeForever(downloadObserver);
    }

    @Override
    protected void onAttach() {
        super.onAttach();
        attached = true;
        repository.getDownloadsList().observeForever(downloadObserver);
    }

    @Override
    protected void onDetach() {
        // Removes the observer before clearing the flag, so a later bind does not try to remove it
        // again.
        final LiveData<List<DownloadInfo>> downloadsList = repository.getDownloadsList();
        downloadsList.removeObserver(downloadObserver);
        attached = false;
        super.onDetach();
    }

    /**
     * The dialog cannot be cancelled, so it closes only through OK or Cancel. OK clears the
     * downloaded mark before notifying the listener.
     */
    private void showAlert(Context context, GamesListItem item) {
        new AlertDialog.Builder(context)
                .setIcon(R.drawable.ic_remove)
                .setTitle(R.string.remove_game_title)
                .setMessage(R.string.remove_game_message)
                .setPositiveButton(android.R.string.ok, (dialog, whichButton) -> {
                    lastGameDataRepository.unSetDownloaded(item, repository.getContext());
                    gameItemListener.onRemoveGameClicked(item);
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, whichButton) -> {
                    dialog.dismiss();
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Posting to the main looper lets this be called from any thread. The bar appears only once
     * progress exceeds 1 and is hidden again at 100 or more. For example, 50 shows the bar at 50,
     * while 100 sets the bar to 100 and then hides it.
     */
    private void handleProgress(Integer progress, GamesListItem gameItem) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            if (progress > 1 && progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(progress);
            if (progress >= 100) {
                Log.d("AdapterLog", "Download complete: " + gameItem.getName());
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * The checks run in order: downloaded, then not free, then free. An item that is both
     * downloaded and not free therefore gets the play icon and the more menu.
     */
    private void updateAction(GamesListItem item) {
        if (item.isDownloaded()) {
            statusView.setImageResource(R.drawable.ic_play);
            moreView.setVisibility(View.VISIBLE);
        } else if (!item.isFree()) {
            statusView.setImageResource(R.drawable.crown_white);
            moreView.setVisibility(View.GONE);
        } else {
            statusView.setImageResource(R.drawable.ic_cloud_download);
            moreView.setVisibility(View.GONE);
        }
    }


}
