/*
 * Backs the premium screen. On creation it reads the subscription status from the shared business
 * controller, then follows billing callbacks and exposes the result as one of three states through
 * LiveData. Every state change goes through postValue, so observers receive it on the main thread
 * after the call returns. The subscription title and expiry date come from stored preferences, and
 * the title loses its bracketed part before display.
 */
package ua.com.brivemex.md2genemulator.gui.model;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import javax.inject.Inject;

import ua.com.brivemex.md2genemulator.MyApplication;
import ua.com.brivemex.md2genemulator.business.BusinessController;
import ua.com.brivemex.md2genemulator.business.impl.BusinessImpl;
import ua.com.brivemex.md2genemulator.data.repository.Repository;
import ua.com.brivemex.md2genemulator.utils.java.DateTimeUtils;
import ua.com.brivemex.md2genemulator.utils.java.Prefs;

public class FragmentPremiumViewModel extends ViewModel implements BusinessController.BillingStateListener {
    private final BusinessController business;
    @Inject
    Repository repository;
    /**
     * Kept beside BILLING_ERROR because the State enum carries no payload; an observer reads it
     * through getBillingError when that state arrives.
     */
    private int billingErrorRes;
    MutableLiveData<State> liveState = new MutableLiveData<>();

    public FragmentPremiumViewModel() {
        business = BusinessImpl.getInstance();
        MyApplication.Companion.getModelComponent().inject(this);
        business.addBillingStateListener(this);
        checkLastState();
    }

    private void checkLastState() {
        State state = State.FREE;
        if (business.isSubscribed()) {
            state = State.SUBSCRIBED;
        }
        liveState.postValue(state);
    }

    public LiveData<State> getLiveState() {
        return liveState;
    }

    public void onSubscribe(FragmentActivity activity) {
        // Starts the purchase for the monthly product id; the outcome arrives later through the
        // listener callbacks below, which update liveState.
        business.showSubscribeFlow("ua.com.brivemex.emulator_month", activity);
    }

    public String getCorrectedTitleForSubscriptionInfo() {
        String title = Prefs.getInstance().getSubscribeTitle();
        return getCorrectedTitle(title);
    }

    public String getExpirationDateForSubscriptionInfo() {
        long millis = Prefs.getInstance().getExpirationDateMillis();
        return DateTimeUtils.getFormattedDate(millis);
    }

    // Removes the part between the first '(' and the last ')' from the title
    private String getCorrectedTitle(String title) {
        int firstIndex = title.indexOf('(');
        int lastIndex = title.lastIndexOf(')');
        // The title is left unchanged when there is no '(' or no ')' after it. For example, in
        // 'Monthly (Emulator)' the brackets sit at indexes 8 and 17, so the cut leaves 'Monthly '
        // with its trailing space.
        if (firstIndex < 0 || firstIndex >= lastIndex || !(lastIndex > firstIndex && lastIndex < title.length())) {
            return title;
        }
        title = title.replace(title.substring(firstIndex, lastIndex + 1), "");
        return title;
    }

    @Override
    public void onPurchaseConfirmed() {
        liveState.postValue(State.SUBSCRIBED);
    }

    @Override
    public void onEmptyPurchases() {
        liveState.postValue(State.FREE);
    }

    @Override
    public void onBillingError(int resId) {
        // Stored before posting, so an observer that reacts to BILLING_ERROR reads the matching
        // resource id.
        billingErrorRes = resId;
        liveState.postValue(State.BILLING_ERROR);
    }

    public int getBillingError() {
        return billingErrorRes;
    }

    public enum State {
        SUBSCRIBED, FREE, BILLING_ERROR
    }
}
