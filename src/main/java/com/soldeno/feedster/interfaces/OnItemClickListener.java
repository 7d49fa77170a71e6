/*
 * Groups two item-click callbacks: Default passes position and view, Transfer also passes one
 * extra object.
 */
package com.soldeno.feedster.interfaces;

import android.view.View;

public class OnItemClickListener {
    public interface Default {
        void onItemClick(int position, View view);
    }

    public interface Transfer {
        void onItemClick(int position, View view, Object param);
    }
}
