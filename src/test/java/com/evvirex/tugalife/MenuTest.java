/*
 * Tests the long-press menu on Futebol's cards: share, add to home screen and loop. Each test
 * opens Futebol and dismisses its tutorial overlay first. Menu items are picked by position in
 * PowerMenu's list, and that position changes with SDK_INT. Share checks the network off the main
 * thread, so share() polls until the answer is posted. Network state is set by calling the
 * activity's registered ConnectivityManager callbacks directly, and every test ends by reporting
 * the network lost.
 */
package com.evvirex.tugalife;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

public class MenuTest extends AppTest {

    @Before
    public void openFutebol() throws Exception {
        // FileProvider keeps the roots it read first, but each test has a data folder of its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Robolectric's simulated player can spin when a looping sound restarts: the loop outlasts the test.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Every test starts inside Futebol with overlay2 tapped away and its 1100 ms fade waited
        // out.
        openTile("Futebol");
        click(R.id.overlay2);
        wait(1100);
    }

    @After
    public void loseTheNetwork() {
        // Calls onLost on every registered callback, including in tests that never sent
        // onAvailable.
        network(false);
    }

    /** Long-presses a card and picks an item of its menu. */
    private void menu(int card, int item) {
        card(card).performLongClick();
        idle();
        // powerMenu is the adapter's menu opened by the long-press. Item positions depend on
        // SDK_INT, as belowOreoTheLoopItemComesSecondAndLoops shows.
        ListView items = adapter().powerMenu.getMenuListView();
        // performItemClick takes the row view, its position and an id. The position is passed for
        // both.
        items.performItemClick(items.getChildAt(item), item, item);
        idle();
    }

    /** Picks share, whose network check runs off the main thread, and waits for its answer. */
    private void share(int card) throws InterruptedException {
        menu(card, 0);
        // Sleeps in 25 ms steps, for at most 400 × 25 = 10 000 ms, while the main looper has
        // nothing queued. It stops as soon as the background check posts its answer.
        for (int i = 0; i < 400 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(25);
        }
        idle();
    }

    private ShadowConnectivityManager connectivity() {
        return shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    private void network(boolean available) {
        for (ConnectivityManager.NetworkCallback callback : connectivity().getNetworkCallbacks()) {
            if (available) {
                // Both availability and loss are reported for the network with id 1.
                callback.onAvailable(ShadowNetwork.newInstance(1));
            } else {
                callback.onLost(ShadowNetwork.newInstance(1));
            }
        }
    }

    @Test
    public void shareCopiesTheSoundToTheCacheAndOffersIt() throws Exception {
        // The network is reported available first. Without that, share takes the no-internet path
        // tested below.
        network(true);
        share(1);

        // Card 1's file gets the _2 suffix, and its bytes must match R.raw.futebol2 exactly.
        File file = new File(activity.getCacheDir(), "TugaLife_Som_Dois_2.mp3");
        try (InputStream raw = activity.getResources().openRawResource(R.raw.futebol2)) {
            assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/mp3", send.getType());
        // The URI is built from the provider authority, the cache root name and the file name.
        // That cache root is why openFutebol clears FileProvider's roots.
        assertEquals(Uri.parse("content://com.evvirex.tugalife.provider/cache/TugaLife_Som_Dois_2.mp3"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareNamesTheFileAfterTheTitleAloneWhenTheSoundNameEndsInNoDigit() throws Exception {
        network(true);
        share(0);

        // Card 0's file has no number suffix, unlike card 1's _2.
        assertTrue(new File(activity.getCacheDir(), "TugaLife_Som_Um.mp3").exists());
    }

    @Test
    public void shareWithoutANetworkWarnsUntilTheOverlayIsTapped() throws Exception {
        network(true);
        // Available then lost leaves the network reported gone.
        network(false);
        share(0);
        wait(1100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.overlay).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_internet).getVisibility());
        // With no network, no share chooser is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(R.id.overlay);
        wait(1100);
        assertEquals(View.GONE, activity.findViewById(R.id.overlay).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.no_internet).getVisibility());
    }

    @Test
    public void aShareThatFailsShowsTheErrorInAToast() throws Exception {
        // A directory with the target file's name makes writing the file fail. The toast must then
        // name that file.
        new File(activity.getCacheDir(), "TugaLife_Som_Um.mp3").mkdirs();
        network(true);
        share(0);

        assertTrue(ShadowToast.getTextOfLatestToast().contains("TugaLife_Som_Um.mp3"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void addToHomeScreenWithoutAWidgetAddedOpensTheAppSettings() {
        // On this SDK, item 1 is add to home screen.
        menu(0, 1);
        // At 500 ms the no_permission toast is up. After 2000 ms in total, the settings intent has
        // been started.
        wait(500);
        assertEquals(activity.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());

        wait(1500);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals(Uri.parse("package:com.evvirex.tugalife"), settings.getData());
    }

    @Test
    public void addToHomeScreenWithAWidgetAddedSaysNothing() {
        menu(0, 1);
        // A widget created within the wait counts as added, so neither a toast nor the settings
        // screen appears.
        shadowOf(AppWidgetManager.getInstance(activity)).createWidget(SoundWidgetProvider.class, R.layout.sound_widget);
        wait(2000);

        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void addToHomeScreenSaysNothingWhileThePinDialogIsUp() {
        menu(0, 1);
        // With window focus lost, the 2000 ms pass without a toast or settings even though no
        // widget exists yet.
        controller.windowFocusChanged(false);
        wait(2000);
        shadowOf(AppWidgetManager.getInstance(activity)).createWidget(SoundWidgetProvider.class, R.layout.sound_widget);

        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aRestartLeavesTheNetworkWatchedOnce() {
        restart();
        // Destroying the old activity must drop its callback, leaving only the new activity's one.
        assertEquals(1, connectivity().getNetworkCallbacks().size());
    }

    @Test
    public void loopPlaysTheSoundOnLoopUntilTheStopButton() {
        // On this SDK, item 2 is loop, and card 1 plays futebol2.
        menu(1, 2);
        wait(600);
        assertEquals(R.raw.futebol2, lastPlayer().getSourceResId());
        // The looping flag is read from the adapter's static player.
        assertTrue(SoundAdapter.mp.isLooping());
        assertEquals(State.STARTED, lastPlayer().getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.overlay3).getVisibility());

        // Stop leaves the player STOPPED rather than released.
        click(R.id.stop_button);
        wait(800);
        assertEquals(State.STOPPED, lastPlayer().getState());
        assertEquals(View.GONE, activity.findViewById(R.id.overlay3).getVisibility());
    }

    @Test
    public void belowOreoTheLoopItemComesSecondAndLoops() {
        // SDK_INT is a static field set by reflection to N_MR1. The finally block puts back
        // VANILLA_ICE_CREAM even if the menu pick throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            // Rebinding the cards builds their menus while SDK_INT is lowered.
            adapter().notifyDataSetChanged();
            idle();
            // Under N_MR1, loop is item 1.
            menu(1, 1);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
        wait(600);
        assertEquals(R.raw.futebol2, lastPlayer().getSourceResId());
        assertTrue(SoundAdapter.mp.isLooping());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.overlay3).getVisibility());
    }

    @Test
    public void backStopsTheLoop() {
        menu(0, 2);
        wait(600);
        // Back stops the loop and stays in the category, whose 2 cards remain instead of the 13
        // tiles.
        activity.onBackPressed();
        wait(800);

        assertEquals(State.STOPPED, lastPlayer().getState());
        assertEquals(View.GONE, activity.findViewById(R.id.overlay3).getVisibility());
        assertEquals(2, names().size());
    }
}
