/*
 * Runs the app's main screen: a staggered grid of sounds that SoundAdapter fills, a favourites
 * switch, a ball button that plays a random sound, an info panel with store links, a banner ad,
 * and several overlays (warning, tutorial, repeating-sound screen) that fade or slide in and out.
 * onCreate binds the views into fields, many of them static so the public static methods can reach
 * them without an instance. It then wires the listeners that move the adapter between its
 * categories, favourites and single-category listings. A network callback keeps ligadoARedes
 * current, and the tutorial flag is read from shared preferences at start and written back on
 * pause and destroy. Every static method touches fields that onCreate assigns, so an onCreate must
 * have run before any of them is called.
 */
package com.evvirex.tugalife;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;

/**
 * Activity that owns all of the main screen's views; the static members below act on whichever
 * instance ran onCreate last.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Static views and animations are assigned in onCreate and read by the static fade and
     * back-button methods further down.
     */
    private static RecyclerView grid;
    private static Animation shake;
    private static Animation shake_ball;
    private static Animation rotate_warning;
    /**
     * Public and static so the pulsing empty-favorites animation can be started on emptyFavorites1
     * from outside this class as well as from the switch listener.
     */
    public static Animation zeroEuros_anim;
    private ImageView garrafao;
    private TextView rate;
    private ImageView googlePlay;
    private static View ballButton;
    private TextView infoBody1, infoBody2, infoBody3, infoBody4;
    private static View infoButton;
    /**
     * True from fadeInOverlay3 until fadeOutOverlay3's fade reaches zero alpha; onBackPressed
     * checks it to close that overlay before anything else.
     */
    private static boolean isRepeatingSound;
    private ImageView glasses, zepovinho;
    /**
     * Keeps the ball button to one random player at a time; only that player's completion listener
     * clears it.
     */
    private boolean randomIsPlaying;
    private static View backButton;
    private MediaPlayer mpRandom;

    private static View overlay;
    private static View overlay2;
    private static View overlay3;

    private static View avisoInternet;

    private static View tutorial;
    private static View tutorial2;
    private static View tutorial3;
    /**
     * Loaded from and saved to the TUTORIAL preference; only the end of fadeOutTutorial sets it to
     * true.
     */
    public static boolean tutorialFeito;

    /**
     * The empty-favorites hint is shown and hidden through alpha (0.8 or 0), not through
     * visibility.
     */
    public static ImageView emptyFavorites1;
    public static TextView emptyFavorites2;

    /**
     * Sounds the ball button picks from; index 0 is never picked.
     */
    private ArrayList<Sound> ballSounds;

    public static AdView mAdView;

    public static final String TUTORIAL = "tutorial";
    /**
     * Both refer to the preferences file named TUTORIAL, which is separate from the activity
     * preferences handed to FavStore.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    /**
     * A new instance is created in each onResume and released in onPause and onDestroy.
     */
    private SoundPlayer soundPlayer;
    private ConnectivityManager.NetworkCallback networkCallback;

    private static SwitchCompat favSwitch;
    /**
     * Holds the last count passed to setFavoriteSize; a value of 0 makes turning the switch on
     * show the empty-favorites hint.
     */
    private static int favoriteSize;

    /**
     * True while the info panel is open; the back button, onBackPressed and both store links
     * branch on it.
     */
    private boolean infoActive;
    /**
     * Written from the network callback, true after onAvailable and false after onLost; it stays
     * false until the first callback arrives.
     */
    public static boolean ligadoARedes;

    private static View stop;
    private static View stopRon;
    private static View stopRonContainer;

    public static String widgetName = "";
    public static int widgetWatermarkId, widgetSoundId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // FavStore gets this activity's own preferences file, which is not the TUTORIAL file
        // opened further down.
        FavStore.init(this.getPreferences(Context.MODE_PRIVATE));

        grid = findViewById(R.id.grid_view);
        // The column count comes from an integer resource, so it can differ from one configuration
        // to another.
        grid.setLayoutManager(new StaggeredGridLayoutManager(getResources().getInteger(R.integer.num_cols), StaggeredGridLayoutManager.VERTICAL));
        // Every later change of listing goes through this adapter's onlyShow methods.
        grid.setAdapter(new SoundAdapter(SoundStore.getAllSounds(this)));

        // The initialization result is ignored; the banner request below is sent without waiting
        // for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }

        });
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        ImageView titulo = findViewById(R.id.titulo);
        favSwitch = findViewById(R.id.fav_switch);


        // Animations are loaded once and reused; the static ones are shared by the static methods.
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        shake_ball = AnimationUtils.loadAnimation(this, R.anim.shake_ball);
        Animation title_move = AnimationUtils.loadAnimation(this, R.anim.title_move);

        zeroEuros_anim = AnimationUtils.loadAnimation(this, R.anim.zero_euros_anim);

        rotate_warning = AnimationUtils.loadAnimation(this, R.anim.rotate_warning);

        backButton = findViewById(R.id.back_button);
        ballButton = findViewById(R.id.ball_button);
        infoButton = findViewById(R.id.info_button);
        infoBody1 = findViewById(R.id.info_body1);
        infoBody2 = findViewById(R.id.info_body2);
        infoBody3 = findViewById(R.id.info_body3);
        infoBody4 = findViewById(R.id.info_body4);
        garrafao = findViewById(R.id.garrafao);
        rate = findViewById(R.id.rate);
        googlePlay = findViewById(R.id.google_play);

        emptyFavorites1 = findViewById(R.id.empty_favorites1);
        emptyFavorites2 = findViewById(R.id.empty_favorites2);

        glasses = findViewById(R.id.glasses);
        zepovinho = findViewById(R.id.zepovinho);
        overlay = findViewById(R.id.overlay);
        overlay2 = findViewById(R.id.overlay2);
        overlay3 = findViewById(R.id.overlay3);

        avisoInternet = findViewById(R.id.no_internet);
        tutorial = findViewById(R.id.tutorial);
        tutorial2 = findViewById(R.id.tutorial2);
        tutorial3 = findViewById(R.id.tutorial3);

        stop = findViewById(R.id.stop_button);
        stopRon = findViewById(R.id.stop_ron);
        stopRonContainer = findViewById(R.id.stop_ron_container);

        // Glasses tint and header image are picked at random each time the activity is created; a
        // tap on the toolbar picks only a new tint.
        changeGlasses();
        changeHeaderImage();

        titulo.startAnimation(title_move);

        // The store links start hidden, and only fadeInInfo shows them.
        rate.setVisibility(View.GONE);
        googlePlay.setVisibility(View.GONE);

        // get all balls
        ballSounds = SoundStore.getAllSounds(this);

        // read TUTORIAL value from Shared Prefs
        prefs = getSharedPreferences(TUTORIAL, MODE_PRIVATE);
        // Defaults to false when the key was never written, as on a first run.
        tutorialFeito = prefs.getBoolean(TUTORIAL, false);
        // Editor for the same file; onPause and onDestroy save tutorialFeito through it.
        editor = getSharedPreferences(TUTORIAL, MODE_PRIVATE).edit();

        // track whether a network is available
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                ligadoARedes = true;
            }

            @Override
            public void onLost(Network network) {
                ligadoARedes = false;
            }
        };
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // From API 24 the callback follows the default network; on older versions it follows any
        // network that has the internet capability.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        } else {
            NetworkRequest request = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
            connectivityManager.registerNetworkCallback(request, networkCallback);
        }

        ConstraintLayout toolbar = findViewById(R.id.toolbar);
        toolbar.setOnClickListener(v -> {
            changeGlasses();
        });

        // The first listing follows the switch's checked state at this point in onCreate.
        if (favSwitch.isChecked()) {
            ((SoundAdapter) Objects.requireNonNull(grid.getAdapter())).onlyShowFavorites(MainActivity.this);
        } else {
            ((SoundAdapter) Objects.requireNonNull(grid.getAdapter())).onlyShowCategories(MainActivity.this);
        }

        // Turning the switch on lists favourites and, when favoriteSize is 0, shows the hint at
        // alpha 0.8 with the pulse animation. Turning it off hides the hint and goes back to the
        // category that the adapter's flags point to.
        favSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                ((SoundAdapter) Objects.requireNonNull(grid.getAdapter())).onlyShowFavorites(MainActivity.this);
                if (favoriteSize == 0) {
                    emptyFavorites1.setAlpha(0.8f);
                    emptyFavorites1.startAnimation(zeroEuros_anim);
                    emptyFavorites2.setAlpha(0.8f);
                }
            } else {
                emptyFavorites1.setAlpha(0.0f);
                emptyFavorites1.clearAnimation();
                emptyFavorites2.setAlpha(0.0f);
                // The flags are tested in this fixed order, so if several are set the first one
                // wins; with none set, the category overview is shown.
                if (((SoundAdapter) Objects.requireNonNull(grid.getAdapter())).showFutebol) {
                    ((SoundAdapter) Objects.requireNonNull(grid.getAdapter())).onlyShowFutebol(MainActivity.this);
                } else if (((SoundAdapter) Objects.requireNonNull(grid.getAdapter())).showApanhados) {
                    ((SoundAdapter) Objects.requireNonNull(grid.getAdapter())).onlyShowApanhados(MainActivity.this);
                } else if (((SoundAdapter) Objects.requireNonNull(grid.getAdapter())).showTvEVideos) {
                    ((SoundAdapter) Objects.requireNonNull(grid.getAdapter())).onlyShowTvEVideos(MainActivity.this);
                } else if (((SoundAdapter) Objects.requireNonNull(grid.getAdapter())).showAleixo) {
                    ((SoundAdapter) Objects.requireNonNull(grid.getAdapter())).onlyShowAleixo(MainActivity.this);
                } else if (((SoundAdapter) Objects.requireNonNull(grid.getAdapter())).showFamosos) {
                    ((SoundAdapter) Objects.requireNonNull(grid.getAdapter())).onlyShowFamosos(MainActivity.this);
                } else if (((SoundAdapter) Objects.requireNonNull(grid.getAdapter())).showJJ) {
                    ((SoundAdapter) Objects.requireNonNull(grid.getAdapter())).onlyShowJJ(MainActivity.this);
                } else if (((SoundAdapter) Objects.requireNonNull(grid.getAdapter())).showPoliticos) {
                    ((SoundAdapter) Objects.requireNonNull(grid.getAdapter())).onlyShowPoliticos(MainActivity.this);
                } else if (((SoundAdapter) Objects.requireNonNull(grid.getAdapter())).showDBZ) {
                    ((SoundAdapter) Objects.requireNonNull(grid.getAdapter())).onlyShowDBZ(MainActivity.this);
                } else if (((SoundAdapter) Objects.requireNonNull(grid.getAdapter())).showBalas) {
                    ((SoundAdapter) Objects.requireNonNull(grid.getAdapter())).onlyShowBalas(MainActivity.this);
                } else if (((SoundAdapter) Objects.requireNonNull(grid.getAdapter())).showVergonha) {
                    ((SoundAdapter) Objects.requireNonNull(grid.getAdapter())).onlyShowVergonha(MainActivity.this);
                } else if (((SoundAdapter) Objects.requireNonNull(grid.getAdapter())).showReisInternet) {
                    ((SoundAdapter) Objects.requireNonNull(grid.getAdapter())).onlyShowReisInternet(MainActivity.this);
                } else if (((SoundAdapter) Objects.requireNonNull(grid.getAdapter())).showPrecoCerto) {
                    ((SoundAdapter) Objects.requireNonNull(grid.getAdapter())).onlyShowPrecoCerto(MainActivity.this);
                } else if (((SoundAdapter) Objects.requireNonNull(grid.getAdapter())).showMalucos) {
                    ((SoundAdapter) Objects.requireNonNull(grid.getAdapter())).onlyShowMalucos(MainActivity.this);
                } else {
                    ((SoundAdapter) Objects.requireNonNull(grid.getAdapter())).onlyShowCategories(MainActivity.this);
                }
            }
            // Stored only after the listing has already been switched.
            FavStore.getInstance().setShowFavorites(isChecked);
        });

        // Inside a single category (neither categories-only nor favourites-only) this returns to
        // the categories, posts "Done" on EventBus and brings back the ball and info buttons. In
        // the top-level listings it does nothing unless the info panel is open.
        backButton.setOnClickListener(view -> {
            if (infoActive) {
                fadeOutInfo();
            } else if (!((SoundAdapter) Objects.requireNonNull(grid.getAdapter())).shouldShowCategoriesOnly && !((SoundAdapter) Objects.requireNonNull(grid.getAdapter())).shouldShowFavsOnly) {
                ((SoundAdapter) Objects.requireNonNull(grid.getAdapter())).onlyShowCategories(MainActivity.this);
                EventBus.getDefault().post("Done");
                ballButton.animate().alpha(1.0f).setDuration(500);
                ballButton.setClickable(true);
                infoButton.animate().alpha(1.0f).setDuration(500);
                infoButton.setClickable(true);
            }
        });


        ballButton.setOnClickListener(view -> {
            if (!randomIsPlaying) {
                // Set before the player is created, so a second tap while playback starts is
                // ignored.
                randomIsPlaying = true;
                // picks an index from 1 to size - 1
                int random = new Random().nextInt(ballSounds.size() - 1);
                // With 5 sounds, nextInt(4) yields 0..3 and the +1 selects index 1..4; a list with
                // fewer than two sounds makes nextInt throw IllegalArgumentException.
                mpRandom = MediaPlayer.create(getApplicationContext(), ballSounds.get(random + 1).getResourceId());
                // The completion listener releases the player and undoes both the shake and the 1.2
                // scale that are applied right after start().
                mpRandom.setOnCompletionListener(mediaPlayer -> {
                    mediaPlayer.release();
                    randomIsPlaying = false;
                    ballButton.clearAnimation();
                    ballButton.setScaleX(1);
                    ballButton.setScaleY(1);
                });
                mpRandom.start();
                ballButton.startAnimation(shake_ball);
                ballButton.setScaleX(1.2f);
                ballButton.setScaleY(1.2f);
            }
        });


        // Inside a single category the info button acts as a return to the categories; in the
        // top-level listings it opens the info panel.
        infoButton.setOnClickListener(view -> {
            if (!((SoundAdapter) Objects.requireNonNull(grid.getAdapter())).shouldShowCategoriesOnly && !((SoundAdapter) Objects.requireNonNull(grid.getAdapter())).shouldShowFavsOnly) {
                ((SoundAdapter) Objects.requireNonNull(grid.getAdapter())).onlyShowCategories(MainActivity.this);
                EventBus.getDefault().post("Done");
            } else {
                fadeInInfo();
            }
        });


        // Acts only while infoActive is true. It tries the market: scheme first and falls back to
        // the https store page when no app can handle that intent.
        googlePlay.setOnClickListener(view -> {
                    final String appPackageName = getPackageName();
                    if (infoActive) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                }
        );


        // Same behaviour as the store icon above: it needs infoActive and falls back from market:
        // to https.
        rate.setOnClickListener(view -> {
                    final String appPackageName = getPackageName();
                    if (infoActive) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                }
        );
    }

    public static void setFavoriteSize(int favorites) {
        MainActivity.favoriteSize = favorites;
    }

    /**
     * Banner height in pixels, which is 0 until the ad view has been laid out.
     */
    public static float getAdHeight() {
        return mAdView.getHeight();
    }

    /**
     * The overlay is made visible before its alpha is raised, so the 500 ms fade can be seen.
     */
    public static void fadeInOverlay() {
        overlay.setVisibility(View.VISIBLE);
        overlay.animate().alpha(1.0f).setDuration(500);
    }

    public static void fadeInOverlay2() {
        overlay2.setVisibility(View.VISIBLE);
        overlay2.animate().alpha(1.0f).setDuration(500);
    }

    /**
     * Marks a repeating sound as active, clears any earlier spin and resets the container's
     * rotation, then fades overlay3 in over 500 ms. Only when that fade ends does it start the
     * spin and bob animations and make the stop view clickable.
     */
    public static void fadeInOverlay3() {
        isRepeatingSound = true;
        stop.clearAnimation();
        stopRon.clearAnimation();
        stopRonContainer.setRotation(0);
        overlay3.setVisibility(View.VISIBLE);
        // A one-element array lets the anonymous listener update the count; each call to this
        // method starts again at 0.
        final int[] counter = {0};
        overlay3.animate().alpha(1.0f).setDuration(500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The animation and click setup runs only if the fade really reached full opacity;
                // an end caused by a fade-out that replaced it leaves them off.
                if (overlay3.getAlpha() == 1) {
                    RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setInterpolator(new LinearInterpolator());
                    // One full turn takes 90 s and then runs in reverse, so the stop view slowly
                    // turns one way and then back.
                    rotateAnimation.setDuration(90000);
                    rotateAnimation.setRepeatCount(Animation.INFINITE);
                    rotateAnimation.setRepeatMode(Animation.REVERSE);

                    // Moves stopRon 280 px up and back, 2 s each way, with no end.
                    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -280);
                    translateAnimation.setDuration(2000);
                    translateAnimation.setRepeatCount(Animation.INFINITE);
                    translateAnimation.setRepeatMode(Animation.REVERSE);

                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            // The repeat event fires at each 2 s leg, so every second one marks a
                            // full up-and-down cycle. On those, the container snaps to one of 8
                            // angles: nextInt(8) gives 0..7, and 3 gives 135 degrees.
                            counter[0]++;
                            if (counter[0] % 2 == 0) {
                                int random = new Random().nextInt(8);
                                stopRonContainer.setRotation(random * 45.0f);
                            }
                        }
                    });
                    stop.startAnimation(rotateAnimation);
                    stopRon.startAnimation(translateAnimation);

                    // The stop view only becomes clickable after the overlay is fully shown.
                    stop.setOnClickListener(view -> {
                        fadeOutOverlay3();
                    });
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Fades overlay out over 1 s and sets it GONE at the end.
     */
    public static void fadeOutOverlay() {
        overlay.animate().alpha(0.0f).setDuration(1000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view's animator keeps this listener for later animate() calls on the same
                // view, so this alpha check stops the end of a later fade-in from hiding the
                // overlay.
                if (overlay.getAlpha() == 0) {
                    overlay.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Same pattern as fadeOutOverlay, applied to overlay2.
     */
    public static void fadeOutOverlay2() {
        overlay2.animate().alpha(0.0f).setDuration(1000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (overlay2.getAlpha() == 0) {
                    overlay2.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Stops SoundAdapter.mp at once while overlay3 fades over 700 ms. isRepeatingSound stays true
     * until the fade ends, so a back press during the fade calls this method again.
     */
    public static void fadeOutOverlay3() {
        SoundAdapter.mp.stop();
        overlay3.animate().alpha(0.0f).setDuration(700).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The alpha check guards against the end of a fade-in run through the same
                // animator, as in fadeOutOverlay.
                if (overlay3.getAlpha() == 0) {
                    overlay3.setVisibility(View.GONE);
                    isRepeatingSound = false;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Slides the warning to translation 0 over 1 s. Once it is there, the warning starts
     * rotate_warning and a tap on overlay dismisses both.
     */
    public static void fadeInAvisoInternet() {
        avisoInternet.setVisibility(View.VISIBLE);
        avisoInternet.animate().translationY(0f).setDuration(1000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only an end at translation 0 arms the overlay tap; if fadeOutAvisoInternet
                // interrupts the slide, nothing is armed.
                if (avisoInternet.getTranslationY() == 0) {
                    avisoInternet.startAnimation(rotate_warning);
                    overlay.setOnClickListener(v -> {
                        // The listener removes itself first, so further taps while the fade runs
                        // do not start the fades again.
                        overlay.setOnClickListener(null);
                        fadeOutOverlay();
                        fadeOutAvisoInternet();
                    });
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * The rotate animation is cleared before the slide so the warning moves down without turning;
     * it travels 440 px over 1 s.
     */
    public static void fadeOutAvisoInternet() {
        avisoInternet.clearAnimation();
        avisoInternet.animate().translationY(440f).setDuration(1000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden only if the slide reached 440, so a view sent back up by
                // fadeInAvisoInternet before then stays visible.
                if (avisoInternet.getTranslationY() == 440) {
                    avisoInternet.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Shows all three tutorial views and slides tutorial up 270 px and tutorial2 down 150 px over
     * 1 s. When tutorial's slide ends, tutorial3 fades in, both moving views wobble, and a tap on
     * overlay2 dismisses them.
     */
    public static void fadeInTutorial() {
        tutorial.setVisibility(View.VISIBLE);
        tutorial2.setVisibility(View.VISIBLE);
        tutorial3.setVisibility(View.VISIBLE);
        tutorial2.animate().translationY(150f).setDuration(1000);
        tutorial.animate().translationY(-270f).setDuration(1000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                tutorial3.animate().alpha(1.0f).setDuration(500);
                tutorial.startAnimation(rotate_warning);
                tutorial2.startAnimation(rotate_warning);
                // Removes itself before fading, so a double tap does not run the fade-out twice.
                overlay2.setOnClickListener(v -> {
                    overlay2.setOnClickListener(null);
                    fadeOutOverlay2();
                    fadeOutTutorial();
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Fades tutorial3 over 500 ms while the other two slide away over 1 s; the listener sits on
     * tutorial2's longer slide.
     */
    public static void fadeOutTutorial() {
        tutorial3.animate().alpha(0f).setDuration(500);
        tutorial.animate().translationY(450f).setDuration(1000);
        tutorial2.animate().translationY(620f).setDuration(1000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // By the time the 1000 ms slide ends, tutorial3's 500 ms fade has finished, so
                // this check normally passes. The flag set here is saved on the next onPause or
                // onDestroy.
                if (tutorial3.getAlpha() == 0) {
                    tutorial.setVisibility(View.GONE);
                    tutorial2.setVisibility(View.GONE);
                    tutorial3.setVisibility(View.GONE);
                    tutorialFeito = true;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Closes the info panel: it brings back the grid, switch, ball and info buttons, and fades the
     * info texts and store links to zero.
     */
    public void fadeOutInfo() {
        grid.animate().alpha(1.0f).setDuration(1000);
        favSwitch.animate().alpha(1.0f).setDuration(1000);
        favSwitch.setClickable(true);
        ballButton.animate().alpha(1.0f).setDuration(1000);
        ballButton.setClickable(true);
        rate.animate().alpha(0.0f).setDuration(500);
        googlePlay.animate().alpha(0.0f).setDuration(500);
        infoBody4.animate().alpha(0.0f).setDuration(500);
        infoBody1.animate().alpha(0.0f).setDuration(500);
        infoBody2.animate().alpha(0.0f).setDuration(500);
        // The listener sits on infoBody3 alone, and the other faded views are set GONE along with
        // it once it reaches zero alpha.
        infoBody3.animate().alpha(0.0f).setDuration(500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (infoBody3.getAlpha() == 0) {
                    infoBody3.setVisibility(View.GONE);
                    rate.setVisibility(View.GONE);
                    googlePlay.setVisibility(View.GONE);
                    infoBody4.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Cleared at once, before the fades finish, so the store links stop responding right away.
        infoActive = false;
        rate.setClickable(false);
        googlePlay.setClickable(false);
        garrafao.animate().alpha(0f).setDuration(500);
        infoButton.animate().alpha(1.0f).setDuration(1000);
        infoButton.setClickable(true);
        backButton.setVisibility(View.INVISIBLE);
        backButton.clearAnimation();
    }

    /**
     * Opens the info panel over the grid: the grid fades to 0, the switch and buttons are dimmed
     * and made unclickable, and the texts, the store links and a shaking back button appear.
     */
    public void fadeInInfo() {
        infoActive = true;
        grid.animate().alpha(0.0f).setDuration(500);
        favSwitch.animate().alpha(0.5f).setDuration(500);
        favSwitch.setClickable(false);
        infoButton.animate().alpha(0.5f).setDuration(500);
        infoButton.setClickable(false);
        ballButton.animate().alpha(0.3f).setDuration(500);
        ballButton.setClickable(false);
        infoBody1.animate().alpha(1.0f).setDuration(500);
        infoBody2.animate().alpha(1.0f).setDuration(500);
        infoBody3.animate().alpha(1.0f).setDuration(500);
        // These need VISIBLE because fadeOutInfo leaves them GONE; infoBody1 and infoBody2 only
        // change alpha.
        infoBody3.setVisibility(View.VISIBLE);
        infoBody4.animate().alpha(1.0f).setDuration(500);
        infoBody4.setVisibility(View.VISIBLE);
        garrafao.animate().alpha(0.6f).setDuration(500);
        rate.setVisibility(View.VISIBLE);
        googlePlay.setVisibility(View.VISIBLE);
        rate.animate().alpha(1.0f).setDuration(500);
        googlePlay.animate().alpha(1.0f).setDuration(500);
        rate.setClickable(true);
        googlePlay.setClickable(true);
        backButton.setVisibility(View.VISIBLE);
        backButton.startAnimation(shake);
    }

    /**
     * nextInt(4) yields 0..3; 0 matches no case, so the images from the layout stay. Cases 1 to 3
     * swap the head and glasses images together, with matching margins, rotation or scale, so the
     * glasses stay aligned.
     */
    public void changeHeaderImage() {
        Random random = new Random();
        int mRand = random.nextInt(4);
        switch (mRand) {
            case 1:
                zepovinho.setImageResource(R.drawable.galo_3d);
                glasses.setImageResource(R.drawable.galo_oculos);
                ((ViewGroup.MarginLayoutParams) zepovinho.getLayoutParams()).setMargins(-10, 25, 70, 0);
                ((ViewGroup.MarginLayoutParams) glasses.getLayoutParams()).setMargins(-10, 25, 70, 0);
                break;
            case 2:
                zepovinho.setRotation(3f);
                glasses.setRotation(3f);
                zepovinho.setImageResource(R.drawable.menino_a_chorar_3d);
                glasses.setImageResource(R.drawable.menino_a_chorar_oculos);
                break;
            case 3:
                zepovinho.setImageResource(R.drawable.ronaldo_3d);
                zepovinho.setScaleX(1.7f);
                zepovinho.setScaleY(1.7f);
                glasses.setImageResource(R.drawable.ronaldo_oculos);
                glasses.setScaleX(1.7f);
                glasses.setScaleY(1.7f);
                break;
        }
    }

    /**
     * nextInt(9) + 1 yields 1..9, and each value picks one colour; for example a draw of 4 gives
     * pick 5, yellow. MULTIPLY tints the glasses toward that colour and keeps the image's shading.
     */
    public void changeGlasses() {
        int min = 1;
        int max = 9;
        Random r = new Random();
        int pick = r.nextInt(max - min + 1) + min;
        switch (pick) {
            case 1:
                glasses.setColorFilter(ContextCompat.getColor(this, R.color.red), PorterDuff.Mode.MULTIPLY);
                break;
            case 2:
                glasses.setColorFilter(ContextCompat.getColor(this, R.color.dark_blue), PorterDuff.Mode.MULTIPLY);
                break;
            case 3:
                glasses.setColorFilter(ContextCompat.getColor(this, R.color.light_blue), PorterDuff.Mode.MULTIPLY);
                break;
            case 4:
                glasses.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.MULTIPLY);
                break;
            case 5:
                glasses.setColorFilter(ContextCompat.getColor(this, R.color.yellow), PorterDuff.Mode.MULTIPLY);
                break;
            case 6:
                glasses.setColorFilter(ContextCompat.getColor(this, R.color.pink), PorterDuff.Mode.MULTIPLY);
                break;
            case 7:
                glasses.setColorFilter(ContextCompat.getColor(this, R.color.purple), PorterDuff.Mode.MULTIPLY);
                break;
            case 8:
                glasses.setColorFilter(ContextCompat.getColor(this, R.color.light_green), PorterDuff.Mode.MULTIPLY);
                break;
            case 9:
                glasses.setColorFilter(ContextCompat.getColor(this, R.color.dark_green), PorterDuff.Mode.MULTIPLY);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The flag is saved before teardown; apply writes it without blocking.
        editor.putBoolean(TUTORIAL, tutorialFeito);
        editor.apply();
        super.onDestroy();
        soundPlayer.release();
        ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new player is made on every resume, matching the release in onPause.
        soundPlayer = new SoundPlayer(this);
    }

    @Override
    public void onPause() {
        // Also saved here, since Android does not guarantee that onDestroy runs.
        editor.putBoolean(TUTORIAL, tutorialFeito);
        editor.apply();
        super.onPause();
        soundPlayer.release();
    }

    @Override
    public void onBackPressed() {
        // Order: close the info panel, then the repeating-sound overlay. At the top category
        // listing it asks before exiting; anywhere else it goes back to the categories.
        if (infoActive) {
            fadeOutInfo();
        } else if (isRepeatingSound) {
            fadeOutOverlay3();
        } else if (((SoundAdapter) Objects.requireNonNull(grid.getAdapter())).shouldShowCategoriesOnly && !((SoundAdapter) Objects.requireNonNull(grid.getAdapter())).shouldShowFavsOnly) {
            // The yes button calls the default back handling, which finishes the activity; the no
            // button just closes the dialog.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.exitTitle)
                    .setMessage(R.string.exitMessage)
                    .setNegativeButton(R.string.exitNo, null)
                    .setPositiveButton(R.string.exitYes, (dialog, which) -> super.onBackPressed()).create().show();
        } else {
            ((SoundAdapter) Objects.requireNonNull(grid.getAdapter())).onlyShowCategories(MainActivity.this);
            EventBus.getDefault().post("Done");
            ballButton.animate().alpha(1.0f).setDuration(500);
            ballButton.setClickable(true);
            infoButton.animate().alpha(1.0f).setDuration(500);
            infoButton.setClickable(true);
            // Unchecking fires the switch listener, which hides the empty-favorites hint and
            // stores the new state in FavStore.
            if (favSwitch.isChecked()) {
                favSwitch.setChecked(false);
            }
        }

    }

    /**
     * Shows the shaking back button and dims and disables the ball (0.3) and info (0.5) buttons.
     * The null checks let it run before onCreate has assigned the views.
     */
    public static void enableBackButtonAlpha() {
        if (backButton != null) {
            backButton.setVisibility(View.VISIBLE);
            backButton.startAnimation(shake);
        }
        if (ballButton != null) {
            ballButton.animate().alpha(0.3f).setDuration(500);
            ballButton.setClickable(false);
        }
        if (infoButton != null) {
            infoButton.animate().alpha(0.5f).setDuration(500);
            infoButton.setClickable(false);
        }
    }

    /**
     * Only hides the back button; the ball and info buttons are brought back by the back button
     * handler and onBackPressed.
     */
    public static void disableBackButtonAlpha() {
        if (backButton != null) {
            backButton.setVisibility(View.INVISIBLE);
            backButton.clearAnimation();
        }
    }
}
