/*
 * Hosts a three-page pager (all games, downloaded games, billing) that is kept in step with a
 * bottom navigation bar, and shows or hides the search bar, ad banner and share button for each
 * page. While resumed, it listens for in-app broadcasts that ask it to start a game by hash, open
 * the premium screen, show an error toast or refresh ads after a purchase change. In onCreate it
 * gets an activity-scoped view model, asks for notification permission until an answer is
 * recorded, schedules a reminder alarm, and makes Back close the activity. The view fields are set
 * only in initUI, which runs from onViewCreated, so the page listener and broadcast handlers
 * depend on it having run first.
 */
package ua.com.brivemex.md2genemulator.gui.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import ua.com.brivemex.build.BuildHelper;
import ua.com.brivemex.md2genemulator.R;
import ua.com.brivemex.md2genemulator.gui.model.FragmentMainViewModel;
import ua.com.brivemex.md2genemulator.gui.paywall.fragments.FragmentBilling;
import ua.com.brivemex.md2genemulator.notifications.Constants;
import ua.com.brivemex.md2genemulator.notifications.Push;
import ua.com.brivemex.md2genemulator.notifications.alarm.AlarmItem;
import ua.com.brivemex.md2genemulator.utils.java.Prefs;

public class FragmentMain extends Fragment {

    /**
     * Intent extra that carries the game hash for ACTION_MAYBE_START_GAME; if it is missing, the
     * receiver shows an error toast instead of starting anything.
     */
    public static final String NAME_HASH = "name_file_hash";

    /**
     * Optional extra with the text for ACTION_SHOW_ERROR; without it showError falls back to
     * "ERROR!".
     */
    public static final String KEY_MESSAGE = "key_message";

    /**
     * Actions handled by eventsReceiver; it is registered only between onResume and onPause, so
     * broadcasts sent while the fragment is paused are not seen.
     */
    public static final String ACTION_MAYBE_START_GAME = "action_make_choice_and_start_game";
    public static final String ACTION_SHOW_ERROR = "action_show_error";

    public static final String ACTION_SHOW_PREMIUM = "action_show_premium_suggestion";
    /**
     * Taken from the activity's ViewModelProvider, so the same instance outlives this fragment's
     * view and is shared with anything that asks the activity for the same class.
     */
    private FragmentMainViewModel viewModel;
    Prefs prefs = Prefs.getInstance();

    public FragmentMain() {
        super(R.layout.fragment_main_tabbed);
    }

    /**
     * Updates the bottom bar when the user swipes; handleItem covers the other direction. Pages 0
     * and 1 show the search bar, the share button and, unless subscribed, the banner, while page 2
     * hides all three.
     */
    private final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Page events can arrive after the view is gone, and findViewById would then fail on
            // null.
            View v = getView();
            if (v == null)
                return;


