/*
 * Checks the menu screen against the shared preferences file "lights_out": progress sets the level
 * text and ring, and sVol and mVol set whether sound and music are on. The music player is tied to
 * the screen's visibility, being null after pause and playing again after resume. The tests also
 * cover the difficulty buttons with their interstitial, the settings dialog, sharing, and key
 * handling. Each check starts the activity and then lets 4 s of delayed work run, so that the
 * start-up tasks have finished.
 */
package solleria.labs.spotit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Switch;
import android.widget.TextView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Host.playSounds();
        // Mode 0 opens the file privately; tests write values here before the activity reads them.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("lights_out", 0);
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return activity;
    }

    private String level(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.level_view_main)).getText().toString();
    }

    private float ring(MainActivity activity) {
        return ((CircularProgressBar) activity.findViewById(R.id.level_progress)).getProgress();
    }

    @Test
    public void opensWithSavedLevelAndPlaysMusicUntilItLeavesTheFront() {
        prefs.edit().putInt("progress", 345).putInt("mVol", 0).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        MainActivity activity = controller.get();

        // The progress and display pairs checked here, 345 giving level 3 with ring 45 and 456
        // giving 4 with 56, fit the hundreds as the level and the remainder as the ring
        // percentage.
        assertEquals("3", level(activity));
        assertEquals(45f, ring(activity), 0.01f);
        assertTrue(activity.music.isPlaying());
        assertTrue(activity.music.isLooping());
        assertEquals(0f, shadowOf(activity.music).getLeftVolume(), 0f);

        controller.pause();
        // Pausing releases the music and sets the field to null, so a restart has to create it
        // again, and the level must be read again from the changed preferences.
        assertNull(activity.music);
        prefs.edit().putInt("progress", 456).commit();
        controller.stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(activity.music.isPlaying());
        assertEquals(0f, shadowOf(activity.music).getLeftVolume(), 0f);
        assertEquals("4", level(activity));
        assertEquals(56f, ring(activity), 0.01f);
    }

    @Test
    public void difficultyButtonsClickShowTheLoadedInterstitialAndOpenTheirScreens() {
        MainActivity activity = start();
        Class<?>[] screens = {EasyActivity.class, MediumActivity.class, HardActivity.class};
        int[] buttons = {R.id.easy_button, R.id.medium_button, R.id.hard_button};
        assertTrue(activity.mInterstitialAd.isLoaded());

        for (int i = 0; i < 3; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertTrue(activity.sound.isPlaying());
            assertFalse(activity.mInterstitialAd.isLoaded());
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Each sound lasts 60000 ms under Host, so idling 61 s lets the click sound end; the
            // next isPlaying check can then only pass if the next click plays it again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        }
    }

    @Test
    public void settingsRestoreSwitchesSaveVolumesAndReset() {
        prefs.edit().putInt("progress", 345).putInt("sVol", 0).commit();
        MainActivity activity = start();
        activity.findViewById(R.id.imageView4).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Switch sound = dialog.findViewById(R.id.sound_swirch);
        Switch music = dialog.findViewById(R.id.music_switch);

        assertTrue(dialog.isShowing());
        // sVol 0 turns the sound switch off, while a missing mVol counts as music on, and opening
        // the dialog does not write mVol.
        assertFalse(sound.isChecked());
        assertTrue(music.isChecked());
        assertFalse(prefs.contains("mVol"));

        sound.setChecked(true);
        music.setChecked(false);
        // Toggling a switch saves 1 or 0 at once and sets the matching player's volume to the same
        // value.
        assertEquals(1, prefs.getInt("sVol", -1));
        assertEquals(0, prefs.getInt("mVol", -1));
        assertEquals(1f, shadowOf(activity.sound).getLeftVolume(), 0f);
        assertEquals(0f, shadowOf(activity.music).getLeftVolume(), 0f);

        dialog.findViewById(R.id.reset_stats).performClick();
        // Reset writes 110, the level 1 starting value, which shows as level 1 with the ring at
        // 10.
        assertEquals(110, prefs.getInt("progress", -1));
        assertEquals("Progress Reset!", ShadowToast.getTextOfLatestToast());
        assertEquals("1", level(activity));
        assertEquals(10f, ring(activity), 0.01f);
    }

    @Test
    public void shareOpensAChooserOverAPlainTextSend() {
        MainActivity activity = start();
        activity.findViewById(R.id.shareimg).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share game!", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Lights Out", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Play Lights Out daily"));
    }

    @Test
    public void backOrHomeKeyStopsTheMusicAndClosesAndOtherKeysPassOn() {
        for (int key : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_HOME}) {
            MainActivity activity = start();
            // Back and home are handled in onKeyDown, where they stop the music and close the
            // screen.
            activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
            assertNull(activity.music);
            assertTrue(activity.isFinishing());
        }

        MainActivity activity = start();
        int volume = KeyEvent.KEYCODE_VOLUME_UP;
        // Other keys return false, so the system handles them as usual.
        assertFalse(activity.onKeyDown(volume, new KeyEvent(KeyEvent.ACTION_DOWN, volume)));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        // A back press sent through dispatch also leaves no interstitial loaded.
        assertFalse(activity.mInterstitialAd.isLoaded());
    }
}
