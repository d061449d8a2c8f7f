/*
 * Base for the app's Robolectric tests. Before each test it gives every simulated media file a 300
 * ms length, records each player that is made, then builds MainActivity and drains the main
 * looper. Subclasses act through the helpers. Because the main looper is paused, clicks only take
 * effect once idle() or wait() runs the posted work. After each test the activity is paused,
 * stopped and destroyed. restart() does the same and then builds a new activity, so anything that
 * survives it must have been saved by the app.
 */
package com.evvirex.tugalife;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** Starts MainActivity as the launcher does and drives it as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Replaced by each start(), so stopApp() and restart() always act on the newest activity.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    /** Every media player made while the test runs, oldest first. */
    final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void startApp() {
        // With a 300 ms length, a sound completes once wait() moves the clock past 300. MenuTest
        // sets a longer length after this runs.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Shadows are added in creation order, which lastPlayer() relies on. JUnit makes a new
        // test instance each time, so the list starts empty.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        start();
    }

    @After
    public void stopApp() {
        controller.pause().stop().destroy();
    }

    void start() {
        // setup() takes the activity through create, start and resume and makes it visible. Window
        // focus is then reported as well.
        controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        activity = controller.get();
        idle();
    }

    void restart() {
        stopApp();
        start();
    }

    /**
     * Runs every task already due on the paused main looper without moving its clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the main looper's clock forward by millis and runs whatever falls due, such as delayed
     * posts, animations and sound completions.
     */
    static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    RecyclerView grid() {
        return activity.findViewById(R.id.grid_view);
    }

    SoundAdapter adapter() {
        return (SoundAdapter) grid().getAdapter();
    }

    /** The names on the cards that the grid shows. */
    List<String> names() {
        List<String> names = new ArrayList<>();
        // Reads only the cards the RecyclerView has laid out as children.
        for (int i = 0; i < grid().getChildCount(); i++) {
            names.add(((TextView) grid().getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /** The subtitles on the cards that the grid shows. */
    List<String> subtitles() {
        List<String> subtitles = new ArrayList<>();
        for (int i = 0; i < grid().getChildCount(); i++) {
            subtitles.add(((TextView) grid().getChildAt(i).findViewById(R.id.phrase)).getText().toString());
        }
        return subtitles;
    }

    View card(int index) {
        return grid().getChildAt(index);
    }

    /**
     * Throws IndexOutOfBoundsException if no player has been made yet.
     */
    ShadowMediaPlayer lastPlayer() {
        return players.get(players.size() - 1);
    }

    /**
     * A card counts as playing only when its inner CardView's background equals colorPlaying.
     */
    boolean isPlaying(int index) {
        return ((CardView) card(index).findViewById(R.id.holder_button_inner)).getCardBackgroundColor().getDefaultColor()
                == ContextCompat.getColor(activity, R.color.colorPlaying);
    }

    void click(View view) {
        view.performClick();
        idle();
    }

    void click(int id) {
        click(activity.findViewById(id));
    }

    /**
     * A name not shown gives index -1, so card() returns null and the click fails.
     */
    void openTile(String name) {
        click(card(names().indexOf(name)));
    }
}
