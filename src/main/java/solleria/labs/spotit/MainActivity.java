/*
 * Shows the game's start screen. It has three difficulty buttons that open the easy, medium and
 * hard game screens, a level number with a ring for progress toward the next level, a settings
 * dialog and a share button. Progress and the music and sound volumes live in a private
 * preferences file and are loaded in onCreate, progress again in onStart; the settings dialog
 * writes them back and updates the fields. Background music is a looping MediaPlayer that is released in onPause and
 * recreated in onResume, while a separate player makes the click sound on every button. An
 * interstitial ad is loaded at creation and shown, if it has finished loading, before a game
 * screen opens or when back is pressed.
 */
package solleria.labs.spotit;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

public class MainActivity extends AppCompatActivity {

    ImageView easy,medium,hard,settings,share;
    TextView level;
    CircularProgressBar circularProgressBar;
    MediaPlayer music,sound;
    /**
     * Length in milliseconds of the ring's fill animation, used by both onCreate and onStart.
     */
    int animationDuration = 3000;
    SharedPreferences.Editor editor;
    AlertDialog settingsDialog;
    SharedPreferences sharedPref;
    /**
     * Holds the level times 100 plus the percent within that level: 110 reads as level 1 with the
     * ring at 10, and 345 would read as level 3 with the ring at 45.
     */
    int progress;
    InterstitialAd mInterstitialAd;
    /**
     * Each is 0 or 1 and is passed straight to setVolume, so 1 means full volume and 0 means
     * muted.
     */
    int mVol,sVol;
    /**
     * Reassigned each time the settings dialog is built, because every dialog inflates its own
     * copy of the layout.
     */
    Switch music_s,sound_s;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //remove title bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        Typeface font = ResourcesCompat.getFont(this,R.font.cocon);

        sharedPref = getApplicationContext().getSharedPreferences("lights_out", Context.MODE_PRIVATE);
        // 110 is the starting value when nothing is saved, giving level 1 and a ring at 10.
        progress = sharedPref.getInt("progress", 110);
        mVol = sharedPref.getInt("mVol",1);
        sVol = sharedPref.getInt("sVol",1);

        easy = findViewById(R.id.easy_button);

