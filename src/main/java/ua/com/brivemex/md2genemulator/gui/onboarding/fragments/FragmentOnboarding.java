/*
 * Hosts a ViewPager of PAGES pages with one Next button. Next moves forward one page at a time
 * and, on the last page, navigates to the main screen. The button is reached through the static
 * current reference, so pages can make it visible with showItems. current is set in onViewCreated
 * and cleared in onDestroyView only while it still points to this instance.
 */
package ua.com.brivemex.md2genemulator.gui.onboarding.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewpager.widget.ViewPager;

import ua.com.brivemex.build.FragmentOnboardPage;
import ua.com.brivemex.md2genemulator.R;

/**
 * Onboarding pages 0 to 3 and the paywall page 4; Next leads on, and from the last page to the main
 * screen.
 */
public class FragmentOnboarding extends Fragment {
    /**
     * Shared by getCount and the Next check, so the last index is PAGES - 1, which is 4.
     */
    private static final int PAGES = 5;
    /**
     * Static so pages can reach the button without a reference to this fragment; it points to a
     * fragment only while that fragment's view exists.
     */
    private static FragmentOnboarding current;
    private View nextButton;

    public FragmentOnboarding() {
        super(R.layout.fragment_onboarding);
    }

    /**
     * Called by each onboarding page once its view is built.
     */
    public static void showItems() {
        // Does nothing when no onboarding view exists or the button has already been released.
        if (current != null && current.nextButton != null) {
            current.nextButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        current = this;
        ViewPager pager = view.findViewById(R.id.onboarding_pager);
        nextButton = view.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(v -> {
            // Example: on page 3, 3 < 4, so Next moves to page 4; on page 4 the same click
            // navigates instead.
            if (pager.getCurrentItem() < PAGES - 1) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            } else {
                NavHostFragment.findNavController(this).navigate(R.id.action_fragmentOnboarding2_to_fragmentMain);
            }
        });
        // The child fragment manager ties the pages to this fragment, and
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page. getItem builds a
        // new page on each call.
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return new FragmentOnboardPage(position);
            }

            @Override
            public int getCount() {
                return PAGES;
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The check keeps a newer instance's reference when an older view is destroyed after the
        // newer one was created.
        if (current == this) {
            current = null;
        }
        // Releases the destroyed view's button so it is not held.
        nextButton = null;
        super.onDestroyView();
    }
}
