/*
 * Turns touches on an inflated on-screen keypad into Android KeyEvent presses and releases, sent
 * to a GameInput chosen with addInput. Each constructor inflates the layout and then wires
 * listeners. Touches on face and system buttons go through onTouch to handleButtonEvent, which
 * sends one or two key codes for each button. Touches on the direction pad go through
 * handlePadEvent, which turns the touch angle into one of eight directions with getState and
 * applies it through setNewState. The exit button opens a confirm dialog that calls the host
 * activity's back handling.
 */
package ua.com.brivemex.md2genemulator.gui.view

import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout

import kotlin.math.atan2

import ua.com.brivemex.md2genemulator.R
import ua.com.brivemex.md2genemulator.game.input.GameInput
import ua.com.brivemex.md2genemulator.gui.activity.RetroGameActivity

class VirtualKeypad : ConstraintLayout, View.OnTouchListener, View.OnClickListener {

    /**
     * Stays null until addInput is called, so every safe call on it sends nothing until then.
     */
    private var gameInput: GameInput? = null

    /**
     * The eight directions of the pad, plus NONE when the pad is released.
     */
    enum class PadState {
        NONE, UP, UP_RIGHT, RIGHT, DOWN_RIGHT, DOWN, DOWN_LEFT, LEFT, UP_LEFT
    }

