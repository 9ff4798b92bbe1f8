/*
 * Sets up two GoogleOfferViewV2 offers: month starts enabled and premium starts disabled, and each
 * toggles only itself on tap. Subscribe is wired to the view model, and the page then follows the
 * view model's state. FREE shows the offers, SUBSCRIBED replaces them with the subscription title
 * and expiry, and BILLING_ERROR shows a toast.
 */
package ua.com.brivemex.md2genemulator.gui.paywall.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import javax.inject.Inject;

import ua.com.brivemex.build.BuildHelper;
import ua.com.brivemex.md2genemulator.R;
import ua.com.brivemex.md2genemulator.gui.model.FragmentPremiumViewModel;
import ua.com.brivemex.md2genemulator.gui.view.GoogleOfferViewV2;

/**
 * The premium page: offers and subscribe for free users, the subscription info for subscribers.
 */
public class FragmentBilling extends Fragment {

    /**
     * Passing the layout id lets Fragment inflate the view itself.
     */
    @Inject
    public FragmentBilling() {
        super(R.layout.fragment_billing);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to this fragment, so a new view of the same fragment instance gets the same view
        // model and its last state.
        FragmentPremiumViewModel viewModel = new ViewModelProvider(this).get(FragmentPremiumViewModel.class);

        GoogleOfferViewV2 month = view.findViewById(R.id.offer_month);
        month.setIds(BuildHelper.MONTH_SUBS, "");
        month.setBaseTexts(getString(R.string.offer_month_title), getString(R.string.offer_month_price), null);
        month.setEnabled(true);
        month.setOnClickListener(v -> month.switchEnable());

        GoogleOfferViewV2 premium = view.findViewById(R.id.offer_premium);
        premium.setIds(BuildHelper.PREMIUM_SUBS, "");
        premium.setBaseTexts(getString(R.string.offer_premium_title), getString(R.string.offer_premium_price), null);
        premium.setEnabled(false);
        premium.setOnClickListener(v -> premium.switchEnable());

        // The view model gets the hosting activity, and the outcome arrives later through
        // getLiveState.
        view.findViewById(R.id.btn_subscribe).setOnClickListener(v -> viewModel.onSubscribe(requireActivity()));

        View offers = view.findViewById(R.id.ll_offers);
        TextView info = view.findViewById(R.id.tv_subscription_info);
        // A new view (back on the tab) gets the last state again: an error already shown is skipped.
        boolean[] shown = {viewModel.getLiveState().getValue() == FragmentPremiumViewModel.State.BILLING_ERROR};
        // LiveData hands its current value to each new observer at once, which is why the flag
        // above exists; the one-element array lets this lambda change it.
        viewModel.getLiveState().observe(getViewLifecycleOwner(), state -> {
            switch (state) {
                case FREE:
                    offers.setVisibility(View.VISIBLE);
                    info.setVisibility(View.GONE);
                    break;
                case SUBSCRIBED:
                    // Title and date are read from the view model at the moment SUBSCRIBED
                    // arrives.
                    info.setText(getString(R.string.subscription_info,
                            viewModel.getCorrectedTitleForSubscriptionInfo(),
                            viewModel.getExpirationDateForSubscriptionInfo()));
                    info.setVisibility(View.VISIBLE);
                    offers.setVisibility(View.GONE);
                    break;
                case BILLING_ERROR:
                    if (!shown[0])
                        Toast.makeText(requireContext(), viewModel.getBillingError(), Toast.LENGTH_LONG).show();
                    // Cleared after the first BILLING_ERROR delivery, so every later error toasts.
                    // Example: an error is shown, the user leaves and returns, shown starts true
                    // and the replay is skipped, and a new failed subscribe then toasts.
                    shown[0] = false;
                    break;
            }
        });
    }
}