        //initialize ads
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        //set up interstitial ad
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());


        // After the zoom each difficulty button is left slightly see-through, with alpha falling
        // from easy to hard.
        YoYo.with(Techniques.ZoomIn)
                .duration(1500)
                .onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        easy.setAlpha(0.8f);
                    }
                })
                .playOn(easy);

        medium = findViewById(R.id.medium_button);

        YoYo.with(Techniques.ZoomIn)
                .duration(1500)
                .onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        medium.setAlpha(0.75f);
                    }
                })
                .playOn(medium);

        hard = findViewById(R.id.hard_button);

        YoYo.with(Techniques.ZoomIn)
                .duration(1500)
                .onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        hard.setAlpha(0.7f);
                    }
                })
                .playOn(hard);

        level = findViewById(R.id.level_view_main);
        level.setTypeface(font);
        YoYo.with(Techniques.DropOut)
                .duration(1500)
                .playOn(level);

        settings = findViewById(R.id.imageView4);
        share = findViewById(R.id.shareimg);

        circularProgressBar=findViewById(R.id.level_progress);

        YoYo.with(Techniques.DropOut)
                .duration(1500)
                .playOn(circularProgressBar);

        // onResume releases this music player and makes a new one before anything starts it, so
        // only the click player made here is kept.
        music = MediaPlayer.create(getApplicationContext(),R.raw.sample);
        sound = MediaPlayer.create(getApplicationContext(),R.raw.cllick1);

        music.setLooping(true);

        // The int volumes widen to float, so 1 plays at full volume and 0 is silent.
        music.setVolume(mVol,mVol);
        sound.setVolume(sVol,sVol);

        // Integer division gives the level and the remainder fills the ring, so 110 shows "1" with
        // the ring at 10.
        level.setText(String.valueOf(progress/100));
        circularProgressBar.setProgressWithAnimation(progress%100, animationDuration);


        // Each difficulty button plays the click and shows the interstitial only if it has loaded,
        // then opens its game screen either way, so an ad that is not ready never blocks play.
        easy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sound.start();
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
                startActivity(new Intent(MainActivity.this,EasyActivity.class));
            }
        });

        medium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sound.start();
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
                startActivity(new Intent(MainActivity.this,MediumActivity.class));
            }
        });

        hard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sound.start();
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
                startActivity(new Intent(MainActivity.this,HardActivity.class));
            }
        });

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sound.start();
                showSettingsDialog();
            }
        });

        // Builds a plain-text send intent and lets the user pick the receiving app from a chooser.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sound.start();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, "Lights Out");
                intent.putExtra(Intent.EXTRA_TEXT, "Only 5% of the humans have efficient photographic memory! Play Lights Out daily to increase yours!\nhttps://play.google.com/store/apps/details?id=solleria.labs.spotit");
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, "Share game!"));
            }
        });
    }

    /**
     * Redraws the level and ring each time the screen becomes visible, rereading the saved
     * progress that a game screen may have raised.
     */
    @Override
    protected void onStart() {
        super.onStart();
        progress = sharedPref.getInt("progress", 110);
        level.setText(String.valueOf(progress/100));
        circularProgressBar.setProgressWithAnimation(progress%100, animationDuration);
    }

    /**
     * Builds a new dialog on every call from the settings layout and wires its switches and reset
     * button to the views of that freshly inflated layout.
     */
    public void showSettingsDialog() {

            AlertDialog.Builder settingsAlertDialogBuilder = new AlertDialog.Builder(this);

            View settingsMView = getLayoutInflater().inflate(R.layout.settings_layout, null);
            //findviewbyID of any element inside the dialog view must only be performed after getting the view like below.
            settingsAlertDialogBuilder.setView(settingsMView);
            settingsDialog = settingsAlertDialogBuilder.create();
            //use the custom dialog animation
            settingsDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_1;
            settingsDialog.setCancelable(true);
            //fully transparent white background
            settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
            settingsDialog.show();

            // Looked up on the inflated view rather than on the activity, because these views
            // belong to the dialog.
            ImageView reset_stats = settingsMView.findViewById(R.id.reset_stats);
            sound_s = settingsMView.findViewById(R.id.sound_swirch);
            music_s = settingsMView.findViewById(R.id.music_switch);

            // The switches are checked before their listeners are attached, so restoring the saved
            // state does not trigger a write back to preferences.
            if(sVol==1)
                sound_s.setChecked(true);

            if(mVol==1)
                music_s.setChecked(true);

            reset_stats.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Writes back 110, the same starting value onCreate uses, and updates the
                    // field too, so a later onStart also shows level 1.
                    editor = sharedPref.edit();
                    editor.putInt("progress",110);
                    editor.apply();
                    progress = 110;
                    Toast.makeText(MainActivity.this, "Progress Reset!", Toast.LENGTH_LONG).show();

                    // Set directly without animation to match the reset value of 110: ring at 10,
                    // level 1.
                    circularProgressBar.setProgress(10);
                    level.setText("1");

                }
            });

            // Reads the switch state, applies full or zero volume to the click player at once, and
            // saves the choice under sVol so the next onCreate restores it.
            sound_s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if(sound_s.isChecked())
                    {
                        sound.setVolume(1,1);
                        sVol = 1;
                        editor = sharedPref.edit();
                        editor.putInt("sVol",1);
                        editor.apply();
                    }
                    else
                    {
                        sound.setVolume(0,0);
                        sVol = 0;
                        editor = sharedPref.edit();
                        editor.putInt("sVol",0);
                        editor.apply();
                    }
                }
            });

            // Same pattern for the music player under mVol; a muted player keeps running, and only
            // its volume changes.
            music_s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if(music_s.isChecked())
                    {
                        music.setVolume(1,1);
                        mVol = 1;
                        editor = sharedPref.edit();
                        editor.putInt("mVol",1);
                        editor.apply();
                    }
                    else
                    {
                        music.setVolume(0,0);
                        mVol = 0;
                        editor = sharedPref.edit();
                        editor.putInt("mVol",0);
                        editor.apply();
                    }
                }
            });
    }

    /**
     * After the default back handling, shows the interstitial if it has loaded.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }

    /**
     * stopPlaying releases any earlier player, so a new one is created on every resume, because a
     * stopped or released MediaPlayer cannot simply be started again; the saved music volume and
     * looping are then applied again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        stopPlaying();
        music = MediaPlayer.create(getApplicationContext(),R.raw.sample);
        music.setVolume(mVol,mVol);
        music.setLooping(true);
        // A freshly created player is not yet playing, so this check leads to the music starting.
        if (!music.isPlaying())
            music.start();
    }

    /**
     * Releases the music whenever the screen leaves the foreground, including when a game screen
     * opens.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopPlaying();
    }

    /**
     * stopPlaying ignores a null player, so calling it again after onPause does nothing. The click
     * player is released here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlaying();
        sound.release();
    }

    /**
     * The back or home key stops the music and closes the screen. Every key then gets the default
     * handling, so volume keys still work and back still reaches onBackPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK || keyCode==KeyEvent.KEYCODE_HOME) {
            stopPlaying();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stops and releases the music player and nulls the field, so later calls skip it until
     * onResume makes a new one.
     */
    private void stopPlaying() {
        if (music != null) {
            music.stop();
            music.release();
            music = null;
        }
    }
}
