/*
 * Stores the favorites list as one JSON string under a single key in the private "shareddata"
 * preferences file. Every method parses the whole list with Gson, changes it in memory and writes
 * the whole list back. Indexes therefore refer to positions in the stored order. A missing stored
 * value parses to null, which each method treats as an empty list.
 */
package com.dralera.mock.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LocationsManager {

    SharedPreferences prefs;
    Context c;

    private static final String FAV_KEY = "favorites_key";

    public LocationsManager(Context c){
        this.c = c;

        prefs = c.getSharedPreferences("shareddata",
                Context.MODE_PRIVATE);
    }

    public List<FavoriteItem> getFavorites(){
        Type type = new TypeToken<List<FavoriteItem>>() {}.getType();
        // The empty-string default makes Gson return null when nothing is stored yet; the check
        // below turns that into an empty list.
        List<FavoriteItem> ret = new Gson().fromJson(prefs.getString(FAV_KEY,""),type);
        if(ret == null){
            ret = new ArrayList<FavoriteItem>();
        }
        return ret;
    }

    public void addToFavorites(FavoriteItem item){
        Gson g = new Gson();
        try {
            Type type = new TypeToken<List<FavoriteItem>>() {}.getType();
            List<FavoriteItem> loc = g.fromJson(prefs.getString(FAV_KEY,""),type);
            if(loc == null){
                loc = new ArrayList<FavoriteItem>();
            }

            loc.add(item);

            prefs.edit().putString("favorites_key", g.toJson(loc)).apply();
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * With no stored list, the item becomes the only entry whatever the index. Otherwise
     * remove-then-insert keeps every other position, so index must lie in 0..size-1; outside that
     * range the exception is caught, only printed, and nothing is saved.
     */
    public void editItem(int index, FavoriteItem item){
        Gson g = new Gson();
        try {
            Type type = new TypeToken<List<FavoriteItem>>() {}.getType();
            List<FavoriteItem> loc = g.fromJson(prefs.getString(FAV_KEY,""),type);
            if(loc == null){
                loc = new ArrayList<FavoriteItem>();
                loc.add(item);
            }else {
                loc.remove(index);
                loc.add(index, item);
            }

            prefs.edit().putString("favorites_key", g.toJson(loc)).commit();
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Here an out-of-range index throws to the caller, because no catch surrounds the remove.
     */
    public void deleteItem(int index){
        List<FavoriteItem> items = getFavorites();
        items.remove(index);

        prefs.edit().putString("favorites_key", new Gson().toJson(items)).commit();
    }
}
