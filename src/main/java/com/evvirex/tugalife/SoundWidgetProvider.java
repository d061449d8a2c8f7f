package com.evvirex.tugalife;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.widget.RemoteViews;

import java.util.Objects;

public class SoundWidgetProvider extends AppWidgetProvider {

    public static String PLAY_SOUND = "PlaySound";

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
        if (Objects.equals(intent.getAction(), PLAY_SOUND)) {
            // The sound resource comes from the extra set in updateAppWidget; -1 only when it is
            // absent.
            int soundId = intent.getIntExtra("KEY_ID", -1);
            MediaPlayer player = MediaPlayer.create(context, soundId);
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Each widget keeps the sound it was given, so that later updates show it again.
        SharedPreferences widget = context.getSharedPreferences("widget" + appWidgetId, Context.MODE_PRIVATE);
        if(!MainActivity.widgetName.isEmpty()) {
            widget.edit().putString("name", MainActivity.widgetName).putInt("watermark", MainActivity.widgetWatermarkId)
                    .putInt("sound", MainActivity.widgetSoundId).apply();
        }
        String widgetName = widget.getString("name", "");
        Intent intent = new Intent(context, SoundWidgetProvider.class);
        intent.putExtra("KEY_ID", widget.getInt("sound", -1));
        intent.setAction(PLAY_SOUND);

        // Using appWidgetId as the request code keeps one distinct PendingIntent per widget
        // instance, and the update puts the sound that it shows in it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        views = new RemoteViews(context.getPackageName(), R.layout.sound_widget);
        // widgetName is cleared after one use, so only the first widget updated afterwards gets
        // the sound; the others show the placeholder text until they are given one.
        if(widgetName.isEmpty()) {
            views.setTextViewText(R.id.widget_text, "---- Usa a App para adicionares atalhos aqui ----");
            views.setTextViewText(R.id.widget_button, "---- Usa a App para adicionares atalhos aqui ----");
        }
        else {
            views.setTextViewText(R.id.widget_text, widgetName);
            views.setTextViewText(R.id.widget_button, widgetName);
            views.setImageViewResource(R.id.widget_watermark, widget.getInt("watermark", 0));
            views.setOnClickPendingIntent(R.id.widget_button, pendingIntent);
            MainActivity.widgetName = "";
        }
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

}
