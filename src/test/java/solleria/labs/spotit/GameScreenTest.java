/*
 * Runs each difficulty screen through the same scenarios, with the grid size and timings taken
 * from one parameter row per screen. Each test drives a real activity, moves time on by advancing
 * the main looper's clock with idle, and reads state through views whose ids are built from the
 * row's name, such as grid_easy or easy_hint. The helpers are used in a fixed order: board()
 * records the pictures while they are still shown, memorize() waits until they are covered, and
 * playLevel or tapWrongTile then answer prompts by looking names up in that recorded board.
 */
package solleria.labs.spotit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Each game screen's own code: EasyActivity 2x2, MediumActivity 2x3 and HardActivity 3x3. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GameScreenTest {

    private static final String MEMORIZE = "Memorize the position of objects!";
    /**
     * Prefix of every prompt; prompted() cuts it off to get the picture name that is asked for.
     */
    private static final String SPOT = "Spot the ";

    @Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        // Columns are the view id prefix, the screen class, the tile count, the level 1 memorize
        // time in ms, the progress added per completed level, and the memorize time it must never
        // go below.
        return Arrays.asList(new Object[][] {
                {"easy", EasyActivity.class, 4, 10000, 1, 2000},
                {"medium", MediumActivity.class, 6, 16000, 2, 4000},
                {"hard", HardActivity.class, 9, 25000, 7, 6000}});
    }

    private final String name;
    private final Class<? extends Activity> screen;
    private final int tiles;
    private final int memorizeMillis;
    private final int progressPerLevel;
    private final int floorMillis;
    private ActivityController<? extends Activity> controller;
    private Activity activity;

    public GameScreenTest(String name, Class<? extends Activity> screen, int tiles, int memorizeMillis,
                          int progressPerLevel, int floorMillis) {
        this.name = name;
        this.screen = screen;
        this.tiles = tiles;
        this.memorizeMillis = memorizeMillis;
        this.progressPerLevel = progressPerLevel;
        this.floorMillis = floorMillis;
    }

    @Before
    public void setUp() {
        Host.playSounds();
        // The MediaPlayer durations must be set before setup() runs, because setup() takes the
        // screen through create, start and resume, and those steps can already start sounds.
        controller = Robolectric.buildActivity(screen).setup();
        activity = controller.get();
    }

    private int id(String id) {
        // Resolves ids by name at run time, because the names depend on the row, for example
        // hard_timer.
        return activity.getResources().getIdentifier(id, "id", activity.getPackageName());
    }

    private <T extends View> T view(String id) {
        return activity.findViewById(id(id));
    }

    private void idle(long millis) {
        // Runs every main looper task that falls due within the given time, so the screen's
        // delayed steps fire as if that much time had passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private List<ImageView> tiles() {
        ViewGroup grid = view("grid_" + name);
        List<ImageView> list = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // The cast fails if the grid ever holds a child that is not an ImageView.
            list.add((ImageView) grid.getChildAt(i));
        }
        return list;
    }

    private boolean covered(ImageView tile) {
        // A covered tile shows a plain ColorDrawable of exactly this color, while a shown tile
        // holds a drawable loaded from a resource.
        return tile.getDrawable() instanceof ColorDrawable
                && ((ColorDrawable) tile.getDrawable()).getColor() == 0xFF202020;
    }

    /** The names of the pictures on the tiles, in tile order. */
    private List<String> board() {
        List<String> names = new ArrayList<>();
        for (ImageView tile : tiles()) {
            // This only gives a real resource id while the tiles show pictures, so call board()
            // before covering or after a reveal.
            int id = shadowOf(tile.getDrawable()).getCreatedFromResId();
            names.add(activity.getResources().getResourceEntryName(id));
        }
        return names;
    }

    private int savedProgress() {
        // Returns -1 when nothing has been saved yet, which can never match the 110-based values
        // the tests expect.
        return RuntimeEnvironment.getApplication().getSharedPreferences("lights_out", 0).getInt("progress", -1);
    }

    private String hint() {
        return ((TextView) view(name + "_hint")).getText().toString();
    }

    private String prompted() {
        // The hint text is the failure message, so a wrong phase shows what the screen actually
        // displayed.
        assertTrue(hint(), hint().startsWith(SPOT));
        return hint().substring(SPOT.length());
    }

    /** Runs the memorize phase out and returns how long the pictures stayed uncovered. */
    private int memorize() {
        int millis = 0;
        // Polls in 500 ms steps, so the result is always a multiple of 500; for easy at level 1
        // the loop runs 20 times and returns 10000. It fails once a full second past the expected
        // time has gone by.
        while (!covered(tiles().get(0))) {
            assertTrue("still uncovered after " + millis + " ms", millis < memorizeMillis + 1000);
            idle(500);
            millis += 500;
        }
        return millis;
    }

    /** Taps the tile of each object asked for and returns the prompts in order. */
    private List<String> playLevel(List<String> board) {
        List<String> prompts = new ArrayList<>();
        for (int i = 0; i < tiles; i++) {
            prompts.add(prompted());
            // The prompt is read again after the click target is chosen, because each right tap
            // moves the screen on to the next object.
            tiles().get(board.indexOf(prompted())).performClick();
        }
        return prompts;
    }

    private void tapWrongTile(List<String> board) {
        String asked = prompted();
        // Taps tile 0 unless tile 0 holds the asked picture, in which case it taps tile 1; every
        // screen has at least 4 tiles, so both exist.
        tiles().get(asked.equals(board.get(0)) ? 1 : 0).performClick();
    }

    private Dialog dialogWith(String id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the most recent dialog is checked, so an older dialog still on screen is never
        // found here.
        return dialog != null && dialog.isShowing() && dialog.findViewById(id(id)) != null ? dialog : null;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void memorizeShowsDistinctPoolPicturesThenCoversThemAndPrompts() throws Exception {
        List<String> board = board();
        // getDeclaredField looks only in the screen class itself, not its superclasses.
        List<String> pool = (List<String>) screen.getDeclaredField("pool").get(activity);
        List<String> sortedPool = new ArrayList<>(pool);
        sortedPool.sort(null);

        assertEquals(MEMORIZE, hint());
        assertEquals(tiles, tiles().size());
        assertEquals(tiles, new HashSet<>(board).size());
        assertTrue(pool.containsAll(board));
        assertEquals(49, pool.size());
        assertEquals(sortedPool, pool);

        // One second before covering, the timer ring must still be full and the tiles must still
        // be uncovered.
        idle(memorizeMillis - 1000);
        assertEquals(100f, ((CircularProgressBar) view(name + "_timer")).getProgress(), 0f);
        assertFalse(covered(tiles().get(0)));
        idle(1000);
        for (ImageView tile : tiles()) {
            assertTrue(covered(tile));
        }
        assertTrue(board.contains(prompted()));
    }

    @Test
    public void rightTapsRevealTheBoardThenTheNextLevelIsSavedWithAShorterMemorize() {
        List<String> board = board();
        assertEquals(memorizeMillis, memorize());

        List<String> prompts = playLevel(board);
        // Every picture is asked for exactly once per level, because the set of prompts equals the
        // set of board pictures and has tiles members.
        assertEquals(new HashSet<>(board), new HashSet<>(prompts));
        assertEquals(tiles, new HashSet<>(prompts).size());
        assertEquals(board, board());
        assertEquals("Level complete!", hint());

        // After the one-second pause that follows a completed level, progress is saved and the
        // next level starts with a new board whose memorize time is 500 ms shorter.
        idle(1000);
        assertEquals(110 + progressPerLevel, savedProgress());
        assertEquals("Level 2", ((TextView) view(name + "_level_text")).getText().toString());
        assertEquals(MEMORIZE, hint());
        assertEquals(tiles, new HashSet<>(board()).size());
        assertEquals(memorizeMillis - 500, memorize());
    }

    @Test
    public void closingTheScreenDuringLevelCompleteKeepsTheLevelAndStartsNoOther() {
        List<String> board = board();
        memorize();
        playLevel(board);
        activity.finish();
        controller.pause().stop().destroy();
        // This covers the one-second pause, a full memorize and the 10 s answer window, so any
        // level started after destroy would have reached game over by now.
        idle(memorizeMillis + 11000);
        assertNull(dialogWith("over_view"));
        assertEquals(110 + progressPerLevel, savedProgress());
    }

    @Test
    public void memorizeTimeStopsShrinkingAtItsFloor() {
        int expected = memorizeMillis;
        // Plays one level past the one that reaches the floor.
        for (int level = 1; expected >= floorMillis - 500; level++) {
            List<String> board = board();
            // Trace for easy: expected goes 10000, 9500 … 2000 over levels 1 to 17; level 18 runs
            // with expected 1500, checks that memorize still takes 2000, and the loop then stops
            // at 1000.
            assertEquals("level " + level, Math.max(expected, floorMillis), memorize());
            playLevel(board);
            idle(1000);
            // Progress grows by the same step every level, for example 110 + 18 × 1 = 128 after
            // easy's last level.
            assertEquals("level " + level, 110 + level * progressPerLevel, savedProgress());
            expected -= 500;
        }
    }

    @Test
    public void wrongTapWithTheContinueSpentRevealsAllAndEndsTheGame() {
        List<String> board = board();
        memorize();
        tapWrongTile(board);
        // The first wrong tap offers a continue, and taking it uses up the only one, so the second
        // wrong tap must lead straight to the game over dialog.
        dialogWith("ad_continue").findViewById(R.id.ad_continue).performClick();

        tapWrongTile(board);
        Dialog over = dialogWith("over_view");
        assertNotNull(over);
        // On game over every tile shows its picture again, in the original order.
        assertEquals(board, board());
        assertNotNull(((ImageView) over.findViewById(R.id.over_view)).getDrawable());
        over.findViewById(R.id.continue_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noTapWithinTenSecondsEndsTheGame() {
        List<String> board = board();
        memorize();
        // The 10 s answer window starts once the tiles are covered: at 9.5 s there is no game
        // over, and at 10 s there is.
        idle(9500);
        assertNull(dialogWith("over_view"));
        idle(500);
        assertNotNull(dialogWith("over_view"));
        assertEquals(board, board());
    }

    @Test
    public void rewardedVideoAsksForTheSameObjectAgainWithAFreshTenSeconds() {
        List<String> board = board();
        memorize();
        String asked = prompted();
        idle(5000);
        tapWrongTile(board);
        Dialog offer = dialogWith("ad_continue");
        assertNotNull(offer);
        idle(4000);
        // The offer has its own ring; 4 s into it, this ring reads 80.
        assertEquals(80f, ((CircularProgressBar) offer.findViewById(R.id.ad_timer)).getProgress(), 0f);

        offer.findViewById(R.id.ad_continue).performClick();
        assertFalse(offer.isShowing());
        assertEquals(asked, prompted());
        // After the continue the screen asks for the same object, and the 5 s spent before the
        // wrong tap no longer count: 9.5 s later there is no game over and the main ring is full.
        idle(9500);
        assertNull(dialogWith("over_view"));
        assertEquals(100f, ((CircularProgressBar) view(name + "_timer")).getProgress(), 0f);
        ImageView tile = tiles().get(board.indexOf(asked));
        tile.performClick();
        assertFalse(covered(tile));
    }

    @Test
    public void closingTheVideoBeforeItsRewardEndsTheGame() throws Exception {
        List<String> board = board();
        memorize();
        tapWrongTile(board);
        Field video = screen.getDeclaredField("mRewardedVideoAd");
        Field listener = RewardedVideoAd.class.getDeclaredField("listener");
        listener.setAccessible(true);
        // Takes the listener the screen registered on its video; that field is private in
        // RewardedVideoAd, so it needs setAccessible.
        RewardedVideoAdListener screenListener = (RewardedVideoAdListener) listener.get(video.get(activity));
        // The replacement video reports open then close with no reward, which the screen must
        // treat like a refused continue.
        video.set(activity, new RewardedVideoAd() {
            @Override
            public void show() {
                screenListener.onRewardedVideoAdOpened();
                screenListener.onRewardedVideoAdClosed();
            }
        });
        dialogWith("ad_continue").findViewById(R.id.ad_continue).performClick();
        assertNotNull(dialogWith("over_view"));
    }

    @Test
    public void unansweredAdOfferEndsTheGameAfterFiveSeconds() {
        List<String> board = board();
        memorize();
        tapWrongTile(board);
        // A wrong tap left unanswered ends the game 5 s after the offer appears, not sooner.
        idle(4500);
        assertNull(dialogWith("over_view"));
        idle(500);
        assertNotNull(dialogWith("over_view"));
    }

    @Test
    public void leavingTheScreenStopsTheCountdownAndComingBackStartsItAgain() {
        memorize();
        String asked = prompted();
        controller.pause();
        // While the screen is paused no time runs down and the prompt stays the same, even after
        // twice the answer window.
        idle(20000);
        assertNull(dialogWith("over_view"));
        assertEquals(asked, prompted());

        controller.resume();
        idle(9500);
        assertNull(dialogWith("over_view"));
        idle(500);
        Dialog over = dialogWith("over_view");
        assertNotNull(over);
        // Once the game is over, leaving and coming back must not bring up a new dialog, so the
        // latest dialog stays the same object.
        controller.pause().resume();
        idle(20000);
        assertSame(over, ShadowDialog.getLatestDialog());
    }
}
