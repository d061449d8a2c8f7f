/*
 * Checks playback from Futebol's cards. A tap plays the card's raw sound and colours the card. A
 * tap on another card releases the first player. When a sound ends the card returns to normal.
 * Pausing the activity releases the player, and a tap after resume plays again.
 */
package com.evvirex.tugalife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

public class SoundPlayerTest extends AppTest {

    @Before
    public void openFutebol() {
        openTile("Futebol");
    }

    @Test
    public void aTapOnACardPlaysItsSound() {
        click(card(0));

        assertTrue(isPlaying(0));
        assertEquals(R.raw.futebol, lastPlayer().getSourceResId());
        assertEquals(State.STARTED, lastPlayer().getState());
    }

    @Test
    public void aTapOnAnotherCardStopsTheFirstAndPlaysIt() {
        click(card(0));
        // The first shadow is kept before the second tap adds a newer one to players.
        ShadowMediaPlayer first = lastPlayer();
        click(card(1));

        assertFalse(isPlaying(0));
        assertTrue(isPlaying(1));
        assertEquals(State.END, first.getState());
        assertEquals(R.raw.futebol2, lastPlayer().getSourceResId());
        assertEquals(State.STARTED, lastPlayer().getState());
    }

    @Test
    public void theEndOfTheSoundReturnsTheCardToNormal() {
        click(card(0));
        // 400 ms passes the 300 ms length set in AppTest.
        wait(400);

        assertFalse(isPlaying(0));
        assertEquals(State.END, lastPlayer().getState());
    }

    @Test
    public void pausingStopsTheSoundAndATapAfterResumePlaysAgain() {
        click(card(0));
        controller.pause();
        // Pause leaves the player released (END), not merely paused.
        assertEquals(State.END, lastPlayer().getState());

        controller.resume();
        click(card(1));
        assertEquals(R.raw.futebol2, lastPlayer().getSourceResId());
        assertEquals(State.STARTED, lastPlayer().getState());
    }
}
