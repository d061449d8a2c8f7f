/*
 * Drives the RecyclerView of sound cards from one list of Sound objects. Each filter rebuilds that
 * list by loading every sound from SoundStore and then deleting, in place, the ones that fail the
 * filter: favorites, the category cards, or one named category. Tapping a category card switches
 * to that category's filter. Tapping a sound highlights it and posts the Sound on the EventBus,
 * and the click listener itself subscribes to String events that reset its colors. A long press
 * stores the pressed sound's resource id, title and entry name in adapter fields, then opens a
 * PowerMenu that shares the sound as a cached mp3, asks to pin a home-screen widget, or loops it
 * in the static MediaPlayer. Those menu actions rely on a long press having set the fields first,
 * and the ACTION_DOWN handler must run before the long press so the menu knows whether to open
 * higher.
 */
package com.evvirex.tugalife;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.OnMenuItemClickListener;
import com.skydoves.powermenu.PowerMenu;
import com.skydoves.powermenu.PowerMenuItem;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * Adapter whose contents depend on which onlyShow method ran last. The flags below record that
 * mode, and the click, long-click and favorite listeners read them.
 */
public class SoundAdapter extends RecyclerView.Adapter<SoundAdapter.ViewHolder> {

    /**
     * shouldShowCategoriesOnly starts true, so the first list is treated as the category menu:
     * taps open categories, and long presses and favorite taps are ignored. Each showX flag is set
     * by its own onlyShow method and is cleared again only by onlyShowCategories.
     */
    public boolean shouldShowFavsOnly = false, shouldShowCategoriesOnly = true, showFutebol = false, showApanhados = false, showTvEVideos = false , showAleixo = false;
    public boolean showFamosos = false, showJJ = false, showPoliticos = false, showDBZ = false , showBalas = false;
    public boolean showVergonha = false, showReisInternet = false, showPrecoCerto = false, showMalucos = false;
    /**
     * Replaced by a fresh list from SoundStore in every onlyShow method and then trimmed in place.
     * Binding, getItemCount and all listeners index into whatever list is current.
     */
    private ArrayList<Sound> sounds;
    /**
     * Public and static, so one player is shared by every adapter instance and can be reached from
     * outside the class. Only the loop menu item assigns it here.
     */
    public static MediaPlayer mp;
    /**
     * Resource id of the sound last long-pressed. The loop item plays it.
     */
    private int soundId;
    /**
     * Written on ACTION_DOWN and read by the long-click listener that follows. The touch listener
     * returns false, so the down event reaches it before any long click can fire.
     */
    private float touchCoordinateY;
    private boolean isTouchTooLow;
    /**
     * fileId, fileTitle and fileName are filled on long press and read later by the share item, so
     * a share always uses the sound that was pressed last.
     */
    private int fileId;
    private String fileTitle, fileName;
    /**
     * Rebuilt on every bind, so this field holds the menu from the most recent onBindViewHolder. A
     * long press on any card shows that menu, and its listener uses the holder captured by that
     * bind for its context.
     */
    public PowerMenu powerMenu;
    /**
     * Number of widgets of this provider before the pin request. The delayed check compares it
     * with the count 500 ms later.
     */
    int widgetListSize;


    /**
     * Looks up the card's views once per inflated layout so that binding does not search the tree
     * again. The two color methods switch between the idle look and the playing look.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name, phrase;
        public ImageButton favButton;
        public ImageView button_watermark;
        public RelativeLayout buttonItself;
        public CardView card;

        public ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.name);
            phrase = v.findViewById(R.id.phrase);
            favButton = v.findViewById(R.id.fav_button);
            button_watermark = v.findViewById(R.id.button_watermark);
            buttonItself = v.findViewById(R.id.holder_button);
            card = v.findViewById(R.id.holder_button_inner);
        }

        /**
         * Idle look: white card and black text. The text is black in both modes, so only the card
         * background shows which card is playing.
         */
        public void setNormalColors() {
            card.setCardBackgroundColor(Color.WHITE);
            name.setTextColor(Color.BLACK);
            phrase.setTextColor(Color.BLACK);
        }

