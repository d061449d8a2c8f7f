/*
 * Drives MainActivity end to end through AppTest's helpers. It covers the tile grid, opening a
 * category and going back, the tutorial overlay, hearts and the favourites switch, the exit
 * dialog, the info panel and its store links, the ball that plays a sound, and the toolbar tint.
 * Several tests call restart() to check that hearts and a dismissed tutorial are read back by a
 * new activity. The wait() calls after a step let delayed work and animations finish before views
 * are checked.
 */
package com.evvirex.tugalife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MainActivityTest extends AppTest {

    private final String store = "details?id=com.evvirex.tugalife";

    @Test
    public void startShowsTheThirteenCategoryTiles() {
        // The order matters, because names() reads the cards in grid order.
        assertEquals(Arrays.asList("Futebol", "Apanhados", "TV & Vídeos", "Bruno Aleixo & Amigos",
                "Famosos", "Jorge Jesus", "Políticos", "Pérolas Do DBZ", "Balas & Bolinhos",
                "Vergonha Alheia", "Reis Da Internet", "O Preço Certo", "Malucos Do Riso"), names());
    }

    @Test
    public void aTileOpensItsCategoryWithTheBackButtonShowing() {
        openTile("TV & Vídeos");
        // 600 ms lets the delayed work started by the tap run before subtitles and alphas are
        // read.
        wait(600);

        assertEquals(Arrays.asList("TV E Vídeos, som 1", "TV E Vídeos, som 2"), subtitles());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.back_button).getVisibility());
        // Inside a category the ball button is dimmed to 0.3 and the info button to 0.5.
        assertEquals(0.3f, activity.findViewById(R.id.ball_button).getAlpha(), 0.01f);
        assertEquals(0.5f, activity.findViewById(R.id.info_button).getAlpha(), 0.01f);
    }

    @Test
    public void theTutorialShowsUntilItsOverlayIsTappedAndStaysDismissedAfterARestart() {
        openTile("Futebol");
        // The tutorial is checked only after 1100 ms have passed.
        wait(1100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tutorial3).getVisibility());

        click(R.id.overlay2);
        wait(1100);
        assertEquals(View.GONE, activity.findViewById(R.id.tutorial3).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.overlay2).getVisibility());

        // A new activity has to read the dismissal back, so passing after restart() shows it was
        // stored.
        restart();
        openTile("Futebol");
        wait(1100);
        assertEquals(View.GONE, activity.findViewById(R.id.tutorial3).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.overlay2).getVisibility());
    }

    @Test
    public void theHeartTogglesAndIsKeptAcrossARestart() {
        openTile("Futebol");
        ImageButton heart = card(0).findViewById(R.id.fav_button);
        click(heart);
        // getCreatedFromResId tells which drawable resource set the heart's image.
        assertEquals(R.drawable.fav_on, shadowOf(heart.getDrawable()).getCreatedFromResId());

        restart();
        openTile("Futebol");
        heart = card(0).findViewById(R.id.fav_button);
        assertEquals(R.drawable.fav_on, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.fav_off, shadowOf(((ImageButton) card(1).findViewById(R.id.fav_button)).getDrawable()).getCreatedFromResId());

        click(heart);
        assertEquals(R.drawable.fav_off, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // FavStore is queried with the sound's subtitle text.
        assertFalse(FavStore.getInstance().isSoundFavorite("Futebol, som 1"));
    }

    @Test
    public void theFavouritesSwitchShowsTheHeartedSoundsOfAllCategoriesAndUnheartingRemovesThem() {
        openTile("Futebol");
        click(card(0).findViewById(R.id.fav_button));
        click(R.id.back_button);
        openTile("Malucos Do Riso");
        click(card(1).findViewById(R.id.fav_button));

        // setChecked calls the switch listener directly, so no click is needed. idle() then runs
        // the list change.
        favourites().setChecked(true);
        idle();
        // The favourites list holds sounds from both categories, with Futebol's first.
        assertEquals(Arrays.asList("Futebol, som 1", "Malucos Do Riso, som 2"), subtitles());
        assertEquals(0f, activity.findViewById(R.id.empty_favorites2).getAlpha(), 0f);

        click(card(0).findViewById(R.id.fav_button));
        // 1100 ms lets the removal finish. The list shrinks from 2 to 1 here and to 0 below.
        wait(1100);
        assertEquals(Collections.singletonList("Malucos Do Riso, som 2"), subtitles());
        assertEquals(0f, activity.findViewById(R.id.empty_favorites2).getAlpha(), 0f);

        click(card(0).findViewById(R.id.fav_button));
        wait(1100);
        assertEquals(Collections.emptyList(), subtitles());
        // The empty hint fades in to 0.8 only once the last favourite is gone.
        assertEquals(0.8f, activity.findViewById(R.id.empty_favorites2).getAlpha(), 0.01f);
    }

    @Test
    public void theFavouritesSwitchWithNoneShowsTheEmptyHint() {
        favourites().setChecked(true);
        idle();

        assertEquals(Collections.emptyList(), names());
        // With nothing hearted, the hint checked is empty_favorites1, not the empty_favorites2
        // seen when the list empties.
        assertEquals(0.8f, activity.findViewById(R.id.empty_favorites1).getAlpha(), 0.01f);
    }

    @Test
    public void switchingFavouritesOffReturnsToTheOpenCategoryElseToTheTiles() {
        openTile("Jorge Jesus");
        // On then off with no idle() between them, so only the final state is checked.
        favourites().setChecked(true);
        favourites().setChecked(false);
        idle();
        assertEquals(Arrays.asList("Jorge Jesus, som 1", "Jorge Jesus, som 2"), subtitles());
        assertEquals(0f, activity.findViewById(R.id.empty_favorites1).getAlpha(), 0f);

        click(R.id.back_button);
        favourites().setChecked(true);
        favourites().setChecked(false);
        idle();
        // 13 is the full tile count, the same as in startShowsTheThirteenCategoryTiles.
        assertEquals(13, names().size());
    }

    @Test
    public void backFromACategoryReturnsToTheTiles() {
        openTile("Famosos");
        click(R.id.back_button);
        assertEquals(13, names().size());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.back_button).getVisibility());

        openTile("Famosos");
        // The system back key leads to the same tile grid as the back button.
        activity.onBackPressed();
        idle();
        assertEquals(13, names().size());
    }

    @Test
    public void backOnTheTilesAsksToExit() {
        activity.onBackPressed();
        idle();
        // The exit prompt is the latest dialog ShadowDialog recorded.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The negative button keeps the activity running. The positive button, below, finishes it.
        click(dialog.getButton(Dialog.BUTTON_NEGATIVE));
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        idle();
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesTheInfoPanel() {
        click(R.id.info_button);
        activity.onBackPressed();
        // Back closes the panel and opens no exit dialog, which the null latest dialog confirms.
        wait(1100);

        assertEquals(View.GONE, activity.findViewById(R.id.rate).getVisibility());
        assertEquals(0f, activity.findViewById(R.id.info_body1).getAlpha(), 0f);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theBallPlaysARandomSoundAndIgnoresTapsUntilItEnds() {
        View ball = activity.findViewById(R.id.ball_button);
        // The first tap makes one player and scales the ball up to 1.2.
        click(ball);
        assertEquals(1, players.size());
        assertTrue(lastPlayer().isReallyPlaying());
        assertEquals(1.2f, ball.getScaleX(), 0f);

        // A second tap while the sound plays makes no new player.
        click(ball);
        assertEquals(1, players.size());

        // 400 ms passes the 300 ms sound. The player ends up released (END) and the ball is back
        // at scale 1.
        wait(400);
        assertEquals(1f, ball.getScaleX(), 0f);
        assertEquals(State.END, lastPlayer().getState());
        click(ball);
        assertEquals(2, players.size());
    }

    @Test
    public void theBallReachesTheLastSound() {
        Set<Integer> played = new HashSet<>();
        // Each of the 300 taps is waited out so the ball accepts the next one. The test passes
        // once any pick lands on malucos2.
        for (int i = 0; i < 300; i++) {
            click(R.id.ball_button);
            played.add(lastPlayer().getSourceResId());
            wait(400);
        }
        assertTrue(played.contains(R.raw.malucos2));
    }

    @Test
    public void infoOpensThePanelWhoseButtonsOpenTheStorePage() {
        click(R.id.info_button);
        wait(600);
        assertEquals(1f, activity.findViewById(R.id.info_body1).getAlpha(), 0f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.google_play).getVisibility());

        click(R.id.rate);
        // getNextStartedActivity takes the started intents one by one, so each click is checked
        // against its own intent.
        assertEquals(Uri.parse("market://" + store), shadowOf(activity).getNextStartedActivity().getData());
        click(R.id.google_play);
        assertEquals(Uri.parse("market://" + store), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void theStoreButtonFallsBackToTheWebPageWithoutAStoreApp() {
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + store));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(activity.getApplication()).checkActivities(true);

        click(R.id.info_button);
        click(R.id.google_play);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void infoInsideACategoryReturnsToTheTiles() {
        openTile("Políticos");
        // Inside a category, the info button returns to the tiles and leaves the panel closed.
        click(R.id.info_button);

        assertEquals(13, names().size());
        assertEquals(0f, activity.findViewById(R.id.info_body1).getAlpha(), 0f);
    }

    @Test
    public void aTapOnTheToolbarRetintsTheGlasses() {
        ImageView glasses = activity.findViewById(R.id.glasses);
        Set<Object> tints = new HashSet<>();
        // Filters are collected in a set. Across 20 taps, none may be null and at least two must
        // differ.
        for (int i = 0; i < 20; i++) {
            click(R.id.toolbar);
            tints.add(glasses.getColorFilter());
        }
        assertFalse(tints.contains(null));
        assertTrue(tints.size() > 1);
    }

    private SwitchCompat favourites() {
        return activity.findViewById(R.id.fav_switch);
    }
}
