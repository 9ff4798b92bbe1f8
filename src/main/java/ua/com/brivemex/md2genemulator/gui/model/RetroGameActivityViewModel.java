/*
 * View model of the game screen. It looks up a game file by hash in the new games database on an
 * IO thread and publishes it, counting a play only on success. It also holds a running flag that
 * starts true and changes through setRunning. An ACTION_DIALOG_DISMISSED broadcast forces the flag
 * back to true; its receiver is registered with the application in the constructor and
 * unregistered in onCleared.
 */
package ua.com.brivemex.md2genemulator.gui.model;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.io.FileNotFoundException;

import javax.inject.Inject;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import ua.com.brivemex.md2genemulator.MyApplication;
import ua.com.brivemex.md2genemulator.data.database.entity.GameFile;
import ua.com.brivemex.md2genemulator.data.repository.Repository;

/**
 * Finds the game file of the game screen by its CRC, counts the play once, and keeps the core's
 * running state, which a dismissed paywall dialog sets back to running.
 */
public class RetroGameActivityViewModel extends AndroidViewModel {
    /**
     * Action that sets running back to true. The receiver is registered as not exported, so only
     * broadcasts from within the app reach it.
     */
    public static final String ACTION_DIALOG_DISMISSED = "action_dialog_dismissed";

    @Inject
    public Repository repository;

    /**
     * Starts true, so the screen runs until something pauses it.
     */
    private final MutableLiveData<Boolean> running = new MutableLiveData<>(true);
    /**
     * Created by the first getGameFile call and reused after that.
     */
    private MutableLiveData<File> gameFile;
    private Disposable disposable;

    private final BroadcastReceiver dismissReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            running.setValue(true);
        }
    };

    public RetroGameActivityViewModel(@NonNull Application application) {
        super(application);
        // Injection runs before the receiver is registered and before any getGameFile call needs
        // repository.
        MyApplication.Companion.getModelComponent().inject(this);
        // Registered on the application context, so the receiver lives as long as the view model
        // does and has to be unregistered in onCleared.
        ContextCompat.registerReceiver(application, dismissReceiver,
                new IntentFilter(ACTION_DIALOG_DISMISSED), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public LiveData<Boolean> getRunning() {
        return running;
    }

    public void setRunning(boolean value) {
        running.setValue(value);
    }

    /**
     * Looks the file up once off the main thread; the value is the file, or null when the hash is
     * unknown or the file is gone.
     */
    public LiveData<File> getGameFile(String hash) {
        // Only the first call starts a lookup; later calls return the same LiveData whatever hash
        // they pass. A recreated screen therefore does not count the play twice.
        if (gameFile == null) {
            gameFile = new MutableLiveData<>();
            disposable = Single.fromCallable(() -> {
                        GameFile row = repository.getNewGamesDatabase().gameFileDao().getGameFileByHash(hash);
                        // A missing row and a path that is not a regular file both end in the
                        // error handler, which publishes null.
                        if (row == null)
                            throw new FileNotFoundException(hash);
                        File file = new File(row.getFilePath());
                        if (!file.isFile())
                            throw new FileNotFoundException(file.getPath());
                        return file;
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(file -> {
                        // Counted on the main thread and only after a successful lookup, so a
                        // failed lookup is never counted as a play.
                        repository.incrementPlayedGameCount();
                        gameFile.setValue(file);
                    }, e -> gameFile.setValue(null));
        }
        return gameFile;
    }

    @Override
    protected void onCleared() {
        // Null when getGameFile was never called. Disposing stops a lookup still in flight from
        // touching this cleared model.
        if (disposable != null)
            disposable.dispose();
        getApplication().unregisterReceiver(dismissReceiver);
    }
}
