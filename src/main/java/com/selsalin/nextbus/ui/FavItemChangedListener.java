package com.selsalin.nextbus.ui;

/**
 * Told when a list row saved or unsaved its favourite.
 */
public interface FavItemChangedListener
{
    void onFavItemChanged();
}
