/*
 * Backs the main games list screen: it watches the stored game files, merges them with the
 * linked-games catalogue off the main thread, turns the result into list items and pushes them to
 * the repository's live list. A purchase-status broadcast rebuilds that subscription, so each
 * item's free flag is worked out again under the new billing state. As a lifecycle observer of the
 * fragment, it preloads ads and adds an ad-place listener on resume, removes the listener on
 * pause, and offers the rate and share dialogs at set play counts. The played-game count is stored
 * at construction and on each pause, which lets resume detect a return from a game.
 */
package ua.com.brivemex.md2genemulator.gui.model;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import ua.com.brivemex.md2genemulator.MyApplication;
import ua.com.brivemex.md2genemulator.business.BusinessController;
import ua.com.brivemex.md2genemulator.business.billing.BillingClientLifecycle;
import ua.com.brivemex.md2genemulator.business.impl.BusinessImpl;
import ua.com.brivemex.md2genemulator.data.database.entity.GameFile;
import ua.com.brivemex.md2genemulator.data.database.entry.LinkedGamesEntry;
import ua.com.brivemex.md2genemulator.data.repository.Repository;
import ua.com.brivemex.md2genemulator.gui.activity.RetroGameActivity;
import ua.com.brivemex.md2genemulator.gui.dialogs.RateDialog;
import ua.com.brivemex.md2genemulator.gui.dialogs.ShareDialog;
import ua.com.brivemex.md2genemulator.gui.fragment.FragmentMain;
import ua.com.brivemex.platform.PlatformConstants;

public class FragmentMainViewModel extends AndroidViewModel implements DefaultLifecycleObserver {

    @Inject
    public Repository repository;
    private final BusinessController business = BusinessImpl.getInstance();

