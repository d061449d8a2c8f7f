/*
 * Checks the home-screen widget. A widget created before any card is long-pressed shows the
 * placeholder. One created after a long-press shows that sound's subtitle and its category
 * watermark, and plays that sound when tapped. The next widget shows the placeholder again. An
 * existing widget id keeps its sound through update broadcasts and changes only when another card
 * is long-pressed before the update.
 */
package com.evvirex.tugalife;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** Runs in a JVM of its own, so the widget meets the app as a new process does. */
public class SoundWidgetProviderTest extends AppTest {

    @Test
    public void theWidgetShowsThePlaceholderUntilACardIsLongPressedThenThatSoundWhichATapPlays() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(activity));
        // The placeholder is compared word for word.
        String placeholder = "---- Usa a App para adicionares atalhos aqui ----";
        View before = widgets.getViewFor(widgets.createWidget(SoundWidgetProvider.class, R.layout.sound_widget));
        assertEquals(placeholder, ((TextView) before.findViewById(R.id.widget_text)).getText().toString());

        openTile("Apanhados");
        // No idle() follows the long-press; the widget created next shows that card's sound.
        card(1).performLongClick();
        View widget = widgets.getViewFor(widgets.createWidget(SoundWidgetProvider.class, R.layout.sound_widget));
        assertEquals("Apanhados, som 2", ((TextView) widget.findViewById(R.id.widget_text)).getText().toString());
        assertEquals(R.drawable.apanhados, shadowOf(((ImageView) widget.findViewById(R.id.widget_watermark)).getDrawable()).getCreatedFromResId());

        click(widget.findViewById(R.id.widget_button));
        // The widget button's click shows up as a new started player for apanhados2.
        assertEquals(R.raw.apanhados2, lastPlayer().getSourceResId());
        assertEquals(State.STARTED, lastPlayer().getState());

        // The third widget is back to the placeholder, so the long-pressed sound went only to the
        // second widget.
        View after = widgets.getViewFor(widgets.createWidget(SoundWidgetProvider.class, R.layout.sound_widget));
        assertEquals(placeholder, ((TextView) after.findViewById(R.id.widget_text)).getText().toString());
    }

    @Test
    public void aWidgetKeepsItsSoundThroughUpdatesAndPlaysTheOneItShows() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(activity));
        openTile("Apanhados");
        card(0).performLongClick();
        // This one id is used for every update and click below.
        int id = widgets.createWidget(SoundWidgetProvider.class, R.layout.sound_widget);

        update(id);
        assertEquals("Apanhados, som 1", ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_text)).getText().toString());
        click(widgets.getViewFor(id).findViewById(R.id.widget_button));
        assertEquals(R.raw.apanhados, lastPlayer().getSourceResId());

        // A later long-press followed by an update moves this widget to card 1's sound.
        card(1).performLongClick();
        update(id);
        assertEquals("Apanhados, som 2", ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_text)).getText().toString());
        click(widgets.getViewFor(id).findViewById(R.id.widget_button));
        assertEquals(R.raw.apanhados2, lastPlayer().getSourceResId());
    }

    /** What the launcher sends when a widget's update period comes round. */
    private void update(int id) {
        // The intent targets the provider class and carries just this id in EXTRA_APPWIDGET_IDS.
        // idle() then delivers it.
        activity.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, activity, SoundWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        idle();
    }
}
