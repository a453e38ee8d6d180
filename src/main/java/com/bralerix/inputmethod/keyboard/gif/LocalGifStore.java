package com.bralerix.inputmethod.keyboard.gif;

import android.text.TextUtils;

import com.bralerix.application.AppContext;
import com.bralerix.helper2.PrefUtils;
import com.bralerix.model.keyboard.LocalGif;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The recently sent GIFs, newest first, kept as JSON in the preferences. A GIF is known by its GIF
 * URL, or its MP4 URL when it has none, so sending it again moves it to the front.
 */
public class LocalGifStore {
    private static final String PREF_RECENT_GIFS = "pref_recent_gifs";
    private static final Gson gson = new Gson();

    /**
     * Never null; an unreadable stored list reads as empty.
     */
    public static synchronized List<LocalGif> getRecentGifs() {
        String json = PrefUtils.getString(AppContext.getContext(), PREF_RECENT_GIFS, null);
        List<LocalGif> gifs = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                gifs = gson.fromJson(json, new TypeToken<List<LocalGif>>() {}.getType());
            } catch (JsonParseException e) {
                gifs = null;
            }
        }
        return gifs == null ? new ArrayList<LocalGif>() : gifs;
    }

    public static synchronized void addRecentGif(LocalGif gif) {
        List<LocalGif> gifs = getRecentGifs();
        String url = TextUtils.isEmpty(gif.gifUrl) ? gif.mp4Url : gif.gifUrl;
        Iterator<LocalGif> iterator = gifs.iterator();
        while (iterator.hasNext()) {
            LocalGif old = iterator.next();
            if (TextUtils.equals(TextUtils.isEmpty(old.gifUrl) ? old.mp4Url : old.gifUrl, url)) {
                iterator.remove();
            }
        }
        gifs.add(0, gif);
        while (gifs.size() > GifConfig.MAX_RECENT_GIFS) {
            gifs.remove(gifs.size() - 1);
        }
        PrefUtils.putString(AppContext.getContext(), PREF_RECENT_GIFS, gson.toJson(gifs));
    }
}