        /**
         * Playing look: the card takes R.color.colorPlaying, read through the item's context.
         */
        public void setPlayingColors() {
            card.setCardBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.colorPlaying));
            name.setTextColor(Color.BLACK);
            phrase.setTextColor(Color.BLACK);
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public SoundAdapter(ArrayList<Sound> sounds) {
        // Keeps the list exactly as it was given. The onlyShow methods later replace it with lists
        // loaded from SoundStore.
        this.sounds = sounds;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                         int viewType) {
        // attachToRoot is false because RecyclerView attaches each holder's view itself.
        View card = LayoutInflater.from(parent.getContext()).inflate(R.layout.sound_card, parent, false);
        return new ViewHolder(card);
    }

    /**
     * Returns false at once when MainActivity.ligadoARedes is false. Otherwise it runs one ping to
     * google.com in a shell process and blocks until the process exits. Exit code 0 means
     * connected. Any other code, or any exception while starting or waiting, gives false. Because
     * it blocks, the share item calls it on a background thread.
     */
    public boolean internetIsConnected() {
        boolean isConnected = false;
        if(MainActivity.ligadoARedes) {
            try {
                // "-c 1" sends one echo request, so the wait lasts at most one round trip plus
                // ping's own timeout.
                Process process = Runtime.getRuntime().exec("ping -c 1 google.com");
                int exitValue = process.waitFor();
                if (exitValue == 0) {
                    isConnected = true;
                }
            } catch (Exception e) {
            }
        }
        return isConnected;
    }

    /**
     * Favorites mode. It reloads all sounds, refreshes the whole list, and then removes each
     * non-favorite one at a time with its own removal notice. It finally reports the remaining
     * count to MainActivity. Example: [A fav, B, C fav] reports index 1 for B and ends as [A, C]
     * with a size of 2.
     */
    public void onlyShowFavorites(Context context) {
        shouldShowFavsOnly = true;
        shouldShowCategoriesOnly = false;
        MainActivity.disableBackButtonAlpha();
        sounds = SoundStore.getAllSounds(context);
        notifyDataSetChanged();
        // The card listener registered on the bus handles this String in onEvent and resets the
        // highlighted card to normal colors.
        EventBus.getDefault().post("FavoritesToggle");
        // Loops over a copy so that removing from sounds inside the loop cannot cause a
        // ConcurrentModificationException.
        for(Sound s : new ArrayList<>(sounds)) {
            if (!s.getFavorite()) {
                // The index is taken before removal, so it is the sound's position in the list as
                // already shrunk, which is the position RecyclerView expects.
                notifyItemRemoved(sounds.indexOf(s));
                sounds.remove(s);
            }
        }
        // Called after the loop, so MainActivity receives the count of favorites that are left,
        // which can be 0.
        MainActivity.setFavoriteSize(sounds.size());
    }

    /**
     * Returns to the category menu. It clears every category flag and keeps only sounds whose
     * category is "Categoria". These entries act as menu cards whose names the click switch maps
     * to the other onlyShow methods. Unlike the favorites path, it does not report a count.
     */
    public void onlyShowCategories(Context context) {
        shouldShowCategoriesOnly = true;
        shouldShowFavsOnly = false;

        showFutebol = false;
        showApanhados = false;
        showTvEVideos = false;
        showAleixo = false;
        showFamosos = false;
        showJJ = false;
        showPoliticos = false;
        showDBZ = false;
        showBalas = false;
        showVergonha = false;
        showReisInternet = false;
        showPrecoCerto = false;
        showMalucos = false;

        MainActivity.disableBackButtonAlpha();
        sounds = SoundStore.getAllSounds(context);
        notifyDataSetChanged();
        EventBus.getDefault().post("FavoritesToggle");
        for(Sound s : new ArrayList<>(sounds)) {
            if (!s.getCathegory().equals("Categoria")) {
                notifyItemRemoved(sounds.indexOf(s));
                sounds.remove(s);
            }
        }
    }

    /**
     * Shows one category: it keeps only sounds whose category equals "Futebol" and enables the
     * back-button alpha. The eleven methods below follow the same steps, each with its own
     * category string and flag.
     */
    public void onlyShowFutebol(Context context) {
        shouldShowFavsOnly = false;
        shouldShowCategoriesOnly = false;
        showFutebol = true;

        MainActivity.enableBackButtonAlpha();
        sounds = SoundStore.getAllSounds(context);
        notifyDataSetChanged();
        EventBus.getDefault().post("FavoritesToggle");
        for(Sound s : new ArrayList<>(sounds)) {
            if (!s.getCathegory().equals("Futebol")) {
                notifyItemRemoved(sounds.indexOf(s));
                sounds.remove(s);
            }
        }
    }

    public void onlyShowApanhados(Context context) {
        shouldShowFavsOnly = false;
        shouldShowCategoriesOnly = false;
        showApanhados = true;

        MainActivity.enableBackButtonAlpha();
        sounds = SoundStore.getAllSounds(context);
        notifyDataSetChanged();
        EventBus.getDefault().post("FavoritesToggle");
        for(Sound s : new ArrayList<>(sounds)) {
            if (!s.getCathegory().equals("Apanhados")) {
                notifyItemRemoved(sounds.indexOf(s));
                sounds.remove(s);
            }
        }
    }

    /**
     * The kept category string "TV E Vídeos" differs from the name of the card that triggers it,
     * "TV & Vídeos". Both spellings appear in the watermark and switch checks.
     */
    public void onlyShowTvEVideos(Context context) {
        shouldShowFavsOnly = false;
        shouldShowCategoriesOnly = false;
        showTvEVideos = true;

        MainActivity.enableBackButtonAlpha();
        sounds = SoundStore.getAllSounds(context);
        notifyDataSetChanged();
        EventBus.getDefault().post("FavoritesToggle");
        for(Sound s : new ArrayList<>(sounds)) {
            if (!s.getCathegory().equals("TV E Vídeos")) {
                notifyItemRemoved(sounds.indexOf(s));
                sounds.remove(s);
            }
        }
    }

    /**
     * Keeps "Bruno Aleixo E Amigos". Its menu card is named with "&" instead of "E".
     */
    public void onlyShowAleixo(Context context) {
        shouldShowFavsOnly = false;
        shouldShowCategoriesOnly = false;
        showAleixo = true;

        MainActivity.enableBackButtonAlpha();
        sounds = SoundStore.getAllSounds(context);
        notifyDataSetChanged();
        EventBus.getDefault().post("FavoritesToggle");
        for(Sound s : new ArrayList<>(sounds)) {
            if (!s.getCathegory().equals("Bruno Aleixo E Amigos")) {
                notifyItemRemoved(sounds.indexOf(s));
                sounds.remove(s);
            }
        }
    }

    public void onlyShowFamosos(Context context) {
        shouldShowFavsOnly = false;
        shouldShowCategoriesOnly = false;
        showFamosos = true;

        MainActivity.enableBackButtonAlpha();
        sounds = SoundStore.getAllSounds(context);
        notifyDataSetChanged();
        EventBus.getDefault().post("FavoritesToggle");
        for(Sound s : new ArrayList<>(sounds)) {
            if (!s.getCathegory().equals("Famosos")) {
                notifyItemRemoved(sounds.indexOf(s));
                sounds.remove(s);
            }
        }
    }

    public void onlyShowJJ(Context context) {
        shouldShowFavsOnly = false;
        shouldShowCategoriesOnly = false;
        showJJ = true;

        MainActivity.enableBackButtonAlpha();
        sounds = SoundStore.getAllSounds(context);
        notifyDataSetChanged();
        EventBus.getDefault().post("FavoritesToggle");
        for(Sound s : new ArrayList<>(sounds)) {
            if (!s.getCathegory().equals("Jorge Jesus")) {
                notifyItemRemoved(sounds.indexOf(s));
                sounds.remove(s);
            }
        }
    }

    public void onlyShowPoliticos(Context context) {
        shouldShowFavsOnly = false;
        shouldShowCategoriesOnly = false;
        showPoliticos = true;

        MainActivity.enableBackButtonAlpha();
        sounds = SoundStore.getAllSounds(context);
        notifyDataSetChanged();
        EventBus.getDefault().post("FavoritesToggle");
        for(Sound s : new ArrayList<>(sounds)) {
            if (!s.getCathegory().equals("Políticos")) {
                notifyItemRemoved(sounds.indexOf(s));
                sounds.remove(s);
            }
        }
    }

    public void onlyShowDBZ(Context context) {
        shouldShowFavsOnly = false;
        shouldShowCategoriesOnly = false;
        showDBZ = true;

        MainActivity.enableBackButtonAlpha();
        sounds = SoundStore.getAllSounds(context);
        notifyDataSetChanged();
        EventBus.getDefault().post("FavoritesToggle");
        for(Sound s : new ArrayList<>(sounds)) {
            if (!s.getCathegory().equals("Pérolas Do DBZ")) {
                notifyItemRemoved(sounds.indexOf(s));
                sounds.remove(s);
            }
        }
    }

    /**
     * Keeps "Balas E Bolinhos". Its menu card is named "Balas & Bolinhos".
     */
    public void onlyShowBalas(Context context) {
        shouldShowFavsOnly = false;
        shouldShowCategoriesOnly = false;
        showBalas = true;

        MainActivity.enableBackButtonAlpha();
        sounds = SoundStore.getAllSounds(context);
        notifyDataSetChanged();
        EventBus.getDefault().post("FavoritesToggle");
        for(Sound s : new ArrayList<>(sounds)) {
            if (!s.getCathegory().equals("Balas E Bolinhos")) {
                notifyItemRemoved(sounds.indexOf(s));
                sounds.remove(s);
            }
        }
    }

    public void onlyShowVergonha(Context context) {
        shouldShowFavsOnly = false;
        shouldShowCategoriesOnly = false;
        showVergonha = true;

        MainActivity.enableBackButtonAlpha();
        sounds = SoundStore.getAllSounds(context);
        notifyDataSetChanged();
        EventBus.getDefault().post("FavoritesToggle");
        for(Sound s : new ArrayList<>(sounds)) {
            if (!s.getCathegory().equals("Vergonha Alheia")) {
                notifyItemRemoved(sounds.indexOf(s));
                sounds.remove(s);
            }
        }
    }

    public void onlyShowReisInternet(Context context) {
        shouldShowFavsOnly = false;
        shouldShowCategoriesOnly = false;
        showReisInternet = true;

        MainActivity.enableBackButtonAlpha();
        sounds = SoundStore.getAllSounds(context);
        notifyDataSetChanged();
        EventBus.getDefault().post("FavoritesToggle");
        for(Sound s : new ArrayList<>(sounds)) {
            if (!s.getCathegory().equals("Reis Da Internet")) {
                notifyItemRemoved(sounds.indexOf(s));
                sounds.remove(s);
            }
        }
    }

    public void onlyShowPrecoCerto(Context context) {
        shouldShowFavsOnly = false;
        shouldShowCategoriesOnly = false;
        showPrecoCerto = true;

        MainActivity.enableBackButtonAlpha();
        sounds = SoundStore.getAllSounds(context);
        notifyDataSetChanged();
        EventBus.getDefault().post("FavoritesToggle");
        for(Sound s : new ArrayList<>(sounds)) {
            if (!s.getCathegory().equals("O Preço Certo")) {
                notifyItemRemoved(sounds.indexOf(s));
                sounds.remove(s);
            }
        }
    }

    public void onlyShowMalucos(Context context) {
        shouldShowFavsOnly = false;
        shouldShowCategoriesOnly = false;
        showMalucos = true;

        MainActivity.enableBackButtonAlpha();
        sounds = SoundStore.getAllSounds(context);
        notifyDataSetChanged();
        EventBus.getDefault().post("FavoritesToggle");
        for(Sound s : new ArrayList<>(sounds)) {
            if (!s.getCathegory().equals("Malucos Do Riso")) {
                notifyItemRemoved(sounds.indexOf(s));
                sounds.remove(s);
            }
        }
    }

    /**
     * Runs for every bind and recycle. It fills the texts, tilts and watermarks the card, rebuilds
     * the shared PowerMenu, and replaces all four listeners, because each setOn...Listener call
     * overwrites the one from the view's previous bind.
     */
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder,
                                 int position) {
        holder.name.setText(sounds.get(position).getName());
        holder.phrase.setText(sounds.get(position).getSubtitle());
        // nextInt(5) gives 0 to 4, and subtracting 2 gives a tilt between -2 and 2 degrees. A roll
        // of 4 tilts the card by 2 degrees.
        float rotationValue = new Random().nextInt(5) - 2;
        holder.buttonItself.setRotation(rotationValue);

        // Ordinary sounds match on their category and menu cards match on their name, since the
        // cards' category is "Categoria". When no branch matches, setImageResource is not called,
        // so a recycled view keeps whatever watermark it already showed.
        if(sounds.get(position).getCathegory().equals("Futebol") || sounds.get(position).getName().equals("Futebol")) {
            holder.button_watermark.setImageResource(R.drawable.football);
        }
        else if(sounds.get(position).getCathegory().equals("Apanhados") || sounds.get(position).getName().equals("Apanhados")) {
            holder.button_watermark.setImageResource(R.drawable.apanhados);
        }
        else if(sounds.get(position).getCathegory().equals("TV E Vídeos") || sounds.get(position).getName().equals("TV & Vídeos")) {
            holder.button_watermark.setImageResource(R.drawable.filmes);
        }
        else if(sounds.get(position).getCathegory().equals("Bruno Aleixo E Amigos") || sounds.get(position).getName().equals("Bruno Aleixo & Amigos")) {
            holder.button_watermark.setImageResource(R.drawable.aleixo);
        }
        else if(sounds.get(position).getCathegory().equals("Famosos") || sounds.get(position).getName().equals("Famosos")) {
            holder.button_watermark.setImageResource(R.drawable.famosos);
        }
        else if(sounds.get(position).getCathegory().equals("Jorge Jesus") || sounds.get(position).getName().equals("Jorge Jesus")) {
            holder.button_watermark.setImageResource(R.drawable.jj);
        }
        else if(sounds.get(position).getCathegory().equals("Políticos") || sounds.get(position).getName().equals("Políticos")) {
            holder.button_watermark.setImageResource(R.drawable.politicos);
        }
        else if(sounds.get(position).getCathegory().equals("Pérolas Do DBZ") || sounds.get(position).getName().equals("Pérolas Do DBZ")) {
            holder.button_watermark.setImageResource(R.drawable.dbz);
        }
        else if(sounds.get(position).getCathegory().equals("Balas E Bolinhos") || sounds.get(position).getName().equals("Balas & Bolinhos")) {
            holder.button_watermark.setImageResource(R.drawable.balas);
        }
        else if(sounds.get(position).getCathegory().equals("Vergonha Alheia") || sounds.get(position).getName().equals("Vergonha Alheia")) {
            holder.button_watermark.setImageResource(R.drawable.vergonha);
        }
        else if(sounds.get(position).getCathegory().equals("Reis Da Internet") || sounds.get(position).getName().equals("Reis Da Internet")) {
            holder.button_watermark.setImageResource(R.drawable.reis);
        }
        else if(sounds.get(position).getCathegory().equals("O Preço Certo") || sounds.get(position).getName().equals("O Preço Certo")) {
            holder.button_watermark.setImageResource(R.drawable.preco);
        }
        else if(sounds.get(position).getCathegory().equals("Malucos Do Riso") || sounds.get(position).getName().equals("Malucos Do Riso")) {
            holder.button_watermark.setImageResource(R.drawable.malucos);
        }


        // The items are created per bind, and the listener below compares menuItem with
        // playOnLoopMenuItem by reference. That is why it must use these same instances.
        PowerMenuItem shareMenuItem = new PowerMenuItem("Partilhar Som", false);
        PowerMenuItem addToHomescreenMenuItem = new PowerMenuItem("Adicionar Ao Ecrã Inicial", false);
        PowerMenuItem playOnLoopMenuItem = new PowerMenuItem("Repetir O Som 1000x", false);
        OnMenuItemClickListener<PowerMenuItem> onMenuItemClickListener = (menuPosition, menuItem) -> {
            powerMenu.setSelectedPosition(menuPosition); // change selected item
            // Positions follow the order of addItem calls: share first, then the homescreen item,
            // which exists only on O and above, then loop, which is matched by its item because
            // its position is 1 below O.
            switch (menuItem == playOnLoopMenuItem ? 2 : menuPosition) {
                case 0:
                    // Sharing is offered only after internetIsConnected() succeeds. Otherwise the
                    // overlay and the internet notice are shown. The ping blocks, so it runs off
                    // the main thread, which gets the answer.
                    new Thread(() -> {
                        boolean connected = internetIsConnected();
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (!connected) {
                                MainActivity.fadeInOverlay();
                                MainActivity.fadeInAvisoInternet();
                            } else {
                                // Each run of whitespace becomes a single underscore, so "a  b c"
                                // becomes "a_b_c" in the cache file name.
                                fileTitle = fileTitle.replaceAll("\\s+","_");
                                // If the resource entry name ends in a digit, the digit is
                                // appended. For example, entry "x2" with title "a b" gives
                                // "a_b_2", which keeps sounds that share a title in separate cache
                                // files.
                                char c = fileName.charAt(fileName.length() - 1);
                                if (Character.isDigit(c)) {
                                    fileTitle = fileTitle + "_" + c;
                                }
                                try {
                                    // The file lives in the app cache directory. Opening it with
                                    // append set to false overwrites any earlier copy of the same
                                    // name.
                                    File file = new File(holder.itemView.getContext().getCacheDir() + "/TugaLife_" + fileTitle + ".mp3");

                                    // copy the raw resource into the cache directory
                                    byte[] buffer = new byte[1024];

                                    // try-with-resources closes both streams even if the copy
                                    // throws. The loop copies up to 1024 bytes at a time and ends
                                    // when read returns -1 at end of stream.
                                    try (InputStream inputStream = holder.itemView.getContext().getResources().openRawResource(fileId);
                                         FileOutputStream fos = new FileOutputStream(file, false)) {
                                        int length;
                                        while ((length = inputStream.read(buffer)) > 0) {
                                            fos.write(buffer, 0, length);
                                        }
                                    }
                                    // FileProvider only grants URIs for an authority and path that
                                    // the app's provider declares. Otherwise getUriForFile throws,
                                    // and the catch below shows that error.
                                    Uri fileUri = FileProvider.getUriForFile(holder.itemView.getContext(), "com.evvirex.tugalife.provider", file.getAbsoluteFile());
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                                    intent.setType("audio/mp3");
                                    // The chooser lets the user pick the receiving app, and
                                    // R.string.send is its title.
                                    holder.itemView.getContext().startActivity(Intent.createChooser(intent, holder.itemView.getContext().getResources().getString(R.string.send)));
                                } catch (Exception e) {
                                    // Any failure, whether copying, building the URI or starting
                                    // the activity, ends up as a long toast with the exception
                                    // text.
                                    Toast.makeText(holder.itemView.getContext(), e.toString(), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }).start();
                    break;
                case 1:
                    // requestPinAppWidget exists from API 26. Below O this item is never added to
                    // the menu, so the guard only keeps the call valid at compile level.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(holder.itemView.getContext());

                        // The widget count is taken before the pin request. If the count is
                        // unchanged 500 ms later and no pin dialog has taken the window focus, the
                        // pin is treated as not granted: a toast appears, and 1500 ms after that
                        // the app's details settings screen opens.
                        widgetListSize = appWidgetManager.getAppWidgetIds(new ComponentName(holder.itemView.getContext(), SoundWidgetProvider.class)).length;

                        ComponentName myProvider = new ComponentName(holder.itemView.getContext(), SoundWidgetProvider.class);
                        appWidgetManager.requestPinAppWidget(myProvider, null, null);
                        // A Handler created without a looper binds to the current thread's looper,
                        // which is the UI thread in this click listener, so the delayed checks run
                        // there.
                        final Handler noPermissionHandler = new Handler();
                        noPermissionHandler.postDelayed(() -> {
                            AppWidgetManager appWidgetManager2 = AppWidgetManager.getInstance(holder.itemView.getContext());

                            int widgetListSize2 = appWidgetManager2.getAppWidgetIds(new ComponentName(holder.itemView.getContext(), SoundWidgetProvider.class)).length;
                            // Example: 2 widgets before, still 2 after 500 ms, and the card still
                            // has window focus, so no pin dialog is covering it. The toast shows
                            // and settings open 1500 ms later. If a widget was added, the count is
                            // 3 and nothing happens.
                            if(widgetListSize == widgetListSize2 && holder.itemView.hasWindowFocus()) {
                                Toast.makeText(holder.itemView.getContext(), R.string.no_permission, Toast.LENGTH_LONG).show();

                                final Handler openAppSettingsHandler = new Handler();
                                openAppSettingsHandler.postDelayed(() -> {
                                    // NEW_TASK lets the activity start from a plain context.
                                    // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen
                                    // out of the back stack and the recents list.
                                    Intent in = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    in.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    in.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                                    // The "package" URI with this app's package name opens this
                                    // app's own details page, not the general settings list.
                                    in.setData(Uri.fromParts("package", holder.itemView.getContext().getPackageName(), null));
                                    holder.itemView.getContext().startActivity(in);
                                }, 1500);
                            }
                        }, 500);
                    }
                    break;
                case 2:
                    // A fresh player is created for the sound from the last long press and
                    // assigned to the static field. Because looping is on, it keeps repeating
                    // until some code stops mp.
                    mp = MediaPlayer.create(holder.itemView.getContext(), soundId);
                    mp.setLooping(true);
                    mp.start();
                    MainActivity.fadeInOverlay3();
                    break;
            }
            // Runs after every branch, so the menu closes whatever item was chosen. The share and
            // pin work continues after it closes.
            powerMenu.dismiss();
        };
        // Only the share item goes in through the builder. The homescreen and loop items are added
        // after build, which fixes the positions the listener's switch relies on.
        powerMenu = new PowerMenu.Builder(holder.itemView.getContext())
                .addItem(shareMenuItem)
                .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                .setMenuRadius(10f) // sets the corner radius.
                .setMenuShadow(10f) // sets the shadow.
                .setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.black))
                .setSelectedTextColor(Color.BLACK)
                .setTextGravity(Gravity.CENTER)
                .setTextTypeface(Typeface.createFromAsset(holder.itemView.getContext().getAssets(),"carter_one_menu.ttf"))
                .setTextSize(15)
                .setMenuColor(Color.WHITE)
                .setOnMenuItemClickListener(onMenuItemClickListener)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            powerMenu.addItem(addToHomescreenMenuItem);
        }
        powerMenu.addItem(playOnLoopMenuItem);



        // The listener only records where the finger went down. Returning false lets the same
        // touch go on to produce the click or long click.
        holder.itemView.setOnTouchListener((view, motionEvent) -> {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // getTop is the card's offset inside the RecyclerView, so adding the touch's local
                // Y gives a Y in list coordinates. Example: top 1200 plus local Y 40 gives 1240.
                touchCoordinateY = view.getTop() + motionEvent.getY();
                DisplayMetrics displayMetrics = holder.itemView.getContext().getResources().getDisplayMetrics();
                int height = displayMetrics.heightPixels;
                float offset = MainActivity.getAdHeight();
                // Example: a 2000 px screen with a 150 px ad gives 2000 − 150 − 800 = 1050. A
                // touch at 1240 is past that, so the menu is shown one card height higher.
                float dropShadowOffset = (height * 0.40f);
                // the menu opens upwards when the touch is in the lower part of the screen
                isTouchTooLow = (height - offset - dropShadowOffset) < touchCoordinateY;
                break;
        }
        return false;
    });





        // The anonymous listener is also the EventBus subscriber: the bus calls its
        // onEvent(String) only after onClick has registered it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            // "Done" restores normal colors and unsubscribes, so this card stops reacting to later
            // events. "FavoritesToggle" only restores colors and keeps the subscription.
            public void onEvent(String stopPlayer) {
                if (stopPlayer.equals("Done")) {
                    holder.setNormalColors();
                    EventBus.getDefault().unregister(this);
                } else if (stopPlayer.equals("FavoritesToggle")) {
                    holder.setNormalColors();
                }
            }
            @Override
            public void onClick(View v) {
                // Only sound lists play. The card turns to the playing colors, and then either
                // unsubscribes itself, when this same card was tapped before, or posts "Done" so
                // that the previously registered card resets and unsubscribes. "Done" is posted
                // before registering, so this card never receives its own "Done". It then
                // subscribes and posts the tapped Sound on the bus.
                if(!shouldShowCategoriesOnly) {
                    holder.setPlayingColors();
                    if (EventBus.getDefault().isRegistered(this)) {
                        EventBus.getDefault().unregister(this);
                    } else {
                        EventBus.getDefault().post("Done");
                    }
                    EventBus.getDefault().register(this);
                    EventBus.getDefault().post(sounds.get(holder.getBindingAdapterPosition()));
                }
                else {
                    // While MainActivity.tutorialFeito is false, every category tap also fades in
                    // the tutorial and its overlay.
                    if(!MainActivity.tutorialFeito) {
                        MainActivity.fadeInOverlay2();
                        MainActivity.fadeInTutorial();
                    }
                    // Matches the card's name, which uses "&" where the category strings use "E".
                    // A name with no case leaves the list unchanged.
                    switch (sounds.get(holder.getBindingAdapterPosition()).getName()) {
                        case "Futebol":
                            onlyShowFutebol(v.getContext());
                            break;
                        case "Apanhados":
                            onlyShowApanhados(v.getContext());
                            break;
                        case "TV & Vídeos":
                            onlyShowTvEVideos(v.getContext());
                            break;
                        case "Bruno Aleixo & Amigos":
                            onlyShowAleixo(v.getContext());
                            break;
                        case "Famosos":
                            onlyShowFamosos(v.getContext());
                            break;
                        case "Jorge Jesus":
                            onlyShowJJ(v.getContext());
                            break;
                        case "Políticos":
                            onlyShowPoliticos(v.getContext());
                            break;
                        case "Pérolas Do DBZ":
                            onlyShowDBZ(v.getContext());
                            break;
                        case "Balas & Bolinhos":
                            onlyShowBalas(v.getContext());
                            break;
                        case "Vergonha Alheia":
                            onlyShowVergonha(v.getContext());
                            break;
                        case "Reis Da Internet":
                            onlyShowReisInternet(v.getContext());
                            break;
                        case "O Preço Certo":
                            onlyShowPrecoCerto(v.getContext());
                            break;
                        case "Malucos Do Riso":
                            onlyShowMalucos(v.getContext());
                            break;
                    }
                }
            }
        });

        // In category mode it returns false, so the long press is not consumed and no menu opens.
        // Otherwise it returns true, which keeps the ordinary click from firing after the long
        // press.
        holder.itemView.setOnLongClickListener(view -> {
            if(!shouldShowCategoriesOnly) {
                soundId = sounds.get(holder.getBindingAdapterPosition()).getResourceId();

                if (powerMenu != null) {
                    if(!isTouchTooLow) {
                        // The x offset centers the menu on the card. Example: a 600 px card and a
                        // 400 px menu give 300 − 200 = 100. A y offset of −height lays the menu
                        // over the card, and −2×height raises it one card height for touches low
                        // on the screen.
                        powerMenu.showAsDropDown(
                                view,
                                view.getMeasuredWidth() / 2 - powerMenu.getContentViewWidth() / 2,
                                -view.getMeasuredHeight());
                    } else {
                        powerMenu.showAsDropDown(
                                view,
                                view.getMeasuredWidth() / 2 - powerMenu.getContentViewWidth() / 2,
                                -2 * view.getMeasuredHeight());
                    }
                    // These run after showAsDropDown but before the user can pick an item, so the
                    // share item reads this sound's id, title and entry name.
                    fileId = sounds.get(holder.getBindingAdapterPosition()).getResourceId();
                    fileTitle = sounds.get(holder.getBindingAdapterPosition()).getName();

                    // The entry name is the resource's file-based name. The share item uses only
                    // its last character.
                    fileName = holder.itemView.getResources().getResourceEntryName(fileId);

                    // The sound's subtitle, id and watermark are left in MainActivity's static
                    // fields, so the widget data matches the last sound long-pressed.
                    MainActivity.widgetName = sounds.get(holder.getBindingAdapterPosition()).getSubtitle();
                    MainActivity.widgetSoundId = fileId;

                    // Uses the same category-or-name chain as the bind watermark. When nothing
                    // matches, widgetWatermarkId keeps its value from the previous long press.
                    if (sounds.get(holder.getBindingAdapterPosition()).getCathegory().equals("Futebol") || sounds.get(holder.getBindingAdapterPosition()).getName().equals("Futebol")) {
                        MainActivity.widgetWatermarkId = R.drawable.football;
                    } else if (sounds.get(holder.getBindingAdapterPosition()).getCathegory().equals("Apanhados") || sounds.get(holder.getBindingAdapterPosition()).getName().equals("Apanhados")) {
                        MainActivity.widgetWatermarkId = R.drawable.apanhados;
                    } else if (sounds.get(holder.getBindingAdapterPosition()).getCathegory().equals("TV E Vídeos") || sounds.get(holder.getBindingAdapterPosition()).getName().equals("TV & Vídeos")) {
                        MainActivity.widgetWatermarkId = R.drawable.filmes;
                    } else if (sounds.get(holder.getBindingAdapterPosition()).getCathegory().equals("Bruno Aleixo E Amigos") || sounds.get(holder.getBindingAdapterPosition()).getName().equals("Bruno Aleixo & Amigos")) {
                        MainActivity.widgetWatermarkId = R.drawable.aleixo;
                    } else if (sounds.get(holder.getBindingAdapterPosition()).getCathegory().equals("Famosos") || sounds.get(holder.getBindingAdapterPosition()).getName().equals("Famosos")) {
                        MainActivity.widgetWatermarkId = R.drawable.famosos;
                    } else if (sounds.get(holder.getBindingAdapterPosition()).getCathegory().equals("Jorge Jesus") || sounds.get(holder.getBindingAdapterPosition()).getName().equals("Jorge Jesus")) {
                        MainActivity.widgetWatermarkId = R.drawable.jj;
                    } else if (sounds.get(holder.getBindingAdapterPosition()).getCathegory().equals("Políticos") || sounds.get(holder.getBindingAdapterPosition()).getName().equals("Políticos")) {
                        MainActivity.widgetWatermarkId = R.drawable.politicos;
                    } else if (sounds.get(holder.getBindingAdapterPosition()).getCathegory().equals("Pérolas Do DBZ") || sounds.get(holder.getBindingAdapterPosition()).getName().equals("Pérolas Do DBZ")) {
                        MainActivity.widgetWatermarkId = R.drawable.dbz;
                    } else if (sounds.get(holder.getBindingAdapterPosition()).getCathegory().equals("Balas E Bolinhos") || sounds.get(holder.getBindingAdapterPosition()).getName().equals("Balas & Bolinhos")) {
                        MainActivity.widgetWatermarkId = R.drawable.balas;
                    } else if (sounds.get(holder.getBindingAdapterPosition()).getCathegory().equals("Vergonha Alheia") || sounds.get(holder.getBindingAdapterPosition()).getName().equals("Vergonha Alheia")) {
                        MainActivity.widgetWatermarkId = R.drawable.vergonha;
                    } else if (sounds.get(holder.getBindingAdapterPosition()).getCathegory().equals("Reis Da Internet") || sounds.get(holder.getBindingAdapterPosition()).getName().equals("Reis Da Internet")) {
                        MainActivity.widgetWatermarkId = R.drawable.reis;
                    } else if (sounds.get(holder.getBindingAdapterPosition()).getCathegory().equals("O Preço Certo") || sounds.get(holder.getBindingAdapterPosition()).getName().equals("O Preço Certo")) {
                        MainActivity.widgetWatermarkId = R.drawable.preco;
                    } else if (sounds.get(holder.getBindingAdapterPosition()).getCathegory().equals("Malucos Do Riso") || sounds.get(holder.getBindingAdapterPosition()).getName().equals("Malucos Do Riso")) {
                        MainActivity.widgetWatermarkId = R.drawable.malucos;
                    }
                }
                return true;
            }
            return false;
        });

        boolean favorite = sounds.get(position).getFavorite();
        boolean isMenu = sounds.get(position).getIsMenu();

        // Menu cards have no favorite button. GONE also removes the space it would take.
        holder.favButton.setVisibility(isMenu ? View.GONE : View.VISIBLE);
        holder.favButton.setImageResource(favorite ? R.drawable.fav_on : R.drawable.fav_off);

        // Ignored in category mode. Otherwise it flips the favorite flag on the Sound object in
        // the current list and switches the icon to match.
        holder.favButton.setOnClickListener(v -> {
            if(!shouldShowCategoriesOnly) {
                boolean favValue = !sounds.get(holder.getBindingAdapterPosition()).getFavorite();
                sounds.get(holder.getBindingAdapterPosition()).setFavorite(favValue);

                if (favValue) {
                    ((ImageButton) v).setImageResource(R.drawable.fav_on);
                } else {
                    ((ImageButton) v).setImageResource(R.drawable.fav_off);
                }

                // In favorites mode, un-favoriting also takes the sound out of the list. Once the
                // list is empty, both empty-favorites views fade to alpha 0.8 over 1000 ms and the
                // first one also runs zeroEuros_anim.
                if (shouldShowFavsOnly) {
                    sounds.remove(sounds.get(holder.getBindingAdapterPosition()));
                    notifyItemRemoved(holder.getBindingAdapterPosition());
                    if(sounds.size() == 0) {
                        MainActivity.emptyFavorites1.animate().alpha(0.8f).setDuration(1000);
                        MainActivity.emptyFavorites1.startAnimation(MainActivity.zeroEuros_anim);
                        MainActivity.emptyFavorites2.animate().alpha(0.8f).setDuration(1000);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts only the sounds left after the current filter, so it is 0 when there are no
        // favorites.
        return sounds.size();
    }
}
