/*
 * Splash screen that waits for its activity-scoped view model to report a result: COMPLETE moves
 * to onboarding or to the main screen depending on needOnboarding, and ERROR shows a toast. On
 * each onStart it tries to show an app-open ad, but only for users who no longer need onboarding.
 */
package ua.com.brivemex.md2genemulator.gui.fragment;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import ua.com.brivemex.md2genemulator.R;
import ua.com.brivemex.md2genemulator.gui.model.FragmentSplashViewModel;

public class FragmentSplash extends Fragment {
    private FragmentSplashViewModel viewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(requireActivity()).get(FragmentSplashViewModel.class);
        // The observer uses this fragment as lifecycle owner, so it receives updates only while
        // the fragment is started; states other than ERROR and COMPLETE are ignored.
        viewModel.getLiveState().observe(this, state -> {
            switch (state){
                case ERROR:
                    onError();
                    break;
                case COMPLETE:
                    onComplete();
                    break;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every onStart, so returning to the splash screen can try the ad again.
        if (!viewModel.needOnboarding()) {
            viewModel.tryToShowAppOpenAd(getActivity());
        }

    }

    private void onComplete() {

        // A late COMPLETE can arrive after the fragment has been detached, and requireActivity
        // would then throw.
        if(getActivity() == null){
            return;
        }
        // The same needOnboarding check used in onStart picks the destination, so the ad and
        // onboarding never both run for one user.
        if (viewModel.needOnboarding()) {
            Navigation.findNavController(requireActivity(), R.id.main_host)
                    .navigate(R.id.action_fragmentSplash_to_fragmentOnboarding2);
        } else {
            Navigation.findNavController(requireActivity(), R.id.main_host)
                    .navigate(R.id.action_fragmentSplash_to_fragmentMain);
        }

    }

    private void onError() {
        // The view model's message is appended straight after the error string with no separator;
        // the catch covers a toast attempt after the context is gone.
        try {
            Toast.makeText(requireActivity(),
                    viewModel.getMsg() != null ? getString(R.string.error) +
                            viewModel.getMsg() : getString(R.string.error), Toast.LENGTH_LONG)
                    .show();
        } catch (Exception e) {
            //Context destroyed
            e.printStackTrace();
        }
    }
}