            switch (position) {
                case 0:
                    bottomNavigationView.getMenu().findItem(R.id.navigation_demo).setChecked(true);
                    showSearchBar();
                    maybeShowBanner();
                    v.findViewById(R.id.fabShare).setVisibility(View.VISIBLE);

                    break;
                case 1:
                    bottomNavigationView.getMenu().findItem(R.id.navigation_downloaded).setChecked(true);
                    showSearchBar();
                    maybeShowBanner();
                    v.findViewById(R.id.fabShare).setVisibility(View.VISIBLE);

                    break;
                case 2:
                    bottomNavigationView.getMenu().findItem(R.id.navigation_premium).setChecked(true);
                    v.findViewById(R.id.fabShare).setVisibility(View.GONE);

                    hideSearchBar();
                    hideBanner();
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private ViewPager viewPager;
    private BottomNavigationView bottomNavigationView;

    private SearchView searchView;

    /**
     * The hosting activity is passed along; whether the game really starts is decided inside the
     * view model.
     */
    private void maybeStartGame(String hash) {
        viewModel.maybeStartGame(requireActivity(), hash);
    }

    /**
     * The navigation action is defined on fragmentMain, so it is followed only when that is the
     * current destination; from any other destination the navigate call would not find the action.
     */
    private void showPremium() {
        NavController navController = Navigation.findNavController(requireActivity(), R.id.main_host);
        if (navController.getCurrentDestination() != null && navController.getCurrentDestination().getId() == R.id.fragmentMain) {
            navController.navigate(R.id.action_fragmentMain_to_fragmentBilling2);
        }
    }

    private void showError(String msg) {
        Toast.makeText(requireActivity(),
                msg == null ? "ERROR!" : msg, Toast.LENGTH_LONG).show();
    }


    /**
     * Set in initUI and also handed to the view model as the container for ads.
     */
    private FrameLayout bannerFrame;

    private void hideSearchBar() {
        searchView.setVisibility(View.GONE);
    }

    private void hideBanner() {
        bannerFrame.setVisibility(View.GONE);
    }

    /**
     * Subscribers never get the banner; this only makes it visible and never hides it when the
     * user is subscribed.
     */
    private void maybeShowBanner() {
        if (viewModel.isSubscribed()) {
            return;
        }
        bannerFrame.setVisibility(View.VISIBLE);
    }

    private void showSearchBar() {
        searchView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(requireActivity()).get(FragmentMainViewModel.class);
        // Registering the view model as an observer lets it follow this fragment's lifecycle
        // events.
        getLifecycle().addObserver(viewModel);

        // A stored 1 means the permission request was already answered; the default 0 triggers the
        // request.
        if (prefs.getInt("notify_allow", 0) != 1) {
            Push.checkPermission(requestPermissionLauncherNotification, getContext());
        }
        // Without exact-alarm permission no reminder is scheduled.
        if (requireContext().checkCallingOrSelfPermission(Manifest.permission.SCHEDULE_EXACT_ALARM) == PackageManager.PERMISSION_GRANTED) {
            makeNotification();
        }

        // The callback is tied to this fragment as lifecycle owner, so Back finishes the whole
        // activity only while this screen is active, instead of popping the navigation stack.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                requireActivity().finish();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with the registration in onResume; the try/catch in the helper absorbs
        // unregistering a receiver that was never registered.
        unregisterEventReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();

        registerEventReceiver();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
    }

    // The request is recorded as answered either way, so it is not shown again
    public ActivityResultLauncher<String> requestPermissionLauncherNotification =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    isGranted -> {
                        if (isGranted) {
                            prefs.saveInt(1, "notify_allow");
                        } else {
                            prefs.saveInt(1, "notify_allow");
                        }

                    });


    /**
     * The existing alarm for this item is cancelled before a new one is set, with its time taken
     * from the moment of creation; for example, created at 09:00 the reminder targets 15:00.
     */
    private void makeNotification() {
        String message = requireContext().getResources().getString(R.string.notification_alert_text);
        String title = requireContext().getResources().getString(R.string.notification_alert_title);
        // Schedule the reminder six hours from now
        long systemTime = System.currentTimeMillis();
        long chosenTime = systemTime + Constants.HOUR * 6;
        AlarmItem alarmItem = new AlarmItem(chosenTime, message, title, R.drawable.splash_icon, getActivity());

        Push.cancelAlarm(alarmItem, getContext());
        Push.setAlarm(alarmItem, getContext());
    }

