/*
 * A game starts with loadGameFile, which passes the hash as an intent extra. onCreate asks the
 * view model for the matching file and observes two LiveData values. When the file arrives, it is
 * loaded into the core view and the core is added as the keypad's input. The running flag follows
 * the lifecycle: onResume sets it, onPause clears it, and its observer resumes or pauses the core.
 */
package ua.com.brivemex.md2genemulator.gui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import java.io.IOException;

import ua.com.brivemex.md2genemulator.R;
import ua.com.brivemex.md2genemulator.gui.model.RetroGameActivityViewModel;
import ua.com.brivemex.md2genemulator.gui.view.VirtualKeypad;
import ua.com.brivemex.stubs.EmulatorCoreView;

/**
 * Game screen: runs the game file whose CRC is the hash extra in the emulator core, with the
 * on-screen pad on top. An unknown hash or a missing or unreadable file ends it with a toast.
 */
public class RetroGameActivity extends AppCompatActivity {
    private static final String EXTRA_HASH = "extra_game_hash";

    private RetroGameActivityViewModel viewModel;

    public static void loadGameFile(Activity activity, String hash) {
        activity.startActivity(new Intent(activity, RetroGameActivity.class).putExtra(EXTRA_HASH, hash));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retro_game);
        EmulatorCoreView core = findViewById(R.id.core_view);
        VirtualKeypad keypad = findViewById(R.id.virtual_keypad);

        // The view model survives configuration changes, so a recreated activity observes it again
        // and receives the latest file. loadRom then runs again, this time on the new core view.
        viewModel = new ViewModelProvider(this).get(RetroGameActivityViewModel.class);
        viewModel.getGameFile(getIntent().getStringExtra(EXTRA_HASH)).observe(this, file -> {
            try {
                // A null file is turned into an IOException so that it shares the same
                // toast-and-finish path as a failed load.
                if (file == null)
                    throw new IOException();
                core.loadRom(file);
                // The core is added as the keypad's input only after loadRom has succeeded.
                keypad.addInput(core);
            } catch (IOException e) {
                Toast.makeText(this, R.string.game_file_error, Toast.LENGTH_LONG).show();
                finish();
            }
        });
        // LiveData delivers changes only while the activity is started, so the flag set in
        // onResume and cleared in onPause reaches this observer.
        viewModel.getRunning().observe(this, running -> {
            if (running)
                core.resume();
            else
                core.pause();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewModel.setRunning(true);
    }

    @Override
    protected void onPause() {
        viewModel.setRunning(false);
        super.onPause();
    }
}
