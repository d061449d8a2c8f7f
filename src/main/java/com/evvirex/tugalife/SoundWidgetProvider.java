package com.evvirex.tugalife;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.RemoteViews;

import java.util.Objects;

public class SoundWidgetProvider extends AppWidgetProvider {

    public static String PlAY_SOUND = "PlaySound";

    static RemoteViews views;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (Objects.equals(intent.getAction(), PlAY_SOUND)) {
            // The sound resource comes from the extra set in updateAppWidget; -1 only when it is
            // absent.
            int soundId = intent.getIntExtra("KEY_ID", -1);
            MediaPlayer.create(context, soundId).start();
        }
    }

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        Intent intent = new Intent(context, SoundWidgetProvider.class);
        intent.putExtra("KEY_ID", MainActivity.widgetSoundId);
        intent.setAction(PlAY_SOUND);

        // Using appWidgetId as the request code keeps one distinct PendingIntent per widget
        // instance.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, 0);

        views = new RemoteViews(context.getPackageName(), R.layout.sound_widget);
        // widgetName is cleared after one use, so only the first widget updated afterwards gets
        // the sound; later updates show the placeholder text.
        if(MainActivity.widgetName.isEmpty()) {
            views.setTextViewText(R.id.widget_text, "---- Usa a App para adicionares atalhos aqui ----");
            views.setTextViewText(R.id.widget_button, "---- Usa a App para adicionares atalhos aqui ----");
        }
        else {
            views.setTextViewText(R.id.widget_text, MainActivity.widgetName);
            views.setTextViewText(R.id.widget_button, MainActivity.widgetName);
            views.setImageViewResource(R.id.widget_watermark, MainActivity.widgetWatermarkId);
            views.setOnClickPendingIntent(R.id.widget_button, pendingIntent);
            // Clearing here means a later onUpdate rebuilds with the placeholder and no click
            // handler.
            MainActivity.widgetName = "";
        }
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

}
