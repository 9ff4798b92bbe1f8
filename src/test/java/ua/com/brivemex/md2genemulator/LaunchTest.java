/*
 * Checks that MainActivity, after create() alone, puts the splash destination in its nav host and
 * shows FragmentSplash as the primary navigation fragment.
 */
package ua.com.brivemex.md2genemulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.navigation.fragment.NavHostFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ua.com.brivemex.md2genemulator.gui.activity.MainActivity;
import ua.com.brivemex.md2genemulator.gui.fragment.FragmentSplash;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsTheSplashInTheNavHost() {
        // Only create() runs, so the splash has to be in place before start or resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_host);
        assertEquals(R.id.fragmentSplash, host.getNavController().getCurrentDestination().getId());
        // Pending transactions are run first; otherwise the child fragment may not be attached yet
        // when the primary navigation fragment is read.
        host.getChildFragmentManager().executePendingTransactions();
        assertTrue(host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof FragmentSplash);
    }
}
