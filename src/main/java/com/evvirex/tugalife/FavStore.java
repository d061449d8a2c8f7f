/*
 * Stores per-sound favorite flags and a show-favorites switch in one SharedPreferences, through
 * one shared instance that init must create before getInstance returns non-null.
 */
package com.evvirex.tugalife;

import android.content.SharedPreferences;

public class FavStore {

    private final SharedPreferences prefs;
    private static FavStore instance;

    private FavStore(SharedPreferences prefs) {

        this.prefs = prefs;
    }

    public static void init(SharedPreferences prefs) {

        instance = new FavStore(prefs);
    }

    public static FavStore getInstance() {

        return instance;
    }
    /**
     * The subtitle is the key, so sounds that share a subtitle share one flag; apply writes in the
     * background.
     */
    public void setSoundFavorite(String subtitle, boolean check) {

        prefs.edit().putBoolean(subtitle, check).apply();
    }
    public boolean isSoundFavorite(String subtitle) { return prefs.getBoolean(subtitle, false); }
    public void setShowFavorites(boolean check) { prefs.edit().putBoolean("switch", check).apply(); }

}