    /**
     * Acts only on the "purchase_status_updated" action, which is also the only action in its
     * filter; re-subscribing reads the files again, so free flags follow the new subscription
     * state.
     */
    private final BroadcastReceiver billingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("purchase_status_updated".equals(action)) {
                subscribeToLinkedGames();
            }
        }
    };

    /**
     * Played-game count seen at construction or at the last pause; checkIfReturnFromGame compares
     * the repository's count against it to tell that a game was played since.
     */
    private int playedGamesCount;

    /**
     * Kept so the forever observer can be detached when re-subscribing and in onCleared.
     */
    private LiveData<List<GameFile>> liveGameFiles;
    private Observer<List<GameFile>> gameFilesObserver;

    public FragmentMainViewModel(@NonNull Application application) {
        super(application);
        // Injection has to run first because the next lines read repository.
        MyApplication.Companion.getModelComponent().inject(this);
        subscribeToLinkedGames();
        registerBillingReceiver();
        playedGamesCount = repository.getPlayedGameCount();
    }

    private void maybeRateApp(FragmentActivity activity) {
        // Shown only when the rate flag is set and exactly two games have been played; the
        // dialog's callback stores whether to ask again.
        if (isTimeToRate())
            RateDialog.maybeShow(activity, showAgain -> repository.setRateRepeat(showAgain));
    }

    private void maybeShareApp(FragmentActivity activity) {
        // Offered after exactly one game, and the flag is cleared right away so later resumes skip
        // it.
        if (isTimeToShare()) {
            ShareDialog.maybeShow(activity);
            repository.setShareRepeat(false);
        }
    }

    private void registerBillingReceiver() {
        // A failure here is only logged, so construction still completes.
        try {
            getApplication().registerReceiver(billingReceiver, new IntentFilter("purchase_status_updated"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterBillingReceiver() {
        try {
            getApplication().unregisterReceiver(billingReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isTimeToRate() {
        boolean isRateRepeat = repository.getRateRepeat();
        int gamesCount = repository.getPlayedGameCount();
        // With the flag set, counts of 0, 1 or 3 give false and only 2 gives true.
        return isRateRepeat && (gamesCount == 2);
    }

    private boolean isTimeToShare() {
        boolean isShareRepeat = repository.getShareRepeat();
        int gamesCount = repository.getPlayedGameCount();
        return isShareRepeat && (gamesCount == 1);
    }

    private void subscribeToLinkedGames() {
        // observeForever has no lifecycle owner, so the previous observer is removed here and the
        // last one in onCleared; a purchase broadcast swaps in a new one, which reads the files anew.
        if (liveGameFiles != null) liveGameFiles.removeObserver(gameFilesObserver);
        liveGameFiles = repository.getNewGamesDatabase().gameFileDao().getLiveGameFiles();
        // Each emission of files is merged on the io scheduler because getModifiedLinkedGames runs
        // Room queries synchronously, and the result is delivered on the main thread.
        liveGameFiles.observeForever(gameFilesObserver = gameFiles -> Single.just(gameFiles)
                        .map(this::getModifiedLinkedGames)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<List<LinkedGamesEntry>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onSuccess(List<LinkedGamesEntry> linkedGamesEntries) {
                                handleLinkedGames(linkedGamesEntries);
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                handleError(e);
                            }
                        }));
    }

    private void handleError(Throwable e) {
        String message = "Database ERROR: " + e.getLocalizedMessage();
        // Setting the package keeps the broadcast inside this app; it carries FragmentMain's
        // show-error action and the message under its key.
        Intent intent = new Intent(FragmentMain.ACTION_SHOW_ERROR).setPackage(getApplication().getPackageName());
        intent.putExtra(FragmentMain.KEY_MESSAGE, message);
        getApplication().sendBroadcast(intent);
    }

    private void handleLinkedGames(List<LinkedGamesEntry> linkedGamesList) {
        // Posts to the current thread's looper, which is the main one because of observeOn, so the
        // conversion runs after the current callback returns.
        new Handler(Looper.myLooper()).post(() -> {
            List<GamesListItem> items = new ArrayList<>();
            for (LinkedGamesEntry game : linkedGamesList) {
                items.add(convertGameToItem(game));
            }
            repository.updateLiveGamesList(items);
        });
    }

    private GamesListItem convertGameToItem(LinkedGamesEntry game) {
        // A linked game counts as downloaded once getModifiedLinkedGames has set a local path on
        // it.
        boolean isDownloaded = game.getPath() != null;
        // The lowercased CRC serves as the item key, and the last argument is always 0 here.
        return new GamesListItem(
                game.getHashCrc().toLowerCase(),
                game.getCoverUrl(),
                game.getRomLinkUrl(),
                isDownloaded,
                isFree(game.getRomLinkId(), isDownloaded),
                game.getName(),
                game.getDeveloper(),
                0);
    }

    /**
     * Returns true at the first of these: downloaded, subscribed, no link id, an empty FREE_GAMES
     * (everything is free), or an id listed in FREE_GAMES. For example, id 7, not downloaded and
     * unsubscribed gives true with FREE_GAMES {3,7} and false with {3}.
     */
    private boolean isFree(Integer romLinkId, boolean isDownloaded) {
        if (isDownloaded || BillingClientLifecycle.getInstance(getApplication()).isSubscribed()) {
            return true;
        }
        if (romLinkId == null) {
            return true;
        }
        if (PlatformConstants.FREE_GAMES.length == 0) {
            return true;
        }
        for (int freeGame : PlatformConstants.FREE_GAMES) {
            if (freeGame == romLinkId) {
                return true;
            }
        }
        return false;
    }

    private List<LinkedGamesEntry> getModifiedLinkedGames(List<GameFile> gameFiles) {
        // Starts from all catalogue entries; each downloaded file is either attached to one of
        // them or appended as its own entry.
        List<LinkedGamesEntry> linkedGames = repository.getNewGamesDatabase().romLinkDao().getLinkedGames();
        if (!gameFiles.isEmpty()) {
            List<GameFile> linkedFiles = new ArrayList<>();
            for (GameFile gameFile : gameFiles) {
                for (LinkedGamesEntry linkedGame : linkedGames) {
                    // Case-insensitive substring test: a file matches the first entry whose CRC
                    // text contains the file's CRC, so file "0A1B" matches entry "0a1b". The break
                    // stops one file from marking several entries.
                    if (linkedGame.getHashCrc().toLowerCase().contains(gameFile.getHashCRC().toLowerCase())) {
                        linkedGame.setPath(gameFile.getFilePath());
                        linkedGame.setFileName(gameFile.getName());
                        linkedFiles.add(gameFile);
                        break;
                    }
                }
            }
            // Files not matched to a linked game are added as separate entries
            gameFiles.removeAll(linkedFiles);
            for (GameFile gameFile : gameFiles) {
                // An unmatched file is looked up by CRC in the ROM info table. If it is known, the
                // indexed metadata is kept and the local name and path are added; otherwise an
                // entry is built from the file alone.
                LinkedGamesEntry myGame = repository.getNewGamesDatabase().romInfoDao().getIndexedGameFromCrc(gameFile.getHashCRC());
                if (myGame == null) {
                    myGame = LinkedGamesEntry.fromGameFile(gameFile);
                } else {
                    myGame.setFileName(gameFile.getName());
                    myGame.setPath(gameFile.getFilePath());
                }
                linkedGames.add(myGame);
            }
        }
        return linkedGames;
    }

    @Override
    protected void onCleared() {
        unregisterBillingReceiver();
        // Releases the last forever observer, which has no lifecycle owner to remove it.
        liveGameFiles.removeObserver(gameFilesObserver);
        super.onCleared();
    }

    public boolean isSubscribed() {
        return BillingClientLifecycle.getInstance(getApplication()).isSubscribed();
    }

    /**
     * Subscribers get the ad frame hidden; for everyone else it is shown and the business layer
     * fills it.
     */
    public void prepareAds(FrameLayout adFrame, Activity activity) {
        if (!isSubscribed()) {
            adFrame.setVisibility(View.VISIBLE);
            business.prepareAds(activity, adFrame);
        } else {
            adFrame.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume(@NonNull LifecycleOwner lifecycleOwner) {
        maybeReloadAds();
        // Only a fragment owner with an attached activity gets the listener and the dialogs; the
        // ad preload above runs for any owner.
        if (lifecycleOwner instanceof Fragment) {
            Fragment fragment = (Fragment) lifecycleOwner;
            if (fragment.getActivity() != null) {
                // Added on each resume and removed in onPause, so the listener exists only while
                // the screen is resumed.
                business.addAdPlaceListener(getApplication(), place -> handleAdPlace(place, fragment.requireActivity()));
                maybeRateApp(fragment.getActivity());
                checkIfReturnFromGame(fragment.getActivity());
                maybeShareApp(fragment.getActivity());
            }
        }
    }

    private void checkIfReturnFromGame(Activity activity) {
        // For example, with a baseline of 3 and a repository count of 4 after a game, the
        // after-play ad runs and the baseline becomes 4, so the next resume does not repeat it.
        if (repository.getPlayedGameCount() > playedGamesCount) {
            playedGamesCount = repository.getPlayedGameCount();
            business.executeAdForPlace(BusinessController.AdPlace.AFTER_PLAY_GAME, activity);
        }
    }

    @Override
    public void onPause(@NonNull LifecycleOwner lifecycleOwner) {
        business.removeAdPlaceListener(getApplication());
        // Resetting the baseline here means only games played while this screen is paused raise
        // the count at the next resume.
        playedGamesCount = repository.getPlayedGameCount();
    }

    private void maybeReloadAds() {
        // Uses the business layer's subscription check, not isSubscribed, which asks the billing
        // client.
        if (!business.isSubscribed()) {
            business.loadInterstitialAd(getApplication());
            business.loadVideoAd(getApplication());
        }
    }

    public void handleAdPlace(BusinessController.AdPlace place, Activity activity) {
        // Only the after-download place is acted on; other places are ignored here.
        if (place == BusinessController.AdPlace.AFTER_DOWNLOAD_GAME) {
            business.executeAdForPlace(place, activity);
        }
    }

    public void maybeStartGame(Activity activity, String hash) {
        // The game is launched from the callback handed over with the before-start ad place, so
        // the launch follows that ad step.
        business.executeAdForPlace(BusinessController.AdPlace.BEFORE_START_GAME, activity,
                () -> RetroGameActivity.loadGameFile(activity, hash));
    }

    public SearchView.OnQueryTextListener getOnQueryTextListener() {
        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling; filtering
                // happens on every text change instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke is forwarded to the repository, and returning true marks the
                // change as handled.
                repository.updateSearchQuery(newText);
                return true;
            }
        };
    }
}
