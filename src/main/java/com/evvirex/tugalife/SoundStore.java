/*
 * Builds the full sound list from four parallel resource arrays, creating one Sound for each index
 * of the labels array.
 */
package com.evvirex.tugalife;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import java.util.ArrayList;
import java.util.Objects;

public abstract class SoundStore {

    public static ArrayList<Sound> getAllSounds(Context context) {

        Resources resources = context.getApplicationContext().getResources();

        TypedArray categories = resources.obtainTypedArray(R.array.categories);
        TypedArray names = resources.obtainTypedArray(R.array.labels);
        TypedArray subtitles = resources.obtainTypedArray(R.array.subtitles);
        TypedArray resourcesIds = resources.obtainTypedArray(R.array.ids);

        ArrayList<Sound> sounds = new ArrayList<>();

        // Index i of categories, subtitles and ids must describe the same sound as label i; the
        // loop runs to the labels length, so the other arrays need at least that many entries. A
        // missing id gives -1, and a missing label throws NullPointerException.
        for(int i = 0; i < names.length(); i++) {
            String cathegory = categories.getString(i);
            String name = names.getString(i);
            String subtitle = subtitles.getString(i);
            int resourceId = resourcesIds.getResourceId(i, -1);
            sounds.add(new Sound(cathegory,Objects.requireNonNull(name),subtitle,resourceId));
        }

        categories.recycle();
        names.recycle();
        subtitles.recycle();
        resourcesIds.recycle();

        return sounds;
    }

}
