/*
 * Drives the main screen. On creation it subscribes to the games table, turns each row into a list
 * item with its cover link from the stored covers JSON, and pushes the list into the repository
 * only when it differs from the current one. Screen events travel through a single State LiveData,
 * fed by database errors, a premium broadcast received on the application context and the
 * empty-purchases billing callback. It also decides from repository flags when to show the
 * first-start and rating dialogs, and it forwards search text to the repository. onCleared undoes
 * the receiver registration and the database subscription made in the constructor.
 */
package ua.com.brivemex.md2genemulator.gui.model;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import ua.com.brivemex.md2genemulator.MyApplication;
import ua.com.brivemex.md2genemulator.R;
import ua.com.brivemex.md2genemulator.business.BusinessController;
import ua.com.brivemex.md2genemulator.business.impl.BusinessImpl;
import ua.com.brivemex.md2genemulator.business.reminder.Reminder;
import ua.com.brivemex.md2genemulator.data.database.entity.Game;
import ua.com.brivemex.md2genemulator.data.metadata.CoversListObject;
import ua.com.brivemex.md2genemulator.data.repository.Repository;
import ua.com.brivemex.md2genemulator.gui.activity.MainActivity2;
import ua.com.brivemex.md2genemulator.gui.dialogs.DialogClickListener;
import ua.com.brivemex.md2genemulator.gui.dialogs.RateDialog;

