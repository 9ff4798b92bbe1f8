/*
 * Shows one page of a five-page onboarding flow. Pages 0 to 3 fill in a text, a main image, four
 * corner images and a background, and page 4 switches to a paywall layout instead. The page index
 * comes from the constructor, is saved in onSaveInstanceState and is read back in onCreate, which
 * also injects the repository. onViewCreated then uses the index to pick the content. Creating the
 * view for page 0 writes a paywall counter to Prefs, and creating the view for page 3 confirms the
 * first start through the repository.
 */
package ua.com.brivemex.build;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import javax.inject.Inject;

import ua.com.brivemex.md2genemulator.MyApplication;
import ua.com.brivemex.md2genemulator.R;
import ua.com.brivemex.md2genemulator.data.repository.Repository;
import ua.com.brivemex.md2genemulator.gui.onboarding.fragments.FragmentOnboarding;
import ua.com.brivemex.md2genemulator.utils.java.Prefs;

public class FragmentOnboardPage extends Fragment {

    /**
     * Bundle key under which the page index survives the fragment being recreated.
     */
    private final String stateKey = "page_key";
    /**
     * 0 to 3 are onboarding pages and 4 is the paywall. It stays 0 when the no-argument
     * constructor is used and no saved state holds a value.
     */
    private int page;
    /**
     * Fetched when the fragment object is constructed, so it is ready before any view is made.
     */
    Prefs prefs = Prefs.getInstance();

    @Inject
    Repository repository;


    /**
     * Used when the system recreates the fragment. The page then comes only from saved state, or
     * stays 0.
     */
    public FragmentOnboardPage() {
        super(R.layout.fragment_onboarding_page);
    }

    public FragmentOnboardPage(int page) {
        super(R.layout.fragment_onboarding_page);
        this.page = page;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(stateKey, page);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must happen here, before onViewCreated runs. Page 3 calls repository there,
        // and repository is still null until this line runs.
        MyApplication.Companion.getModelComponent().inject(this);

        // Restores the index only when the key is present. Otherwise the value set by the
        // constructor is kept.
        if (savedInstanceState != null && savedInstanceState.containsKey(stateKey)) {
            page = savedInstanceState.getInt(stateKey);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        TextView text = view.findViewById(R.id.onboard_text);
        ImageView image = view.findViewById(R.id.onboard_image);

        ImageView bgLeftTop = view.findViewById(R.id.bg_left_top);
        ImageView bgRightTop = view.findViewById(R.id.bg_right_top);
        ImageView bgRightBottom = view.findViewById(R.id.bg_right_bottom);
        ImageView bgLeftBottom = view.findViewById(R.id.bg_left_bottom);
        ImageView paywallRightTop = view.findViewById(R.id.paywall_right_top);
        ImageView paywallLeftTop = view.findViewById(R.id.paywall_left_top);
        FrameLayout bgOnboarding = view.findViewById(R.id.bg_onboarding);
        ConstraintLayout bgPaywall = view.findViewById(R.id.bg_paywall);

        switch (page) {
            case 0:
                text.setText(R.string.new_onboarding_page_1);
                image.setImageResource(R.drawable.page1_image);
                bgLeftBottom.setImageResource(R.drawable.page1_left_bottom);
                bgLeftTop.setImageResource(R.drawable.page1_left_top);
                bgRightTop.setImageResource(R.drawable.page1_right_top);
                bgRightBottom.setImageResource(R.drawable.page1_right_bottom);
                // Writes 1 to "paywall_counter" every time this page's view is created, so
                // returning to page 0 sets the counter back to 1.
                prefs.saveInt(1, "paywall_counter");
                bgOnboarding.setBackgroundResource(R.drawable.page1_bg);
                break;
            case 1:
                text.setText(R.string.new_onboarding_page_2);
                image.setImageResource(R.drawable.page2_image);
                bgLeftBottom.setImageResource(R.drawable.page2_left_bottom);
                bgLeftTop.setImageResource(R.drawable.page2_left_top);
                bgRightTop.setImageResource(R.drawable.page2_right_top);
                bgRightBottom.setImageResource(R.drawable.page2_right_bottom);
                bgOnboarding.setBackgroundResource(R.drawable.page2_bg);
                break;
            case 2:
                text.setText(R.string.new_onboarding_page_3);
                image.setImageResource(R.drawable.page3_image);
                bgLeftBottom.setImageResource(R.drawable.page3_left_bottom);
                bgLeftTop.setImageResource(R.drawable.page3_left_top);
                bgRightTop.setImageResource(R.drawable.page3_right_top);
                bgRightBottom.setImageResource(R.drawable.page3_right_bottom);
                bgOnboarding.setBackgroundResource(R.drawable.page3_bg);
                break;
            case 3:
                text.setText(R.string.new_onboarding_page_4);
                image.setImageResource(R.drawable.page4_image);
                bgLeftBottom.setImageResource(R.drawable.page4_left_bottom);
                bgLeftTop.setImageResource(R.drawable.page4_left_top);
                bgRightTop.setImageResource(R.drawable.page4_right_top);
                bgRightBottom.setImageResource(R.drawable.page4_right_bottom);
                bgOnboarding.setBackgroundResource(R.drawable.page4_bg);
                // The first start is confirmed when the last onboarding page's view is created,
                // not on a button press. Recreating that view calls the repository again.
                confirmFinishOnboarding();
                break;
            // Only the paywall images are set here. The onboarding views keep their layout
            // defaults and are hidden below.
            case 4:
                bgPaywall.setBackgroundResource(R.drawable.paywall_background);
                paywallRightTop.setImageResource(R.drawable.right_top);
                paywallLeftTop.setImageResource(R.drawable.left_top);
                break;
        }

        // Indexes outside 0 to 4 match no case. For example, -1 shows the onboarding group with
        // nothing filled in, and 5 shows the paywall group without its images.
        if (page < 4) {
            view.findViewById(R.id.onboard_group).setVisibility(View.VISIBLE);
            view.findViewById(R.id.paywall_group).setVisibility(View.INVISIBLE);
            // Called only for onboarding pages, never for the paywall.
            FragmentOnboarding.showItems();
        } else {
            view.findViewById(R.id.onboard_group).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.paywall_group).setVisibility(View.VISIBLE);
        }
    }

    private void confirmFinishOnboarding() {
        repository.confirmFirstStart();
    }

}
