package ua.com.brivemex.stubs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.CRC32;

import ua.com.brivemex.md2genemulator.game.input.GameInput;

/**
 * Stand-in for the native emulator core (not served here): a plain TextView that reads the ROM
 * file, shows which game runs (file name, size, CRC32), whether it runs or is paused, and which
 * key codes the pad holds down.
 */
public class EmulatorCoreView extends TextView implements GameInput {
    private final Set<Integer> keysDown = new TreeSet<>();
    private String rom;
    private boolean running;

    public EmulatorCoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadRom(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        }
        CRC32 crc = new CRC32();
        crc.update(bytes);
        rom = file.getName() + " (" + bytes.length + " bytes, CRC " + String.format("%08X", crc.getValue()) + ")";
        keysDown.clear();
        running = true;
        redraw();
    }

    public void pause() {
        running = false;
        redraw();
    }

    public void resume() {
        running = rom != null;
        redraw();
    }

    @Override
    public void onKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN)
            keysDown.add(event.getKeyCode());
        else if (event.getAction() == KeyEvent.ACTION_UP)
            keysDown.remove(event.getKeyCode());
        redraw();
    }

    private void redraw() {
        StringBuilder keys = new StringBuilder();
        for (int code : keysDown)
            keys.append(' ').append(code);
        setText("Game: " + (rom == null ? "none" : rom) + "\n" + (running ? "running" : "paused") + "\nkeys down:" + keys);
    }
}
