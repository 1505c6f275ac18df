/*
 * Runs a memory game on a 3x3 grid: nine distinct pictures from a fixed pool are shown during a
 * memorize countdown, then hidden, and the player must tap the tile of each named object before a
 * per-turn countdown runs out. The parts share state: elements holds the picture on each tile,
 * shuffledList the order objects are asked for, read from its end down through nos_left, and
 * countDownTimer whichever memorize, turn or ad-offer countdown is running. The memorize countdown
 * ends in startGame, which hides the tiles and attaches tap handlers; each correct tap calls
 * nextTurn, which restarts the turn countdown and asks for the next object or, after the ninth,
 * moves to startNextLevel with a shorter memorize time and saved progress. A wrong tap or a
 * timeout calls endGame, except that once per activity a wrong tap can offer a rewarded video
 * whose reward repeats the missed turn.
 */
package solleria.labs.spotit;

import android.app.AlertDialog;
import android.content.Context;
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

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

public class HardActivity extends AppCompatActivity {

    //grid views
    GridLayout gridLayout;

    //Image Views
    ImageView img[] = new ImageView [9];

    //text views
    HTextView textView, levelText;

    //The array containing names of the images so that it can be used to randomly select these;
    ArrayList<String> elements = new ArrayList<>();
    /**
     * Reused by every pickNRandom call and returned by it, so after each pick elements refers to
     * this same list and the next pick overwrites it.
     */
    ArrayList<String> answer = new ArrayList<>();
    /**
     * Holds the same nine names as elements in a separately shuffled order; once nextTurn has
     * decremented nos_left, the object being asked for is shuffledList.get(nos_left), so asks run
     * from index 8 down to 0.
     */
    ArrayList<String> shuffledList = new ArrayList<>();
    /**
     * Holds 49 distinct names, each of which must match a drawable resource name; pickNRandom
     * draws nine without repetition, so a board never shows the same picture twice.
     */
    ArrayList<String> pool = new ArrayList<>(Arrays.asList("anchor","bag","balloon","banana","basketball","boat","book","bottle","bucket","bulb","bus","camera","candle","cap","car","cat","chair","chess","coin","crown","dice","dog","dolphin","elephant","flag","headphone","juicebox","laptop","matches","motorbike","mouse","orange","pencil","pendrive","penguin","plane","popcorn","scissor","shirt","shoes","strawberry","suitcase","sword","tie","ufo","umbrella","violin","watch","zebra"));

    //String
    String base = "Spot the ";

    //Timer implemented via a progress circle timer
    CountDownTimer countDownTimer;
    /**
     * adprogress is bound only when displayAd inflates its dialog.
     */
    CircularProgressBar circularProgressBar, adprogress;
    /**
     * Counts onTick calls for whichever countdown is running; each countdown resets it to 0 before
     * starting, and its bar shows ticks * 100 / (the countdown's whole seconds).
     */
    int ticks;

    //timer values
    int timer = 10000;
    /**
     * Number of objects not yet asked for in this level: 9 at the start, decremented by nextTurn,
     * and raised by one in onRewarded so the same object is asked again.
     */
    int nos_left = 9;
    int level = 1;
    /**
     * Memorize time in milliseconds: 25000 at level 1 and 500 less for each later level, so 25000
     * - 500 * (level - 1) up to level 39, where it reaches 6000 and stays.
     */
    int stop_clock = 25000;
    /**
     * Dark gray fill that startGame puts over every tile to hide its picture.
     */
    int color = Color.parseColor("#202020");

    //Admob Videos
    int rewards_left = 1;
    /**
     * Kept in a field so both the offer countdown's onFinish and the continue button can dismiss
     * it.
     */
    AlertDialog adDialog;
    /**
     * A single rewarded-video instance, loaded in onCreate; isLoaded decides whether a wrong tap
     * gets the ad offer.
     */
    RewardedVideoAd mRewardedVideoAd;

    //sharedPreferences
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;
    /**
     * Read once in onCreate with a default of 110; startNextLevel adds to this in-memory value and
     * saves it.
     */
    int progress;