    /**
     * RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. "purchase_status_updated"
     * is a raw string with no constant here, so senders must match it exactly.
     */
    private void registerEventReceiver() {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(ACTION_MAYBE_START_GAME);
        intentFilter.addAction(ACTION_SHOW_PREMIUM);
        intentFilter.addAction(ACTION_SHOW_ERROR);
        intentFilter.addAction("purchase_status_updated");

        if (getContext() != null) {
            try {
                ContextCompat.registerReceiver(getContext(), eventsReceiver, intentFilter,
                        ContextCompat.RECEIVER_NOT_EXPORTED);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void unregisterEventReceiver() {
        if (getContext() != null) {
            try {
                getContext().unregisterReceiver(eventsReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dispatches on the intent action. The purchase branch rebuilds ads in the existing banner
     * frame so the banner reflects the new subscription state.
     */
    private final BroadcastReceiver eventsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_MAYBE_START_GAME)) {
                if (intent.hasExtra(NAME_HASH)) {
                    String name = intent.getStringExtra(NAME_HASH);
                    maybeStartGame(name);
                } else {
                    showError("Error! Not enough data to start the game");
                }

            } else if (intent.getAction().equals(ACTION_SHOW_PREMIUM)) {
                showPremium();
            } else if (intent.getAction().equals(ACTION_SHOW_ERROR)) {
                String msg = null;
                if (intent.hasExtra(KEY_MESSAGE)) {
                    msg = intent.getStringExtra(KEY_MESSAGE);
                }
                showError(msg);
            } else if ("purchase_status_updated".equals(intent.getAction())) {
                viewModel.prepareAds(bannerFrame, requireActivity());
            }
        }
    };


    /**
     * Order matters: bannerFrame must be found before prepareAds uses it, and the listener is
     * attached before the adapter so that page changes are reported from the start.
     */
    private void initUI(View v) {
        viewPager = v.findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(onPageChangeListener);
        viewPager.setAdapter(getPagerAdapter());

        bottomNavigationView = v.findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(this::handleItem);

        searchView = v.findViewById(R.id.search);
        bannerFrame = v.findViewById(R.id.ad_frame);
        viewModel.prepareAds(bannerFrame, requireActivity());

        // IOException is declared by share but not raised on this thread, because the real work
        // runs on a background thread.
        v.findViewById(R.id.fabShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    share(getMarketUrl(),requireActivity());
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        });





        searchView.setOnQueryTextListener(viewModel.getOnQueryTextListener());
    }

    /**
     * Works on a new thread. It first saves the bundled image to MediaStore to get a content URI
     * string. If any step fails, it downloads the image from BuildHelper.IMAGE_URL and saves that
     * instead. Errors in the fallback are only printed, so no chooser appears.
     */
    private void share(String marketUrl, FragmentActivity activity) throws IOException {
        new Thread(() -> {

            try {
                Drawable drawable = getResources().getDrawable(R.drawable.motivation_image);
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

                String uri = MediaStore.Images.Media.insertImage(requireContext().getContentResolver(), bitmap, "title", null);

                shareImg(uri);
            }catch (Exception e){
                // Fall back to a remote preview image if the bundled one can't be shared
                try (InputStream in = new URL(BuildHelper.IMAGE_URL).openConnection().getInputStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    String uri = MediaStore.Images.Media.insertImage(requireContext().getContentResolver(), bitmap, "title", null);

                    shareImg(uri);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }).start();

    }

    /**
     * Sends the share text and link together with the image stream, and opens the system chooser
     * with no title.
     */
    private void shareImg(String uri) {

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, BuildHelper.SHARE_TEXT + "\n" + BuildHelper.SHARE_URL);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
        shareIntent.setType("image/png");
        startActivity(Intent.createChooser(shareIntent, null));
    }

    /**
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach RESUMED, while the
     * others stay at STARTED. Positions 0–2 must match handleItem and onPageSelected; the default
     * branch cannot be reached while getCount returns 3.
     */
    private PagerAdapter getPagerAdapter() {
        return new FragmentPagerAdapter(
                getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                switch (position) {

                    case 0:
                        return new FragmentAllGames();
                    case 1:
                        return new FragmentDownloadedGames();
                    case 2:
                        return new FragmentBilling();
                    default:
                        return new Fragment();
                }

            }

            @Override
            public int getCount() {
                return 3;
            }
        };
    }

    /**
     * Passing false jumps to the page without animation, and the resulting onPageSelected sets the
     * same item checked again. Returning true marks the tapped item as selected even if its id
     * matches none of the three.
     */
    private boolean handleItem(@NonNull MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.navigation_demo) {
            viewPager.setCurrentItem(0, false);
        } else if (menuItem.getItemId() == R.id.navigation_downloaded) {
            viewPager.setCurrentItem(1, false);
        } else if (menuItem.getItemId() == R.id.navigation_premium) {
            viewPager.setCurrentItem(2, false);
        }
        return true;
    }

    /**
     * Store listing URL for this app's package id.
     */
    private String getMarketUrl() {
        return "https://play.google.com/store/apps/details?id=ua.com.brivemex.md2genemulator";
    }
}
