/*
 * Runs a memory game: four random objects are shown on four tiles, hidden when a memorize
 * countdown ends, then asked for one at a time by name, each with its own answer countdown. Names
 * flow from pool through pickNRandom into elements (tile order) and a separately shuffled
 * shuffledList (asking order); nos_left walks shuffledList downward, and each tile's click handler
 * compares its object with the current target. Control moves through CountDownTimers: the memorize
 * timer calls startGame, the answer timer ends the game, and nextTurn restarts it per target until
 * all four are found, after which startNextLevel runs with a shorter memorize time. One wrong tap
 * per screen can offer a rewarded video whose reward asks the same object again. Every countdown
 * is held in the countDownTimer field and shares the ticks counter, which the lifecycle methods
 * and ad callbacks depend on.
 */
package solleria.labs.spotit;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.hanks.htextview.base.HTextView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class EasyActivity extends AppCompatActivity {

    /**
     * The four tiles, indexed the same way as elements and as the four click handlers set in
     * startGame.
     */
    ImageView[] img = new ImageView[4];
    /**
     * Object names in tile order; once pickNRandom has run it is the same list object as answer,
     * so both change together.
     */
    ArrayList<String> elements = new ArrayList<>();
    /**
     * Buffer that pickNRandom clears, refills and returns.
     */
    ArrayList<String> answer = new ArrayList<>();
    /**
     * The same four names in asking order, read from index 3 down to 0 as nos_left falls.
     */
    ArrayList<String> shuffledList = new ArrayList<>();
    /**
     * Each name must match a drawable resource name, because images are looked up by it; no name
     * repeats, so a target matches exactly one tile.
     */
    ArrayList<String> pool = new ArrayList<>(Arrays.asList(
          "anchor",
          "bag",
          "balloon",
          "banana",
          "basketball",
          "boat",
          "book",
          "bottle",
          "bucket",
          "bulb",
          "bus",
          "camera",
          "candle",
          "cap",
          "car",
          "cat",
          "chair",
          "chess",
          "coin",
          "crown",
          "dice",
          "dog",
          "dolphin",
          "elephant",
          "flag",
          "headphone",
          "juicebox",
          "laptop",
          "matches",
          "motorbike",
          "mouse",
          "orange",
          "pencil",
          "pendrive",
          "penguin",
          "plane",
          "popcorn",
          "scissor",
          "shirt",
          "shoes",
          "strawberry",
          "suitcase",
          "sword",
          "tie",
          "ufo",
          "umbrella",
          "violin",
          "watch",
          "zebra"));

    /**
     * Prefix for the hint; nextTurn appends the target name.
     */
    String base = "Spot the ";

    SharedPreferences sharedPref;
    CircularProgressBar circularProgressBar;
    HTextView textView;
    GridLayout gridLayout;
    HTextView levelText;
    CountDownTimer countDownTimer;

    /**
     * Milliseconds allowed per target; with one-second ticks each tick adds 100 / (10000/1000) =
     * 10 to the progress bar.
     */
    int timer = 10000;
    /**
     * Targets not yet asked; after nextTurn it is also the shuffledList index of the current
     * target. Starting at 4 makes the first nextTurn ask index 3.
     */
    int nos_left = 4;
    int level = 1;
    /**
     * Memorize time in milliseconds: 10000 on level 1, 500 less per level, reaching 2000 on level
     * 17 and staying there.
     */
    int stop_clock = 10000;
    /**
     * Fill colour that hides a tile's object.
     */
    int color = Color.parseColor("#202020");
    /**
     * Rewarded ads left for this screen; startNextLevel does not reset it, so it spans all levels.
     */
    int rewards_left = 1;
    /**
     * Tick count shared by every countdown; each new countdown sets it to 0 before starting.
     */
    int ticks;

    SharedPreferences.Editor editor;
    MediaPlayer sound;
    MediaPlayer bleep;
    int sVol;
    int progress;

    CircularProgressBar adprogress;

    RewardedVideoAd mRewardedVideoAd;
    AlertDialog adDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_easy);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        Typeface font = ResourcesCompat.getFont(this, R.font.cocon);

        gridLayout = findViewById(R.id.grid_easy);
        textView = findViewById(R.id.easy_hint);
        textView.setTypeface(font);
        circularProgressBar = findViewById(R.id.easy_timer);
        levelText = findViewById(R.id.easy_level_text);
        levelText.setTypeface(font);
        levelText.animateText("Level:1");

        //game sound
        sharedPref = getApplicationContext().getSharedPreferences("lights_out", MODE_PRIVATE);

        // The int is passed to setVolume as a float in the 0.0 to 1.0 range, so the default of 1
        // means full volume.
        sVol=sharedPref.getInt("sVol",1);
        sound = MediaPlayer.create(getApplicationContext(),R.raw.cllick1);
        sound.setVolume(sVol, sVol);

        //bleep sound
        bleep = MediaPlayer.create(getApplicationContext(),R.raw.bleep1);
        bleep.setVolume(sVol, sVol);

        //fetch progress
        progress = sharedPref.getInt("progress", 110);

        // Tile order here must match the indices used by setImages and the click handlers.
        img[0] = findViewById(R.id.e_g_1);
        img[1] = findViewById(R.id.e_g_2);
        img[2] = findViewById(R.id.e_g_3);
        img[3] = findViewById(R.id.e_g_4);

        // From here elements refers to the answer list.
        elements = pickNRandom(pool, 4);
        setImages(elements, 4);

        // A separate copy shuffled on its own, so the asking order does not follow the tile order.
        shuffledList.addAll(elements);
        Collections.shuffle(shuffledList);

        textView.animateText("Memorize the position of objects!");
        circularProgressBar.setProgress(0);
        // Memorize countdown: with stop_clock 10000 the divisor is 10, so each tick adds 10, and
        // onFinish hides the tiles via startGame.
        ticks = 0;
        countDownTimer = new CountDownTimer(stop_clock, 1000)
        {

            public void onTick(long millisUntilFinished) {
                ticks++;
                // Integer division: at stop_clock 9500 the divisor is 9, so each tick adds 100/9 =
                // 11.
                circularProgressBar.setProgress(ticks*100/(stop_clock/1000));
            }

            public void onFinish() {
                startGame();
            }

        };
        countDownTimer.start();

        MobileAds.initialize(this, "####");

        // Use an activity context to get the rewarded video instance.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // The click handlers offer an ad only if this load has finished; otherwise a wrong tap
        // ends the game.
        loadRewardedVideoAd();
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {

            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            // A reward starts the next countdown first, so none is due only when the video was
            // closed before its reward, and then the game ends.
            @Override
            public void onRewardedVideoAdClosed() {
                if(countDownTimer == null) {
                    endGame();
                }
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // Reward the user.
                nos_left++;
                nextTurn();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });

    }

    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd("####",
                new AdRequest.Builder().build());
    }

    /**
     * Shows the first i names of list on the first i tiles; list needs at least i entries and i
     * may be at most 4.
     */
    public void setImages(ArrayList<String> list, int i) {
        int id;
        for(int j=0;j<i;j++) {
            // Looks up the drawable by its full resource name, package plus "drawable/" plus the
            // object name.
            id = getResources().getIdentifier("solleria.labs.spotit:drawable/" + list.get(j), null, null);
            img[j].setImageResource(id);
        }
    }

    /**
     * Returns n distinct names from lst in random order; n must not exceed lst.size(). The result
     * is the answer field itself, so a later call overwrites what an earlier caller holds.
     */
    public ArrayList<String> pickNRandom(ArrayList<String> lst, int n) {

        // Shuffling a copy leaves the order of pool untouched.
        ArrayList<String> copy = new ArrayList<>(lst.size());
        copy.addAll(lst);
        Collections.shuffle(copy);

        answer.clear();
        for (int i = 0; i < n; i++) {
            answer.add(copy.get(i));
        }

        Collections.shuffle(answer);

        return answer;
    }

    /**
     * Hides all four tiles, asks for the first target and arms the tile click handlers.
     */
    public void startGame() {
        img[0].setImageDrawable(new ColorDrawable(color));
        img[1].setImageDrawable(new ColorDrawable(color));
        img[2].setImageDrawable(new ColorDrawable(color));
        img[3].setImageDrawable(new ColorDrawable(color));

        // Announces the first target and starts its answer countdown before any tile can be
        // tapped.
        nextTurn();

        img[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bleep.start();
                // nos_left already points at the current target: with nos_left 3, a tap is right
                // only if this tile's name equals shuffledList.get(3).
                if(elements.get(0).equals(shuffledList.get(nos_left))) {
                    int id = getResources().getIdentifier("solleria.labs.spotit:drawable/" + elements.get(0), null, null);
                    img[0].setImageResource(id);
                    YoYo.with(Techniques.ZoomIn).playOn(img[0]);
                    // A revealed tile stops responding, so a second tap cannot be judged against
                    // the next target.
                    img[0].setOnClickListener(null);
                    nextTurn();
                } else {
                    // Wrong tap: the first one on this screen offers an ad if one is loaded; any
                    // other case ends the game.
                    if(rewards_left>0) {
                        if(mRewardedVideoAd.isLoaded()) {
                            displayAd();
                            // Counted only when the ad dialog was actually shown.
                            rewards_left--;
                        } else {
                            endGame();
                        }
                    } else {
                        endGame();
                    }
                }
            }
        });

        img[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bleep.start();
                // Same check as tile 0, for tile 1.
                if(elements.get(1).equals(shuffledList.get(nos_left))) {
                    int id = getResources().getIdentifier("solleria.labs.spotit:drawable/" + elements.get(1), null, null);
                    img[1].setImageResource(id);
                    YoYo.with(Techniques.ZoomIn).playOn(img[1]);
                    img[1].setOnClickListener(null);
                    nextTurn();
                } else {
                    if(rewards_left>0) {
                        if(mRewardedVideoAd.isLoaded()) {
                            displayAd();
                            rewards_left--;
                        } else {
                            endGame();
                        }
                    } else {
                        endGame();
                    }
                }
            }
        });

        img[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bleep.start();
                // Same check as tile 0, for tile 2.
                if(elements.get(2).equals(shuffledList.get(nos_left))) {
                    int id = getResources().getIdentifier("solleria.labs.spotit:drawable/" + elements.get(2), null, null);
                    img[2].setImageResource(id);
                    YoYo.with(Techniques.ZoomIn).playOn(img[2]);
                    img[2].setOnClickListener(null);
                    nextTurn();
                } else {
                    if(rewards_left>0) {
                        if(mRewardedVideoAd.isLoaded()) {
                            displayAd();
                            rewards_left--;
                        } else {
                            endGame();
                        }
                    } else {
                        endGame();
                    }
                }
            }
        });

        img[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bleep.start();
                // Same check as tile 0, for tile 3.
                if(elements.get(3).equals(shuffledList.get(nos_left))) {
                    int id = getResources().getIdentifier("solleria.labs.spotit:drawable/" + elements.get(3), null, null);
                    img[3].setImageResource(id);
                    YoYo.with(Techniques.ZoomIn).playOn(img[3]);
                    img[3].setOnClickListener(null);
                    nextTurn();
                } else {
                    if(rewards_left>0) {
                        if(mRewardedVideoAd.isLoaded()) {
                            displayAd();
                            rewards_left--;
                        } else {
                            endGame();
                        }
                    } else {
                        endGame();
                    }
                }
            }
        });

    }

    /**
     * Restarts the answer countdown, then either asks for the next target or, when none is left,
     * ends the level.
     */
    public void nextTurn() {
        // Runs even when the level is complete; startNextLevel's stopTimers cancels it one second
        // later.
        runTimer();
        if(nos_left>0) {
            // With nos_left 3 this shows "Spot the " plus shuffledList.get(2); the decrement then
            // leaves nos_left equal to that index.
            textView.animateText(base.concat(shuffledList.get(nos_left-1)));
            nos_left--;
        } else {
            //start next level
            textView.animateText("Level complete!");

            // Keeps "Level complete!" on screen for one second before the level changes.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // stop_clock is at least 2000 whenever startNextLevel has run, so this takes
                    // the next-level path.
                    if (stop_clock >= 0) {
                        startNextLevel();
                    } else {
                        completedLevel();
                    }
                }
            }, 1000);

        }
    }

    /**
     * Cancels any running countdown first, so only one timer ever drives the progress bar and the
     * shared ticks counter.
     */
    public void runTimer() {
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Progress and ticks restart from zero for each target.
        circularProgressBar.setProgress(0);
        ticks = 0;
        countDownTimer = new CountDownTimer(timer, 1000)
        {

            public void onTick(long millisUntilFinished) {
                ticks++;
                // With timer 10000 each tick adds 100 / 10 = 10.
                circularProgressBar.setProgress(ticks*100/(timer/1000));
            }

            public void onFinish() {
                // Running out of time on a target loses the game.
                endGame();
            }

        };
        countDownTimer.start();
    }

    public void endGame() {
        // Shows every object on its tile, including those not yet found.
        setImages(elements, 4);
        stopTimers();
        // No countdown is due once the game is over, so onResume starts none.
        countDownTimer = null;
        showGameOverDialog();
    }

    /**
     * Shows a game-over dialog whose only button closes this screen.
     */
    public void showGameOverDialog() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(EasyActivity.this);
        LayoutInflater dialogLayoutInflater = getLayoutInflater();

        View dialogLayout = dialogLayoutInflater.inflate(R.layout.gameover_dialog, null);
        builder.setView(dialogLayout);

        ImageView replay = dialogLayout.findViewById(R.id.continue_button);
        ImageView gameover = dialogLayout.findViewById(R.id.over_view);
        gameover.setImageDrawable(getResources().getDrawable(R.drawable.lost));

        YoYo.with(Techniques.ZoomIn).duration(2000).playOn(gameover);

        replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sound.start();
                // Ends this activity; nothing in this class starts a new game.
                finish();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_1;
        // Not cancelable, so the button is the only way out.
        alertDialog.setCancelable(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xFFFFFF));
        alertDialog.show();
    }


    /**
     * Cancels the countdown but keeps the reference, which onResume uses to start it again.
     */
    public void stopTimers() {
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
        circularProgressBar.setProgress(0);
    }

    /**
     * Each cleared level adds 1 to progress and saves it, so the levels of one visit add up.
     */
    public void startNextLevel() {

        editor = sharedPref.edit();
        // The field and the saved value both rise by one per cleared level.
        progress += 1;
        editor.putInt("progress", progress);

        editor.apply();

        stopTimers();

        // A screen closed during the "Level complete!" second keeps the saved level and starts no
        // other, whose game-over dialog would have no window to show in.
        if(isFinishing()) {
            return;
        }

        // The step is checked before subtracting, so 2500 becomes 2000 and then stays 2000.
        if(stop_clock==2000){
            stop_clock = 2000;
        } else {
            stop_clock = stop_clock - 500;
        }
        // Resets the target counter so the first nextTurn asks index 3 again.
        nos_left = 4;
        level++;
        levelText.animateText("Level " + String.valueOf(level));

        // elements and answer are one list, so this also empties answer before pickNRandom refills
        // it.
        elements.clear();
        elements = pickNRandom(pool, 4);
        setImages(elements, 4);

        // Cleared first so shuffledList holds exactly the four new names.
        shuffledList.clear();
        shuffledList.addAll(elements);
        Collections.shuffle(shuffledList);

        textView.animateText("Memorize the position of objects!");
        circularProgressBar.setProgress(0);
        ticks = 0;
        // Same memorize countdown as in onCreate, using the shortened stop_clock.
        countDownTimer = new CountDownTimer(stop_clock, 1000)
        {

            public void onTick(long millisUntilFinished) {
                ticks++;
                circularProgressBar.setProgress(ticks*100/(stop_clock/1000));
            }

            public void onFinish() {
                startGame();
            }

        };
        countDownTimer.start();

    }

    /**
     * Saves progress plus 5 without changing the field, then closes the screen; the toast uses the
     * activity as its context.
     */
    public void completedLevel() {
        editor = sharedPref.edit();
        editor.putInt("progress", progress + 5);

        editor.apply();
        finish();
        Toast.makeText(this, "Completed Difficulty!", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The countdown stops while the screen is hidden, so it cannot end the game in the
        // background.
        stopTimers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the countdown that onPause stopped again, from its full length.
        if(countDownTimer != null) {
            // Cancelling first keeps two runs of the same timer from both ticking.
            countDownTimer.cancel();
            ticks = 0;
            countDownTimer.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases both players when the screen is destroyed.
        sound.release();
        bleep.release();
    }

    /**
     * Stops the answer countdown and shows a five-second dialog offering a rewarded video; if the
     * time runs out, the game ends.
     */
    public void displayAd() {
        // Must run before countDownTimer is replaced, or the answer countdown would keep running
        // unreferenced.
        stopTimers();
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(EasyActivity.this);
        LayoutInflater dialogLayoutInflater = getLayoutInflater();

        View dialogLayout = dialogLayoutInflater.inflate(R.layout.ad_skip_layout, null);
        builder.setView(dialogLayout);

        adDialog = builder.create();
        adDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_1;
        adDialog.setCancelable(false);
        adDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xFFFFFF));
        adDialog.show();

        adprogress = dialogLayout.findViewById(R.id.ad_timer);
        ImageView adcontinue = dialogLayout.findViewById(R.id.ad_continue);

        adprogress.setProgress(0);
        ticks = 0;
        // Each one-second tick adds 100/5 = 20 to the dialog's progress bar.
        countDownTimer = new CountDownTimer(5000, 1000)
        {

            public void onTick(long millisUntilFinished) {
                ticks++;
                adprogress.setProgress(ticks*100/5);
            }

            public void onFinish() {
                // The dialog is closed before the game-over dialog appears.
                adDialog.dismiss();
                endGame();
            }

        };
        countDownTimer.start();

        adcontinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown is cancelled before the ad opens so that onFinish does not end the
                // game behind the ad. Play resumes only through onRewarded; closing the video
                // without it ends the game.
                countDownTimer.cancel();
                countDownTimer = null;
                adprogress.setProgress(0);
                mRewardedVideoAd.show();
                adDialog.dismiss();
            }
        });



    }
}