    //Sounds
    MediaPlayer sound, bleep;
    /**
     * Volume read from preferences with a default of 1; setVolume takes a 0 to 1 float, so 1 plays
     * at full volume and 0 mutes.
     */
    int sVol;

    /**
     * Sets a full-screen window, binds views, loads sounds and saved values, deals the first board
     * and starts its memorize countdown, then prepares the rewarded video.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_hard);

        //Hiding the status bar
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        //Getting The Font
        Typeface tf = ResourcesCompat.getFont(this, R.font.cocon);

        gridLayout = findViewById(R.id.grid_hard);
        textView = findViewById(R.id.hard_hint);
        textView.setTypeface(tf);
        circularProgressBar = findViewById(R.id.hard_timer);

        levelText = findViewById(R.id.hard_level_text);
        levelText.setTypeface(tf);
        levelText.animateText("Level:1");

        //Creating shared preferences
        sharedPref = getApplicationContext().getSharedPreferences("lights_out", Context.MODE_PRIVATE);

        //Getting the previous volume
        sVol = sharedPref.getInt("sVol",1);

        //Creating the sound
        sound = MediaPlayer.create(getApplicationContext(),R.raw.cllick1);
        sound.setVolume(sVol,sVol);
        bleep =  MediaPlayer.create(getApplicationContext(),R.raw.bleep1);
        bleep.setVolume(sVol,sVol);

        //For reading the progress
        progress = sharedPref.getInt("progress",110);

        // Tile i is img[i]; setImages and the tap handlers rely on elements.get(i) being the
        // picture on img[i].
        img[0] = findViewById(R.id.h_g_1);
        img[1] = findViewById(R.id.h_g_2);
        img[2] = findViewById(R.id.h_g_3);
        img[3] = findViewById(R.id.h_g_4);
        img[4] = findViewById(R.id.h_g_5);
        img[5] = findViewById(R.id.h_g_6);
        img[6] = findViewById(R.id.h_g_7);
        img[7] = findViewById(R.id.h_g_8);
        img[8] = findViewById(R.id.h_g_9);

        // elements now refers to the shared answer list returned by pickNRandom.
        elements = pickNRandom(pool,9);
        setImages(elements, 9);

        // The names are copied before shuffling, so the order objects are asked for differs from
        // the tile order.
        shuffledList.addAll(elements);
        Collections.shuffle(shuffledList);

        textView.animateText("Memorize the position of objects!");
        circularProgressBar.setProgress(0);
        ticks = 0;
        // Memorize countdown: with 25000 ms the bar divides by 25, so each tick adds 4%; when it
        // ends, startGame hides the tiles.
        countDownTimer = new CountDownTimer(stop_clock,1000) {
            @Override
            public void onTick(long l) {
                ticks++;
                // Integer division drops the half second of later levels: at 24500 ms the divisor
                // is 24, so tick 3 gives 300 / 24 = 12%.
                circularProgressBar.setProgress(ticks * 100 / (stop_clock / 1000));
            }

            @Override
            public void onFinish() {
                startGame();
            }
        };
        countDownTimer.start();

        //Admod Ad Loaded
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);

        //Laodiong the first reward videeo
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
                if(countDownTimer == null)
                {
                    endGame();
                }
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // Raising nos_left before nextTurn repeats the missed ask: a wrong tap at nos_left
                // 5 (target shuffledList[5]) becomes 6, and nextTurn asks for shuffledList[5]
                // again and sets it back to 5.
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

    /**
     * Called only from onCreate, so the single offer per activity depends on this one load.
     */
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",new AdRequest.Builder().build());
    }

    /**
     * Puts the first i names on tiles 0 to i-1; i must not exceed 9 or the size of elements.
     */
    public void setImages (ArrayList <String> elements,int i)
    {
        int image;
        for(int j = 0; j<i;j++)
        {
            // Resolves the name in the "package:type/name" form, so type and package are passed as
            // null; getIdentifier returns 0 when no drawable matches.
            image = getResources().getIdentifier("solleria.labs.spotit:drawable/"+ elements.get(j), null, null);
            img[j].setImageResource(image);
        }

    }

    //To pick N random images from an array
    public ArrayList<String> pickNRandom (ArrayList< String > pool, int n)
    {
        // Shuffles a copy so the order of pool itself never changes.
        ArrayList< String > copy = new ArrayList<>(pool.size());
        copy.addAll(pool);
        Collections.shuffle(copy);
        // Clearing is needed because answer is shared; without it each level would append nine
        // more names.
        answer.clear();
        // n must not exceed pool.size(), or get throws; the first n of the shuffled copy are
        // distinct.
        for (int i = 0;i<n;i++)
        {
            answer.add(copy.get(i));
        }
        // The nine picked names are shuffled again, and answer itself is returned, not a copy.
        Collections.shuffle(answer);
        return answer;
    }

    //function to start the game
    public void startGame ()
    {

        // Covers every tile in flat color so only the player's memory locates each picture.
        img[0].setImageDrawable(new ColorDrawable(color));
        img[1].setImageDrawable(new ColorDrawable(color));
        img[2].setImageDrawable(new ColorDrawable(color));
        img[3].setImageDrawable(new ColorDrawable(color));
        img[4].setImageDrawable(new ColorDrawable(color));
        img[5].setImageDrawable(new ColorDrawable(color));
        img[6].setImageDrawable(new ColorDrawable(color));
        img[7].setImageDrawable(new ColorDrawable(color));
        img[8].setImageDrawable(new ColorDrawable(color));


        // Starts the first turn before any handler exists: the turn countdown begins and nos_left
        // goes from 9 to 8, asking for shuffledList[8].
        nextTurn();
        // Each tile's handler compares its own picture with the current ask; the nine handlers
        // below differ only in the tile index.
        img[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bleep.start();
                // Wrong tap: the ad offer is made only while a reward remains and the video is
                // loaded; otherwise the game ends at once.
                if(!elements.get(0).equals(shuffledList.get(nos_left)))
                {
                    if(rewards_left > 0)
                    {
                        if(mRewardedVideoAd.isLoaded())
                        {
                            displayAd();
                            // rewards_left is never raised again, so at most one offer is made per
                            // activity.
                            rewards_left--;
                        }
                        else
                        {
                            endGame();
                        }
                    }
                    else
                    {
                        endGame();
                    }
                }
                else {
                    // Correct tap: shows the picture again and removes the handler so a found tile
                    // cannot be tapped twice.
                    int image = getResources().getIdentifier("solleria.labs.spotit:drawable/" + elements.get(0), null, null);
                    img[0].setImageResource(image);
                    YoYo.with(Techniques.ZoomIn).playOn(img[0]);
                    // Since a level completes only after nine correct taps on nine distinct tiles,
                    // every handler is cleared by the time the next memorize phase starts.
                    img[0].setOnClickListener(null);
                    nextTurn();
                }
            }
        });
        img[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bleep.start();
                if(!elements.get(1).equals(shuffledList.get(nos_left)))
                {
                    if(rewards_left > 0)
                    {
                        if(mRewardedVideoAd.isLoaded())
                        {
                            displayAd();
                            rewards_left--;
                        }
                        else
                        {
                            endGame();
                        }
                    }
                    else
                    {
                        endGame();
                    }
                }
                else{
                    int image = getResources().getIdentifier("solleria.labs.spotit:drawable/" + elements.get(1), null, null);
                    img[1].setImageResource(image);
                    YoYo.with(Techniques.ZoomIn).playOn(img[1]);
                    img[1].setOnClickListener(null);
                    nextTurn();
                }
            }
        });
        img[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bleep.start();
                if(!elements.get(2).equals(shuffledList.get(nos_left)))
                {
                    if(rewards_left > 0)
                    {
                        if(mRewardedVideoAd.isLoaded())
                        {
                            displayAd();
                            rewards_left--;
                        }
                        else
                        {
                            endGame();
                        }
                    }
                    else
                    {
                        endGame();
                    }
                }
                else{
                    int image = getResources().getIdentifier("solleria.labs.spotit:drawable/" + elements.get(2), null, null);
                    img[2].setImageResource(image);
                    YoYo.with(Techniques.ZoomIn).playOn(img[2]);
                    img[2].setOnClickListener(null);
                    nextTurn();
                }
            }
        });
        img[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bleep.start();
                if(!elements.get(3).equals(shuffledList.get(nos_left)))
                {
                    if(rewards_left > 0)
                    {
                        if(mRewardedVideoAd.isLoaded())
                        {
                            displayAd();
                            rewards_left--;
                        }
                        else
                        {
                            endGame();
                        }
                    }
                    else
                    {
                        endGame();
                    }
                }
                else{
                    int image = getResources().getIdentifier("solleria.labs.spotit:drawable/" + elements.get(3), null, null);
                    img[3].setImageResource(image);
                    YoYo.with(Techniques.ZoomIn).playOn(img[3]);
                    img[3].setOnClickListener(null);
                    nextTurn();
                }
            }
        });
        img[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bleep.start();
                if(!elements.get(4).equals(shuffledList.get(nos_left)))
                {
                    if(rewards_left > 0)
                    {
                        if(mRewardedVideoAd.isLoaded())
                        {
                            displayAd();
                            rewards_left--;
                        }
                        else
                        {
                            endGame();
                        }
                    }
                    else
                    {
                        endGame();
                    }
                }
                else{
                    int image = getResources().getIdentifier("solleria.labs.spotit:drawable/" + elements.get(4), null, null);
                    img[4].setImageResource(image);
                    YoYo.with(Techniques.ZoomIn).playOn(img[4]);
                    img[4].setOnClickListener(null);
                    nextTurn();
                }
            }
        });
        img[5].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bleep.start();
                if(!elements.get(5).equals(shuffledList.get(nos_left)))
                {
                    if(rewards_left > 0)
                    {
                        if(mRewardedVideoAd.isLoaded())
                        {
                            displayAd();
                            rewards_left--;
                        }
                        else
                        {
                            endGame();
                        }
                    }
                    else
                    {
                        endGame();
                    }
                }
                else{
                    int image = getResources().getIdentifier("solleria.labs.spotit:drawable/" + elements.get(5), null, null);
                    img[5].setImageResource(image);
                    YoYo.with(Techniques.ZoomIn).playOn(img[5]);
                    img[5].setOnClickListener(null);
                    nextTurn();
                }
            }
        });
        img[6].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bleep.start();
                if(!elements.get(6).equals(shuffledList.get(nos_left)))
                {
                    if(rewards_left > 0)
                    {
                        if(mRewardedVideoAd.isLoaded())
                        {
                            displayAd();
                            rewards_left--;
                        }
                        else
                        {
                            endGame();
                        }
                    }
                    else
                    {
                        endGame();
                    }
                }
                else{
                    int image = getResources().getIdentifier("solleria.labs.spotit:drawable/" + elements.get(6), null, null);
                    img[6].setImageResource(image);
                    YoYo.with(Techniques.ZoomIn).playOn(img[6]);
                    img[6].setOnClickListener(null);
                    nextTurn();
                }
            }
        });
        img[7].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bleep.start();
                if(!elements.get(7).equals(shuffledList.get(nos_left)))
                {
                    if(rewards_left > 0)
                    {
                        if(mRewardedVideoAd.isLoaded())
                        {
                            displayAd();
                            rewards_left--;
                        }
                        else
                        {
                            endGame();
                        }
                    }
                    else
                    {
                        endGame();
                    }
                }
                else{
                    int image = getResources().getIdentifier("solleria.labs.spotit:drawable/" + elements.get(7), null, null);
                    img[7].setImageResource(image);
                    YoYo.with(Techniques.ZoomIn).playOn(img[7]);
                    img[7].setOnClickListener(null);
                    nextTurn();
                }
            }
        });
        img[8].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bleep.start();
                if(!elements.get(8).equals(shuffledList.get(nos_left)))
                {
                    if(rewards_left > 0)
                    {
                        if(mRewardedVideoAd.isLoaded())
                        {
                            displayAd();
                            rewards_left--;
                        }
                        else
                        {
                            endGame();
                        }
                    }
                    else
                    {
                        endGame();
                    }
                }
                else {
                    int image = getResources().getIdentifier("solleria.labs.spotit:drawable/" + elements.get(8), null, null);
                    img[8].setImageResource(image);
                    YoYo.with(Techniques.ZoomIn).playOn(img[8]);
                    img[8].setOnClickListener(null);
                    nextTurn();
                }
            }
        });
    }

    //Function for running next turn
    public void nextTurn()
    {
        // Runs even after the last object, so a turn countdown is left running through the
        // one-second pause; startNextLevel cancels it.
        runTimer();
        if(nos_left > 0 )
        {
            // Asks for shuffledList.get(nos_left - 1) and then decrements, so the handlers'
            // shuffledList.get(nos_left) names the same object.
            textView.animateText(base.concat(shuffledList.get(nos_left - 1)));
            nos_left--;
        }
        else
        {
            textView.animateText("Level complete!");
            // The one-second delay keeps "Level complete!" on screen before the board changes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(stop_clock >= 0) {
                        startNextLevel();
                    }
                    else
                    {
                        completedLevel();
                    }
                }
            },1000);
        }
    }

    //Function to run the timer
    public void runTimer ()
    {
        // Cancels the previous countdown so only one drives ticks and onFinish at a time.
        if(countDownTimer != null)
        {
            countDownTimer.cancel();
        }
        circularProgressBar.setProgress(0);
        ticks = 0;
        // Each turn lasts 10 s, so the bar divides by 10 and each tick adds 10%.
        countDownTimer = new CountDownTimer(timer,1000) {
            @Override
            public void onTick(long l) {
                ticks++;
                circularProgressBar.setProgress(ticks*100/(timer/1000));
            }

            @Override
            public void onFinish() {
                // Letting a turn run out ends the game just as a wrong tap does.
                endGame();
            }
        };
        countDownTimer.start();
    }

    //Function to terminate the game in case of timeout or a wrong pick
    public void endGame()
    {
        // Shows all nine pictures again so the player sees where each one was.
        setImages(elements,9);
        stopTimers();
        // No countdown is due once the game is over, so onResume starts none.
        countDownTimer = null;
        showGameOverDialog();
    }

    //Game Over Dialog
    public void showGameOverDialog()
    {
        // Builds the game-over dialog; its only button closes the activity.
        final AlertDialog.Builder builder = new AlertDialog.Builder(HardActivity.this);
        View dialogView = getLayoutInflater().inflate(R.layout.gameover_dialog,null);
        builder.setView(dialogView);
        ImageView continueButton = dialogView.findViewById(R.id.continue_button);
        ImageView overView = dialogView.findViewById(R.id.over_view);
        overView.setImageDrawable(getResources().getDrawable(R.drawable.lost));
        YoYo.with(Techniques.ZoomIn).duration(2000).playOn(overView);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sound.start();
                finish();
            }
        });
        final AlertDialog opDialog;
        opDialog = builder.create();
        // Applies the app's dialog animation style to this window.
        opDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_1;
        // A non-cancelable dialog leaves the continue button as the only way out.
        opDialog.setCancelable(false);
        // Fully transparent background, so only the inflated layout is drawn and no default frame.
        opDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        opDialog.show();
    }

    //Function to stop the timer
    public void stopTimers ()
    {
        // The countdown is cancelled but its reference is kept, so onResume can start it again.
        if(countDownTimer!= null)
        {
            countDownTimer.cancel();
        }
        circularProgressBar.setProgress(0);
    }


    //Function to start the next level
    public void startNextLevel ()
    {
        // Saves progress before anything else, so the finished level counts even if the screen is
        // closing.
        editor = sharedPref.edit();
        // Adds 7 to the running total, so the levels of one visit add up.
        progress += 7;
        editor.putInt("progress",progress);
        editor.apply();
        // Cancels the turn countdown that the final tap's nextTurn started; without this it would
        // call endGame ten seconds into the next level.
        stopTimers();
        // A screen closed during the "Level complete!" second keeps the saved level and starts no
        // other, whose game-over dialog would have no window to show in.
        if(isFinishing())
        {
            return;
        }
        // Keeps the memorize time at 6000 ms once it gets there; each earlier level takes 500 ms
        // off.
        if(stop_clock == 6000)
        {
            stop_clock = 6000;
        }
        else
        {
            stop_clock -= 500;
        }
        nos_left = 9;
        level++;
        levelText.animateText("Level "+String.valueOf(level));
        // Clears the shared answer list, which pickNRandom refills with nine new names.
        elements.clear();
        elements = pickNRandom(pool,9);
        setImages(elements,9);
        // Clearing is required because addAll appends; without it the list would hold 18 names and
        // the asks would come from the wrong positions.
        shuffledList.clear();
        shuffledList.addAll(elements);
        Collections.shuffle(shuffledList);
        textView.animateText("Memorize the position of objects!");
        circularProgressBar.setProgress(0);
        ticks = 0;
        // Same memorize countdown as in onCreate, using the shortened stop_clock.
        countDownTimer = new CountDownTimer(stop_clock,1000) {
            @Override
            public void onTick(long l) {
                ticks++;
                circularProgressBar.setProgress(ticks * 100 / (stop_clock / 1000));
            }

            @Override
            public void onFinish() {
                startGame();
            }
        };
        countDownTimer.start();
    }

    //Function to exit the game to start the new one
    public void completedLevel()
    {
        // Saves progress + 11 from the in-memory value without changing the field, then closes the
        // activity.
        editor = sharedPref.edit();
        // Adds 11 to the running total, then leaves the activity.
        editor.putInt("progress",progress+11);
        editor.apply();
        finish();
    }

    //Stopping the timers while app is put into background
    @Override
    protected void onPause() {
        // Cancels the running countdown so it cannot end a turn or the game while the screen is
        // hidden.
        super.onPause();
        stopTimers();
    }

    //Starting the stopped timer again when the app comes back
    @Override
    protected void onResume() {
        super.onResume();
        // Starts the countdown that onPause stopped again, from its full length.
        if(countDownTimer != null)
        {
            countDownTimer.cancel();
            // Resetting ticks makes the bar start from 0 again, matching the full-length restart.
            ticks = 0;
            countDownTimer.start();
        }
    }

    //Releasing the sounds
    @Override
    protected void onDestroy() {
        // The players are released here and must not be started after this point.
        super.onDestroy();
        sound.release();
        bleep.release();
    }

    //Ad display dialog
    public void displayAd()
    {
        // Cancels the turn countdown before countDownTimer is replaced by the offer countdown.
        stopTimers();
        final AlertDialog.Builder builder = new AlertDialog.Builder(HardActivity.this);
        View dialogView = getLayoutInflater().inflate(R.layout.ad_skip_layout,null);
        builder.setView(dialogView);
        adDialog = builder.create();
        adDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_1;
        adDialog.setCancelable(false);
        adDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        adDialog.show();

        //Getting the views
        adprogress = dialogView.findViewById(R.id.ad_timer);
        ImageView continueButton = dialogView.findViewById(R.id.ad_continue);


        adprogress.setProgress(0);
        ticks = 0;
        // Offer countdown: 5 s with each tick adding 20%; if it runs out the dialog closes and the
        // game ends.
        countDownTimer = new CountDownTimer(5000,1000) {
            @Override
            public void onTick(long l) {
                ticks++;
                adprogress.setProgress(ticks * 100 / 5);
            }

            @Override
            public void onFinish() {
                // Not accepting the offer in time counts as a loss.
                adDialog.dismiss();
                endGame();
            }
        };
        countDownTimer.start();

        //Setting the continue onclick
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels the offer countdown before the video plays; play resumes only through
                // onRewarded, and closing the video without it ends the game.
                countDownTimer.cancel();
                // Setting it to null marks that no countdown is running, which
                // onRewardedVideoAdClosed and onResume both check.
                countDownTimer = null;
                adprogress.setProgress(0);
                // Shows the video that was loaded in onCreate; isLoaded was checked before this
                // offer was made.
                mRewardedVideoAd.show();
                adDialog.dismiss();
            }
        });
    }
}
