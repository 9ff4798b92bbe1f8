package ua.com.brivemex.md2genemulator.gui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ua.com.brivemex.md2genemulator.R;

/**
 * Launcher: holds the navigation host (main_host) that runs splash, onboarding, main and billing.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate only sets the content view; screen logic lives in what the layout hosts.
        setContentView(R.layout.activity_main);
    }
}
