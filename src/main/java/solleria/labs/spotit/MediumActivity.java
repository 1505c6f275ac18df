/*
 * Runs one session of a memory game on six image cells: six distinct objects drawn at random from
 * a fixed pool are shown for a memorize countdown, then covered, and the player must tap the cell
 * holding each object the hint names, in a shuffled order. elements holds the object in each cell
 * by index, shuffledList holds the same objects in asking order, and nos_left is both the count
 * still to find and the index in shuffledList of the current target. The single countDownTimer
 * field holds whichever countdown is live (memorize, per-turn or ad offer), and runTimer,
 * stopTimers, onPause and onResume all act on it. Finding all six starts a new level with a
 * shorter memorize phase, while a wrong tap either offers one rewarded video or ends the game, as
 * does a missed turn deadline.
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

public class MediumActivity extends AppCompatActivity{

    GridLayout gridLayout;
    CircularProgressBar circularProgressBar;
    /**
     * One view per grid cell, where img[i] is the cell whose object is elements.get(i).
     */
    ImageView[] img=new ImageView[6];
    HTextView textView,levelText;
    MediaPlayer sound,bleep;
    SharedPreferences.Editor editor;
    /**
     * Object name in each cell, by cell index; after pickNRandom this is the same list object as
     * answer.
     */
    ArrayList<String> elements= new ArrayList<>();
    /**
     * Filled and returned by pickNRandom, so whatever it returns is this shared list rather than a
     * new one.
     */
    ArrayList<String> answer= new ArrayList<>();
    /**
     * The same six names as elements in asking order, read from index 5 down to 0 as nos_left
     * falls.
     */
    ArrayList<String> shuffledList= new ArrayList<>();
    /**
     * Forty-nine distinct names, each also the name of a drawable looked up at runtime; being
     * distinct, each picked object matches exactly one cell.
     */
    ArrayList<String> pool = new ArrayList<>(Arrays.asList("anchor","bag","balloon","banana","basketball","boat","book","bottle","bucket","bulb","bus","camera","candle","cap","car","cat","chair","chess","coin","crown","dice","dog","dolphin","elephant","flag","headphone","juicebox","laptop","matches","motorbike","mouse","orange","pencil","pendrive","penguin","plane","popcorn","scissor","shirt","shoes","strawberry","suitcase","sword","tie","ufo","umbrella","violin","watch","zebra"));
    SharedPreferences sharedPref;
    /**
     * Shared by every countdown, so each one resets it to 0 before it starts.
     */
    int tickCount;
    RewardedVideoAd mRewardedVideoAd;
    /**
     * progress is the running total saved under "progress"; sVol is the saved sound volume.
     */
    int progress,sVol;

    String base="Spot the ";

    /**
     * timer is the per-turn limit and stop_clock the memorize phase, both in milliseconds; color
     * covers hidden cells.
     */
    int timer=10000;int nos_left=6; int level=1;int stop_clock=16000; int color=Color.parseColor("#202020");
    CountDownTimer countDownTimer;

    /**
     * Only one rewarded retry per screen visit, since startNextLevel does not reset it.
     */
    int rewards_left=1;

    /**
     * Kept in a field so the offer countdown's onFinish can dismiss the dialog it did not create.
     */
    AlertDialog adDialog;
    CircularProgressBar adprogress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(  R.layout.activity_medium);
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        //FONT
        Typeface typeface= ResourcesCompat.getFont(this,R.font.cocon);


        gridLayout=findViewById(R.id.grid_medium);
        textView= findViewById(R.id.medium_hint);textView.setTypeface(typeface);
        circularProgressBar =findViewById(R.id.medium_timer);
        levelText= findViewById(R.id.medium_level_text);levelText.setTypeface(typeface);levelText.animateText("Level:1");


        // Reads the volume and the progress total from the private preferences file that
        // startNextLevel and completedLevel write back to.
        sharedPref= getApplicationContext().getSharedPreferences("lights_out",MODE_PRIVATE);

        sVol = sharedPref.getInt("sVol", 1);

        sound= MediaPlayer.create(getApplicationContext(),R.raw.cllick1);
        // The stored int is used as both left and right gain, where 1 is full volume and 0 is
        // silent.
        sound.setVolume(sVol,sVol);
        bleep=MediaPlayer.create(getApplicationContext(),R.raw.bleep1);
        bleep.setVolume(sVol,sVol);

        // With nothing saved yet, the total starts at 110.
        progress= sharedPref.getInt("progress",110);


        ///Get Array of imageViews
        img[0]=findViewById(R.id.m_g_1);
        img[1]=findViewById(R.id.m_g_2);
        img[2]=findViewById(R.id.m_g_3);
        img[3]=findViewById(R.id.m_g_4);
        img[4]=findViewById(R.id.m_g_5);
        img[5]=findViewById(R.id.m_g_6);



        ///Set random 6 elements into the ImageViews from the pool of elements.
        elements=pickNRandom(pool,6);
        setImages(elements,6);
        // Copied then shuffled, so the asking order is independent of the cell order.
        shuffledList.addAll(elements);
        Collections.shuffle(shuffledList);
        textView.animateText("Memorize the position of objects!");

        circularProgressBar.setProgress(0);
        tickCount=0;
        // Memorize countdown: with stop_clock 16000 it ticks once a second and the bar shows
        // tickCount*100/16 with integer division, e.g. tick 8 gives 50; when it ends, startGame
        // covers the cells.
        countDownTimer = new CountDownTimer(stop_clock, 1000) {

            public void onTick(long millisUntilFinished) {
                tickCount++;
                circularProgressBar.setProgress(tickCount*100/(stop_clock/1000));
            }

            public void onFinish() {
                startGame();
            }
        };
        countDownTimer.start();

        //AD
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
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
                if(countDownTimer==null){
                    endGame();
                }
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // Give the player another try at the current object
                nos_left++;
                // nextTurn names shuffledList.get(nos_left-1) and then decrements, so after a miss
                // with nos_left 3 this makes it 4, the hint repeats shuffledList.get(3), and
                // nos_left is back to 3.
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
     * Loaded once per visit; a wrong tap checks isLoaded before offering the video.
     */
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                new AdRequest.Builder().build());
    }

    /**
     * Resolves each name to a drawable in the app package by identifier lookup; n must not exceed
     * the list size or the six cells.
     */
    public void setImages(ArrayList<String> lis,int n) {
        for (int i = 0; i < n; i++) {
            int res = getResources().getIdentifier("solleria.labs.spotit:drawable/" + lis.get(i), null, null);

            img[i].setImageResource(res);
        }
    }

    /**
     * Shuffles a copy, leaving pool's order untouched, then takes its first n into answer; n must
     * not exceed the pool size or get throws.
     */
    public ArrayList<String> pickNRandom(ArrayList<String> lis, int n) {
        ArrayList<String> copy = new ArrayList<String>(lis.size());
        copy.addAll(lis);
        Collections.shuffle(copy);

        answer.clear();
        for (int i = 0; i < n; i++) {
            answer.add(copy.get(i));
        }
        // Reorders the picked names again before they are assigned to cells.
        Collections.shuffle(answer);
        return answer;
    }

    /**
     * Covers all six cells, starts the first turn's timer and hint, then attaches the six tap
     * listeners, which differ only in their cell index.
     */
    public void startGame(){

        img[0].setImageDrawable(new ColorDrawable(color));img[1].setImageDrawable(new ColorDrawable(color));
        img[2].setImageDrawable(new ColorDrawable(color));img[3].setImageDrawable(new ColorDrawable(color));
        img[4].setImageDrawable(new ColorDrawable(color));img[5].setImageDrawable(new ColorDrawable(color));

        nextTurn();

        img[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bleep.start();
                // After nextTurn, nos_left is the index of the current target, e.g. 5 on the first
                // turn, so this compares the cell's object with shuffledList.get(5).
                if (elements.get(0).equals(shuffledList.get(nos_left))) {
                    int res = getResources().getIdentifier("solleria.labs.spotit:drawable/" + elements.get(0), null, null);
                    img[0].setImageResource(res);
                    YoYo.with(Techniques.ZoomIn).playOn(img[0]);
                    // A found cell stops responding; otherwise a second tap would be checked
                    // against a later target and count as a miss.
                    img[0].setOnClickListener(null);
                    nextTurn();
                } else {
                    // A miss offers the video only while the single retry is unused and an ad has
                    // finished loading; otherwise the game ends at once.
                    if (rewards_left > 0) {
                        if (mRewardedVideoAd.isLoaded()) {
                            displayAd();
                            // displayAd only shows the offer, so the retry is used up even if the
                            // player lets the offer run out.
                            rewards_left--;
                        } else {
                            endGame();
                        }
                    }else{
                        endGame();
                    }
                }
            }
        });

        img[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bleep.start();
                if(elements.get(1).equals(shuffledList.get(nos_left))) {
                    int res = getResources().getIdentifier("solleria.labs.spotit:drawable/" + elements.get(1), null, null);
                    img[1].setImageResource(res);
                    YoYo.with(Techniques.ZoomIn).playOn(img[1]);
                    img[1].setOnClickListener(null);
                    nextTurn();
                }else {
                    if (rewards_left > 0) {
                        if (mRewardedVideoAd.isLoaded()) {
                            displayAd();
                            rewards_left--;
                        } else {
                            endGame();
                        }
                    }else{
                        endGame();
                    }
                }
            }
        });
        img[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bleep.start();
                if(elements.get(2).equals(shuffledList.get(nos_left))){
                    int res=getResources().getIdentifier("solleria.labs.spotit:drawable/"+elements.get(2),null,null);
                    img[2].setImageResource(res);
                    YoYo.with(Techniques.ZoomIn).playOn(img[2]);
                    img[2].setOnClickListener(null);
                    nextTurn();
                }else{
                    if (rewards_left > 0) {
                        if (mRewardedVideoAd.isLoaded()) {
                            displayAd();
                            rewards_left--;
                        } else {
                            endGame();
                        }
                    }else{
                        endGame();
                    }
                }
            }
        });
        img[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bleep.start();
                if(elements.get(3).equals(shuffledList.get(nos_left))){
                    int res=getResources().getIdentifier("solleria.labs.spotit:drawable/"+elements.get(3),null,null);
                    img[3].setImageResource(res);
                    YoYo.with(Techniques.ZoomIn).playOn(img[3]);
                    img[3].setOnClickListener(null);
                    nextTurn();
                }else{
                    if (rewards_left > 0) {
                        if (mRewardedVideoAd.isLoaded()) {
                            displayAd();
                            rewards_left--;
                        } else {
                            endGame();
                        }
                    }else{
                        endGame();
                    }
                }
            }
        });
        img[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bleep.start();
                if(elements.get(4).equals(shuffledList.get(nos_left))){
                    int res=getResources().getIdentifier("solleria.labs.spotit:drawable/"+elements.get(4),null,null);
                    img[4].setImageResource(res);
                    YoYo.with(Techniques.ZoomIn).playOn(img[4]);
                    img[4].setOnClickListener(null);
                    nextTurn();
                }else{
                    if (rewards_left > 0) {
                        if (mRewardedVideoAd.isLoaded()) {
                            displayAd();
                            rewards_left--;
                        } else {
                            endGame();
                        }
                    }else{
                        endGame();
                    }
                }
            }
        });
        img[5].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bleep.start();
                if(elements.get(5).equals(shuffledList.get(nos_left))){
                    int res=getResources().getIdentifier("solleria.labs.spotit:drawable/"+elements.get(5),null,null);
                    img[5].setImageResource(res);
                    YoYo.with(Techniques.ZoomIn).playOn(img[5]);
                    img[5].setOnClickListener(null);
                    nextTurn();
                }else{
                    if (rewards_left > 0) {
                        if (mRewardedVideoAd.isLoaded()) {
                            displayAd();
                            rewards_left--;
                        } else {
                            endGame();
                        }
                    }else{
                        endGame();
                    }
                }
            }
        });
    }

    /**
     * Restarts the 10-second turn timer on every call, including the level-complete call, whose
     * timer startNextLevel later cancels through stopTimers.
     */
    public void nextTurn(){
        runTimer();
        if(nos_left>0) {
            // Example: with nos_left 6 the hint names shuffledList.get(5) and nos_left becomes 5,
            // matching the index the tap listeners compare against.
            textView.animateText(base.concat(shuffledList.get(nos_left-1)));
            nos_left--;
        }else{
            textView.animateText("Level complete!");
            // The one-second delay leaves "Level complete!" on screen before the next memorize
            // phase replaces the cells.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {



                    // stop_clock only ever drops to 4000, so this branch
                    // always calls startNextLevel.
                    if(stop_clock >=0){
                        startNextLevel();
                    }else{
                        completedLevel();
                    }
                }
            },1000);

        }
    }

    /**
     * Cancels the previous countdown first, since the field holds only one; with timer 10000 each
     * tick adds 10 to the bar, and running out ends the game.
     */
    public void runTimer(){
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
        circularProgressBar.setProgress(0);
        tickCount=0;
        countDownTimer= new CountDownTimer(timer, 1000) {

            public void onTick(long millisUntilFinished) {
                tickCount++;
                circularProgressBar.setProgress(tickCount*100/(timer/1000));
            }

            public void onFinish() {
                endGame();
            }
        };
        countDownTimer.start();
    }

    public void endGame(){
        // Reveals every cell so the player can see where the objects were.
        setImages(elements,6);
        stopTimers();
        // No countdown is due once the game is over, so onResume starts none.
        countDownTimer=null;
        showGameOverDialog();
    }

    /**
     * The dialog cannot be cancelled, so its continue button, which closes the screen, is the only
     * way out.
     */
    public void showGameOverDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.gameover_dialog, null);

        alertDialogBuilder.setView(dialogView);

        ImageView continueButton=dialogView.findViewById(R.id.continue_button);

        ImageView overImg=dialogView.findViewById(R.id.over_view);
        overImg.setImageDrawable(getResources().getDrawable(R.drawable.lost));
        YoYo.with(Techniques.ZoomIn).duration(2000).playOn(overImg);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sound.start();
                finish();
            }
        });


        AlertDialog dialog = alertDialogBuilder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_1;
        dialog.setCancelable(false);
        // A fully transparent background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        dialog.show();
    }

    /**
     * Cancels but keeps the reference, which is what lets onResume restart the same countdown.
     */
    public void stopTimers(){
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
        circularProgressBar.setProgress(0);
    }

    /**
     * Awards 2 progress points, then, unless the screen is closing, starts a memorize phase that is
     * 500 ms shorter than the last one, with a floor of 4000 ms. Example: 16000 becomes 15500 at
     * level 2 and reaches 4000 after 24 level-ups.
     */
    public void startNextLevel(){
        editor= sharedPref.edit();
        // Keeps a running total, so the levels of one visit add up.
        progress+=2;
        editor.putInt("progress",progress);
        editor.apply();

        // Cancels the turn timer that nextTurn started when the level was completed.
        stopTimers();
        // A screen closed during the "Level complete!" second keeps the saved level and starts no
        // other, whose game-over dialog would have no window to show in.
        if(isFinishing()){
            return;
        }
        // At the floor the value stays 4000; above it each level removes 500.
        if(stop_clock==4000){
            stop_clock=4000;
        }else{
            stop_clock -=500;
        }
        nos_left=6;

        level++;
        levelText.animateText("Level "+String.valueOf(level));

        // elements and answer are the same list, so this clears both before pickNRandom refills
        // answer.
        elements.clear();
        elements=pickNRandom(pool,6);
        setImages(elements,6);

        shuffledList.clear();
        shuffledList.addAll(elements);
        Collections.shuffle(shuffledList);

        textView.animateText("Memorize the position of objects!");

        circularProgressBar.setProgress(0);
        tickCount=0;
        // Same memorize countdown as onCreate but with the shortened length, e.g. 15500 gives
        // stop_clock/1000 of 15, so tick 3 shows 3*100/15 = 20.
        countDownTimer = new CountDownTimer(stop_clock, 1000) {

            public void onTick(long millisUntilFinished) {
                tickCount++;
                circularProgressBar.setProgress(tickCount*100/(stop_clock/1000));
            }

            public void onFinish() {
                startGame();
            }
        };
        countDownTimer.start();
    }

    public void completedLevel(){
        // Awards 7 points, added to the running progress total.
        editor= sharedPref.edit();
        // The field progress itself is left unchanged before the screen closes.
        editor.putInt("progress",progress+7);
        editor.apply();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels whichever countdown is live and empties the bar while the screen is hidden.
        stopTimers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the countdown that onPause stopped again, from its full length.
        if(countDownTimer!=null){
            countDownTimer.cancel();
            tickCount=0;
            countDownTimer.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both players are created in onCreate, so they are released once here.
        sound.release();
        bleep.release();
    }

    /**
     * Pauses the turn by cancelling its timer, then shows the offer dialog with its own 5-second
     * countdown stored in countDownTimer, so onPause and onResume act on the offer instead.
     */
    public void displayAd(){
        stopTimers();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.ad_skip_layout, null);

        alertDialogBuilder.setView(dialogView);

        adDialog = alertDialogBuilder.create();
        adDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_1;
        adDialog.setCancelable(false);
        adDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        adDialog.show();

        adprogress = dialogView.findViewById(R.id.ad_timer);
        ImageView adContinue = dialogView.findViewById(R.id.ad_continue);
        adprogress.setProgress(0);
        tickCount = 0;

        // The player has five seconds to accept the ad before the game ends
        countDownTimer = new CountDownTimer(5000, 1000) {
            public void onTick(long millisUntilFinished) {
                tickCount++;
                // Five ticks fill the bar in steps of 20.
                adprogress.setProgress(tickCount * 100 / 5);
            }

            public void onFinish() {
                // The offer dialog is dismissed first so it does not remain over the game-over
                // dialog.
                adDialog.dismiss();
                endGame();
            }
        }.start();

        adContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelled before the ad is shown so the offer countdown cannot end the game
                // while the video plays. Play resumes only through onRewarded; closing the video
                // without it ends the game.
                countDownTimer.cancel();
                countDownTimer=null;
                adprogress.setProgress(0);
                mRewardedVideoAd.show();
                adDialog.dismiss();
            }
        });
    }
}
