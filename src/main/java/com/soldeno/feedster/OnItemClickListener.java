/*
 * Callback receiving the clicked item's position and the view that was clicked.
 */
package com.soldeno.feedster;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(int position, View view);
}
