/*
 * Static helpers over the list of favorite ids that `AppSettings` stores. Each call reads the list
 * fresh, changes its copy and writes the whole list back, so no state is kept between calls.
 * `checkValidation` drops every stored id that no `FilterMenu` item has.
 */
package com.android.jcam.submenu;

import android.content.Context;
import android.util.Log;

import com.android.jcam.AppSettings;
import com.android.jcam.ui.ImageMenuItem;

import java.util.ArrayList;

public class FavoriteManager {
    private static final String TAG = "FavoriteManager";
    /**
     * Duplicates are not checked. Returns the position the id took: 0 for id 0, otherwise the new
     * last index, for example 3 when three ids were already stored.
     */
    public static int addFavorite(Context context, int id) {
        ArrayList<Integer> favorites = getFavoriteList(context);
        int index = 0;
        // id 0 goes to the top, any other id is appended
        if (id == 0) {
            favorites.add(0, id);
        } else {
            favorites.add(id);
            index = (favorites.size() - 1);
        }

        setFavoriteList(context, favorites);
        return index;
    }

    /**
     * Removes only the first occurrence of the id. The list is written back even when the id was
     * absent.
     */
    public static void removeFavoriteId(Context context, int id) {
        ArrayList<Integer> favorites = getFavoriteList(context);
        for (int i = 0; i < favorites.size(); ++i) {
            if (favorites.get(i) == id) {
                favorites.remove(i);
                break;
            }
        }

        setFavoriteList(context, favorites);
    }

    public static int getCount(Context context) {
        ArrayList<Integer> favorites = getFavoriteList(context);

        return (favorites != null) ? favorites.size() : 0;
    }

    /**
     * Compares as multisets, ignoring order. Each id in `list` removes one matching entry from the
     * read copy, so [1,2,2] equals [2,2,1] but [1,1,2] does not equal [1,2,2], because one 2
     * remains. When either side is null, the result is true only if both are null.
     */
    public static boolean equal(Context context, ArrayList<Integer> list) {
        boolean equal = false;
        ArrayList<Integer> favorites = getFavoriteList(context);
        if (favorites != null && list != null) {
            if (favorites.size() == list.size()) {
                for (Integer id1 : list) {
                    for (Integer id2 : favorites) {
                        if (id1.equals(id2)) {
                            // The `break` right after the removal keeps the for-each from touching
                            // the iterator again, which would otherwise throw
                            // `ConcurrentModificationException`.
                            favorites.remove(id2);
                            break;
                        }
                    }
                }

                if (favorites.size() <= 0) {
                    equal = true;
                }
            }
        } else {
            if (favorites == list) {
                equal = true;
            }
        }

        return equal;
    }

    public static ArrayList<Integer> getFavoriteList(Context context) {
        return AppSettings.readFavorites(context);
    }

    public static void setFavoriteList(Context context,
            ArrayList<Integer> favorites) {
        AppSettings.writeFavorites(context, favorites);
    }

    /**
     * Returns the ids as one space-separated string.
     */
    public static String getDefaultList() {
        return String.valueOf(130) + " " +
               String.valueOf(201) + " " +
               String.valueOf(209);
    }

    public static void checkValidation(Context context) {
        ArrayList<Integer> favorites = getFavoriteList(context);
        ImageMenuItem[] array = FilterMenu.getItems();

        ArrayList<Integer> delFavorites = new ArrayList<Integer>();
        // Missing ids are collected first and removed afterwards, because removing during this
        // for-each would break the iteration.
        for (Integer favorite : favorites) {
            boolean find = false;
            for (ImageMenuItem item : array) {
                if (item.mId == favorite) {
                    find = true;
                    break;
                }
            }

            if (find == false) {
                delFavorites.add(favorite);
            }
        }

        if (delFavorites.isEmpty() == false) {
            Log.d(TAG, "current favorites = " + favorites.toString());
            for (Integer id : delFavorites) {
                // Passing the `Integer` object calls `remove(Object)`, which deletes by value. An
                // `int` would select `remove(int)` and delete by index.
                favorites.remove(id);
            }

            // write back
            setFavoriteList(context, favorites);
            Log.d(TAG, "updated favorites = " + favorites.toString());
        }
    }
}