public class MainActivityViewModel extends AndroidViewModel {
    @Inject
    public Repository repository;
    private final BusinessController business;
    private final String TAG = "MainActivityViewModel";
    private final MutableLiveData<State> currentState;
    private Disposable gamesDisposable;
    /**
     * Registered on the Application context, so it outlives any activity and has to be removed in
     * onCleared; intents with other actions are ignored.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MainActivity2.ACTION_SHOW_PREMIUM.equals(intent.getAction())) {
                currentState.postValue(State.GO_PREMIUM);
            }
        }
    };

    public MainActivityViewModel(Application application) {
        super(application);
        business = BusinessImpl.getInstance();
        // Starts at NONE so observers get a defined value at once; inject must run before
        // subscribeToGames, which reads the injected repository.
        currentState = new MutableLiveData<>(State.NONE);
        MyApplication.Companion.getModelComponent().inject(this);
        subscribeToGames();
        registerReceiver();
    }

    public MutableLiveData<State> getState() {
        return currentState;
    }

    public boolean isSubscribed() {
        return business.isSubscribed();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(MainActivity2.ACTION_SHOW_PREMIUM);
        try {
            getApplication().registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterReceiver() {
        try {
            getApplication().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void subscribeToGames() {
        // The subscription's Disposable is kept and disposed in onCleared.
        gamesDisposable = repository.getGamesDatabase().gameDao().selectAllGames()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    Log.d(TAG, "Handle games: " + list.size());
                    handleGames(list);
                }, e -> {
                    Log.e(TAG, "Database query error! " + e.getLocalizedMessage());
                    // In RxJava an error ends the stream, so after this the games list stops
                    // updating for the life of this ViewModel.
                    currentState.postValue(State.ERROR(R.string.database_error));
                });
    }

    private void handleGames(List<Game> list) {
        // Handler() binds to the current thread's looper, which is the main one because of
        // observeOn, and defers the conversion to a later message.
        new Handler().post(() -> {
            List<GamesListItem> items = new ArrayList<>();
            // Read once per emission, so every game in this pass uses the same cover list.
            CoversListObject coversListObject = getSavedCoversListObject();
            for (Game game : list) {
                items.add(convertGameToItem(game,
                        coversListObject.findCoverByRomId(game.getRomId())));
            }
            // Compared as a whole after the loop, so a list that lost games or became empty
            // replaces the stale one too.
            if (!items.equals(repository.getLiveGamesList().getValue())) {
                repository.updateLiveGamesList(items);
            }
        });
    }

    private GamesListItem convertGameToItem(Game game, String coverUrl) {
        // The downloaded flag needs both a file URI and a non-empty file name; the cover URL comes
        // from the stored covers list matched by ROM id.
        return new GamesListItem(game.getId(), coverUrl,
                game.getRomUrl(),
                game.getFileUri() != null && !game.getFileName().equals(""),
                game.getTitle(), game.getDeveloper());
    }

    private CoversListObject getSavedCoversListObject() {
        // This fallback is returned when the stored JSON parses to null or when the stored object
        // has no links or version 0, so callers never get null.
        CoversListObject result = new CoversListObject(0,
                new ArrayList<>());
        CoversListObject listObject = new Gson().fromJson(
                repository.getCoversListJsonStringFromSPrefs(),
                CoversListObject.class
        );
        if (listObject != null) {
            if (listObject.getLinks() != null && listObject.getVersion() != 0) {
                result.setVersion(listObject.getVersion());
                result.setLinks(listObject.getLinks());
            }
        }
        return result;
    }

    public void prepareAds(Activity activity, FrameLayout containerBanner) {
        business.prepareAds(activity, containerBanner);
    }

    public void initBilling(Activity activity) {
        business.initBilling(activity);
        // Each call adds another anonymous listener that reacts only to empty purchases. It uses
        // setValue, so that callback has to arrive on the main thread.
        business.addBillingStateListener(new BusinessController.BillingStateListener() {
            @Override
            public void onEmptyPurchases() {
                currentState.setValue(new State(State.Action.SHOW_SUBSCRIBE_INFO));
            }
        });
    }

    public boolean needFirstStartDialog() {
        // Subscribers never see the first-start dialog; other users see it until either button
        // confirms the first start.
        return !isSubscribed() && isFirstStart();
    }

    public DialogClickListener getFirstStartDialogListener() {
        return new DialogClickListener() {
            @Override
            public void onClickPositive(FragmentActivity activity) {
                business.showSubscribeFlow("ua.com.brivemex.emulator_month", activity);
                // Both buttons clear the first-start flag, so the dialog appears once whether or
                // not the purchase flow is completed.
                confirmFirstStart();
            }

            @Override
            public void onClickNegative() {
                confirmFirstStart();
            }
        };
    }

    private boolean isFirstStart() {
        return repository.getIsFirstStartFlag();
    }

    private void confirmFirstStart() {
        repository.confirmFirstStart();
    }

    public SearchView.OnQueryTextListener getOnQueryTextListener() {
        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView, while every text
                // change is pushed to the repository and marked handled.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                repository.updateSearchQuery(newText);
                return true;
            }
        };
    }

    public void maybeRateApp(FragmentActivity activity) {
        if (isTimeToRate()) {
            RateDialog.maybeShow(activity, repeat -> repository.setRateRepeat(repeat));
        }
    }

    private boolean isTimeToRate() {
        boolean result = false;
        boolean repeat = repository.getRateRepeat();
        int count = repository.getPlayedGameCount();
        // Only an exact count of four opens the rating dialog. For example, with the repeat flag
        // set, counts 3 and 5 both give false; the dialog's callback stores whether to ask again.
        if (repeat && count == 4) {
            result = true;
        }
        return result;
    }

    public void checkReminder(Activity activity) {
        Reminder.checkPoint(activity);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // The receiver and the games subscription were both set up in the constructor, so they are
        // released here to avoid leaking this ViewModel.
        unregisterReceiver();
        gamesDisposable.dispose();
    }

    public final static class State {
        /**
         * These are shared instances for actions without a payload. TOAST and ERROR are built per
         * call with a string resource id, and messageRes stays 0 otherwise.
         */
        public static State NONE = new State(Action.NONE);
        public static State GO_PREMIUM = new State(Action.GO_PREMIUM);
        private final Action action;
        private final int messageRes;

        public static State TOAST(int messageRes) {
            return new State(Action.TOAST, messageRes);
        }

        public static State ERROR(int messageRes) {
            return new State(Action.ERROR, messageRes);
        }

        private State(Action action, int messageRes) {
            this.action = action;
            this.messageRes = messageRes;
        }

        private State(Action action) {
            this.action = action;
            this.messageRes = 0;
        }

        public Action getAction() {
            return action;
        }

        public int getMessageRes() {
            return messageRes;
        }

        public enum Action {
            NONE, ERROR, LOADING, TOAST, GO_PREMIUM, SHOW_SUBSCRIBE_INFO
        }
    }
}
