/*
 * Drives the splash screen. Construction injects the dependencies and starts a two-step chain:
 * first the game data is updated, then local storage is checked, each step reporting through a
 * completion callback. The outcome is posted to a LiveData as COMPLETE or ERROR, and the error
 * text is kept in msg for the observer to read. needOnboarding uses a stored counter, the
 * first-start flag and the billing state to decide whether onboarding should follow.
 */
package ua.com.brivemex.md2genemulator.gui.model;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import javax.inject.Inject;

import ua.com.brivemex.md2genemulator.MyApplication;
import ua.com.brivemex.md2genemulator.business.billing.BillingClientLifecycle;
import ua.com.brivemex.md2genemulator.business.impl.BusinessImpl;
import ua.com.brivemex.md2genemulator.data.GamesDataManager.OnCompleteListener;
import ua.com.brivemex.md2genemulator.data.GamesDataManager;
import ua.com.brivemex.md2genemulator.data.repository.Repository;
import ua.com.brivemex.md2genemulator.utils.java.Prefs;

public class FragmentSplashViewModel extends AndroidViewModel {

    @Inject
    public GamesDataManager gamesDataManager;
    @Inject
    public Repository repository;

    private MutableLiveData<State> liveState;
    private String msg;
    Prefs prefs = Prefs.getInstance();

    public enum State {
        ERROR, COMPLETE
    }

    public FragmentSplashViewModel(@NonNull Application application) {
        super(application);
        // Created before fillDB so the callbacks always have a LiveData to post to.
        liveState = new MutableLiveData<>();
        MyApplication.Companion.getModelComponent().inject(this);
        fillDB();
    }

    public LiveData<State> getLiveState() {
        return liveState;
    }

    public String getMsg() {
        return msg;
    }

    private void fillDB() {
        gamesDataManager.maybeUpdateGameData(new OnCompleteListener() {
            @Override
            public void onComplete() {
                // Storage is checked only after the data update succeeds; an update error ends the
                // chain at ERROR.
                checkStorage();
            }

            @Override
            public void onError(Throwable t) {
                // postValue can be called from any thread the callback arrives on.
                liveState.postValue(error(t.getLocalizedMessage()));
            }
        });
    }

    private State error(String msg) {
        // msg is set before the ERROR value is posted, so an observer that reads getMsg on ERROR
        // sees the text of that failure.
        this.msg = msg;
        return State.ERROR;
    }

    private void checkStorage() {

        gamesDataManager.checkLocalStorage(getApplication(), new OnCompleteListener() {
            @Override
            public void onComplete() {
                liveState.postValue(State.COMPLETE);
            }

            @Override
            public void onError(Throwable t) {
                liveState.postValue(error(t.getLocalizedMessage()));
            }
        });


    }

    public void tryToShowAppOpenAd(Activity activity) {
        BusinessImpl.getInstance().isSubscribed();
    }

    public boolean needOnboarding() {
        // A paywall_counter of exactly 1 skips onboarding. Otherwise onboarding is needed only on
        // a first start without a subscription; for example, counter 0, first start and
        // unsubscribed gives true.
        if(prefs.getInt("paywall_counter", 0) == 1) return false;
        boolean isFirstStart = repository.getIsFirstStartFlag();
        return !BillingClientLifecycle.getInstance(getApplication()).isSubscribed() && isFirstStart;
    }
}
