/*
 * Gives grid cells mirrored horizontal margins by changing the margins of each item's socialsCard
 * view inside getItemOffsets; outRect itself is left untouched. Even adapter positions get the
 * large margin on the left and the small one on the right, and odd positions get the reverse. In a
 * two-column grid this makes the outer edges wider than the gap between columns, and top and
 * bottom both get smallestVert.
 */
package com.soldeno.feedster;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GridSocialsItemDecoration extends RecyclerView.ItemDecoration{
    private int biggestHoriz;
    private int smallestHoriz;
    private int smallestVert;

   public GridSocialsItemDecoration(int biggestHoriz,int smallestHoriz, int smallestVert){
       this.biggestHoriz = biggestHoriz;
       this.smallestHoriz = smallestHoriz;
       this.smallestVert = smallestVert;
   }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        // Every item view must contain a socialsCard view whose layout params are
        // MarginLayoutParams, or the cast fails.
        ViewGroup.MarginLayoutParams marginLayoutParams  = (ViewGroup.MarginLayoutParams)view.findViewById(R.id.socialsCard).getLayoutParams();

        if(pos % 2 == 0) {
            marginLayoutParams.leftMargin = biggestHoriz;
            marginLayoutParams.rightMargin = smallestHoriz;
        }
        else {
            marginLayoutParams.leftMargin = smallestHoriz;
            marginLayoutParams.rightMargin = biggestHoriz;
        }
        marginLayoutParams.topMargin = marginLayoutParams.bottomMargin = smallestVert;
    }
}
