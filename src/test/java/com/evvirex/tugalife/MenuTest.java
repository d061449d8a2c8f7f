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
import android.view.View;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;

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
        openTile("Futebol");
        click(R.id.overlay2);
        wait(1100);
    }

    @After
    public void loseTheNetwork() {
        network(false);
    }

    /** Long-presses a card and picks an item of its menu. */
    private void menu(int card, int item) {
        card(card).performLongClick();
        idle();
        ListView items = adapter().powerMenu.getMenuListView();
        items.performItemClick(items.getChildAt(item), item, item);
        idle();
    }

    private void network(boolean available) {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            if (available) {
                callback.onAvailable(ShadowNetwork.newInstance(1));
            } else {
                callback.onLost(ShadowNetwork.newInstance(1));
            }
        }
    }

    @Test
    public void shareCopiesTheSoundToTheCacheAndOffersIt() throws Exception {
        network(true);
        menu(1, 0);

        File file = new File(activity.getCacheDir(), "TugaLife_Som_Dois_2.mp3");
        try (InputStream raw = activity.getResources().openRawResource(R.raw.futebol2)) {
            assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/mp3", send.getType());
        assertEquals(Uri.parse("content://com.evvirex.tugalife.provider/cache/TugaLife_Som_Dois_2.mp3"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareNamesTheFileAfterTheTitleAloneWhenTheSoundNameEndsInNoDigit() {
        network(true);
        menu(0, 0);

        assertTrue(new File(activity.getCacheDir(), "TugaLife_Som_Um.mp3").exists());
    }

    @Test
    public void shareWithoutANetworkWarnsUntilTheOverlayIsTapped() {
        network(true);
        network(false);
        menu(0, 0);
        wait(1100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.overlay).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_internet).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(R.id.overlay);
        wait(1100);
        assertEquals(View.GONE, activity.findViewById(R.id.overlay).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.no_internet).getVisibility());
    }

    @Test
    public void aShareThatFailsShowsTheErrorInAToast() {
        new File(activity.getCacheDir(), "TugaLife_Som_Um.mp3").mkdirs();
        network(true);
        menu(0, 0);

        assertTrue(ShadowToast.getTextOfLatestToast().contains("TugaLife_Som_Um.mp3"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void addToHomeScreenWithoutAWidgetAddedOpensTheAppSettings() {
        menu(0, 1);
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
        shadowOf(AppWidgetManager.getInstance(activity)).createWidget(SoundWidgetProvider.class, R.layout.sound_widget);
        wait(2000);

        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loopPlaysTheSoundOnLoopUntilTheStopButton() {
        menu(1, 2);
        wait(600);
        assertEquals(R.raw.futebol2, lastPlayer().getSourceResId());
        assertTrue(SoundAdapter.mp.isLooping());
        assertEquals(State.STARTED, lastPlayer().getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.overlay3).getVisibility());

        click(R.id.stop_button);
        wait(800);
        assertEquals(State.STOPPED, lastPlayer().getState());
        assertEquals(View.GONE, activity.findViewById(R.id.overlay3).getVisibility());
    }

    @Test
    public void backStopsTheLoop() {
        menu(0, 2);
        wait(600);
        activity.onBackPressed();
        wait(800);

        assertEquals(State.STOPPED, lastPlayer().getState());
        assertEquals(View.GONE, activity.findViewById(R.id.overlay3).getVisibility());
        assertEquals(2, names().size());
    }
}