    constructor(context: Context) : super(context) {
        // The layout must be inflated into this view before initButtons, because initButtons looks
        // up the child buttons by id.
        LayoutInflater.from(context).inflate(R.layout.view_virtual_keypad, this, true)
        initButtons()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_virtual_keypad, this, true)
        initButtons()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.view_virtual_keypad, this, true)
        initButtons()
    }

    /**
     * Replaces any input set before; the keypad sends to one receiver at a time.
     */
    fun addInput(input: GameInput) {
        this.gameInput = input
    }

    private fun initButtons() {
        findViewById<Button>(R.id.btn_start).setOnTouchListener(this)

        findViewById<Button>(R.id.btn_mode).setOnTouchListener(this)

        findViewById<Button>(R.id.btn_gpad).setOnTouchListener(this)

        findViewById<Button>(R.id.btn_A).setOnTouchListener(this)
        findViewById<Button>(R.id.btn_B).setOnTouchListener(this)
        findViewById<Button>(R.id.btn_C).setOnTouchListener(this)
        findViewById<Button>(R.id.btn_X).setOnTouchListener(this)
        findViewById<Button>(R.id.btn_Y).setOnTouchListener(this)
        findViewById<Button>(R.id.btn_Z).setOnTouchListener(this)

        findViewById<ImageButton>(R.id.btn_exit).setOnClickListener(this)
    }

    /**
     * Every touch action on a button is passed on, and false is returned for all of them. X and Z
     * send the same motion to two key codes at once, so one touch presses or releases both keys.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (v?.id) {
            R.id.btn_A -> handleButtonEvent(event, KeyEvent.KEYCODE_Y)
            R.id.btn_B -> handleButtonEvent(event, KeyEvent.KEYCODE_B)
            R.id.btn_C -> handleButtonEvent(event, KeyEvent.KEYCODE_BUTTON_A)
            R.id.btn_X -> {
                handleButtonEvent(event, KeyEvent.KEYCODE_Y)
                handleButtonEvent(event, KeyEvent.KEYCODE_B)
            }
            R.id.btn_Y -> {
                // Y has no key binding
            }
            R.id.btn_Z -> {
                handleButtonEvent(event, KeyEvent.KEYCODE_BUTTON_A)
                handleButtonEvent(event, KeyEvent.KEYCODE_BUTTON_B)
            }
            R.id.btn_start -> handleButtonEvent(event, KeyEvent.KEYCODE_BUTTON_START)
            R.id.btn_mode -> {
                handleButtonEvent(event, KeyEvent.KEYCODE_BUTTON_SELECT)
                handleButtonEvent(event, KeyEvent.KEYCODE_BUTTON_MODE)
            }
            R.id.btn_gpad -> {
                handlePadEvent(v, event)
            }
        }
        return false
    }

    /**
     * gPadState holds the latest direction worked out from a touch, and previousPadState holds the
     * last one applied through setNewState. Comparing the two keeps moves inside one sector from
     * sending the key events again.
     */
    private var gPadState = PadState.NONE
    private var previousPadState = PadState.NONE

    /**
     * Up, outside and cancel always reset the pad to NONE. Down and move pass the touch to
     * getState and apply the result only when it differs from the last state applied.
     */
    private fun handlePadEvent(v: View?, event: MotionEvent?) {
        when (event?.action) {
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_OUTSIDE,
            MotionEvent.ACTION_CANCEL -> {
                setNewState(PadState.NONE)
            }
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_MOVE -> {
                gPadState = getState(v, event!!)
                if (gPadState != previousPadState) {
                    setNewState(gPadState)
                }
            }
        }
    }

    /**
     * All four directions are released first and the new ones pressed after. Moving from UP_RIGHT
     * to RIGHT therefore sends UP, and the next press of RIGHT sends RIGHT down again. No key from
     * the old direction stays held. NONE releases everything, shows no highlight and sends no
     * press.
     */
    private fun setNewState(padState: PadState) {
        val gamepadStateView = findViewById<ImageView>(R.id.selected_gamepad_cross_btn)

        // Stays 0 for NONE, and 0 skips the highlight below.
        var btnDrawableId = 0

        gamepadStateView.setBackgroundResource(0)
        gameInput?.onKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN))
        gameInput?.onKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT))
        gameInput?.onKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT))
        gameInput?.onKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP))

        when (padState) {
            PadState.UP -> {
                btnDrawableId = R.drawable.gamepad_btn_up
                gameInput?.onKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP))
            }
            PadState.UP_RIGHT -> {
                btnDrawableId = R.drawable.gamepad_btn_up_right
                gameInput?.onKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
                gameInput?.onKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP))
            }
            PadState.RIGHT -> {
                btnDrawableId = R.drawable.gamepad_btn_right
                gameInput?.onKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
            }
            PadState.DOWN_RIGHT -> {
                btnDrawableId = R.drawable.gamepad_btn_down_right
                gameInput?.onKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
                gameInput?.onKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN))
            }
            PadState.DOWN -> {
                btnDrawableId = R.drawable.gamepad_btn_down
                gameInput?.onKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN))

            }
            PadState.DOWN_LEFT -> {
                btnDrawableId = R.drawable.gamepad_btn_down_left
                gameInput?.onKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN))
                gameInput?.onKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))
            }
            PadState.LEFT -> {
                btnDrawableId = R.drawable.gamepad_btn_left
                gameInput?.onKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))
            }
            PadState.UP_LEFT -> {
                btnDrawableId = R.drawable.gamepad_btn_up_left
                gameInput?.onKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))
                gameInput?.onKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP))
            }
            else -> {

            }
        }

        // The highlight image is set only on API levels above M. On those levels a failure is
        // caught and logged, and the key events above are still sent.
        if (btnDrawableId != 0 && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            try {
                gamepadStateView.setBackgroundResource(btnDrawableId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Recorded after the keys are sent, so the next touch compares against the state that is
        // really applied.
        previousPadState = padState
        Log.d("VirtualKeypad", "State: $padState")
    }

    /**
     * Measures the touch from the pad's center and splits the circle into eight sectors of about
     * 45 degrees each. dy is negated because screen y grows downward. For example, dx=10 and
     * dy=-10 (above and right of center) gives atan2(10, 10) = 45 degrees, so UP_RIGHT. A touch
     * exactly on the center gives 0 degrees, so RIGHT. width / 2 is integer division, so on an odd
     * width the center is rounded down.
     */
    private fun getState(v: View?, event: MotionEvent): PadState {
        /* Distance from the center of the button on x axis */
        val dx = (event.x - v!!.width / 2).toDouble()
        /* Distance from the center of the button on y axis */
        val dy = (event.y - v.height / 2).toDouble()

        /* Angle in a polar coordinate system (from -180 to 180) */
        val angle = Math.toDegrees(atan2(-dy, dx /* Swap directions */))

        // The ranges cover -180 to 180 with no gaps, and LEFT wraps across the ends.
        return when {
            //Right
            angle >= -22 && angle < 23 -> PadState.RIGHT
            //Up-Right
            angle >= 23 && angle < 68 -> PadState.UP_RIGHT
            //Up
            angle >= 68 && angle < 113 -> PadState.UP
            //Up-Left
            angle >= 113 && angle < 158 -> PadState.UP_LEFT
            //Left
            angle >= 158 || angle < -158 -> PadState.LEFT
            //Bottom-Left
            angle >= -158 && angle < -113 -> PadState.DOWN_LEFT
            //Bottom
            angle >= -113 && angle < -68 -> PadState.DOWN
            //Bottom-Right
            angle >= -68 && angle < -22 -> PadState.DOWN_RIGHT

            else -> PadState.NONE
        }
    }

    /**
     * Move events send a new key-down each time, so a held finger that slides keeps reporting the
     * key as pressed. Any other action sends nothing.
     */
    private fun handleButtonEvent(event: MotionEvent?, keyCode: Int) {
        Log.d("VirtualKeypad", "MotionEvent: $event")
        when (event?.action) {
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_MOVE -> {
                gameInput?.onKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_OUTSIDE,
            MotionEvent.ACTION_CANCEL -> {
                gameInput?.onKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
            }
        }
    }

    /**
     * Only btn_exit gets this listener from initButtons.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.btn_exit -> showExitDialog()
            R.id.btn_rewind -> rewindGame()
        }
    }

    private fun rewindGame() {
        TODO("Not yet implemented")
    }

    /**
     * The dialog cannot be cancelled by back or by touching outside it. Only OK or Cancel closes
     * it.
     */
    private fun showExitDialog() {
        // If the context is not a RetroGameActivity, the dialog still shows but OK only closes it.
        val activity = context as? RetroGameActivity

        val builder = AlertDialog.Builder(context)
        builder.setIcon(R.drawable.ic_exit)
            .setTitle(R.string.exit_game)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface?, i: Int) {
                    // OK runs the activity's back handling to leave the game.
                    activity?.onBackPressed()
                }
            })
            .setNegativeButton(android.R.string.cancel, object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface?, i: Int) {
                    di?.dismiss()
                }
            })
        val dialog = builder.create()
        dialog.show()
    }
}
