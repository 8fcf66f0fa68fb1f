/*
 * Draws divider lines between RecyclerView rows, and is shared by both whitelist screens.
 * getItemOffsets reserves mDividerHeight pixels under every row. onDrawOver then paints a line
 * across each gap, starting mDividLineLeftStart pixels from the left and running to the parent's
 * right edge.
 */
package com.pririvo.mvp.ui.hiboard.whitelist.boost;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.common.lib.tools.ToolUtils;

public class BoostListDecoration extends RecyclerView.ItemDecoration {
    public Context mContext;
    public final Paint mLinePaint;
    public final int mDividerHeight ;
    public final float mDividLineLeftStart ;

    public BoostListDecoration(Context context){
        mContext=context;
        mDividerHeight= ToolUtils.dp2px(context,0.5f);
        mDividLineLeftStart = ToolUtils.dp2px(context,64f);
        mLinePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(Color.parseColor("#14000000"));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Every row, the last one included, gets the bottom gap; only the drawing skips the last
        // row.
        outRect.bottom = mDividerHeight;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        final int childsCount=parent.getChildCount();
        // Stops before childsCount-1, so with 5 attached children lines go under children 0 to 3.
        // The index counts attached views, not adapter positions, so while scrolling the skipped
        // view is the last one on screen.
        for (int i = 0; i < childsCount-1; i++) {
            final View child = parent.getChildAt(i);
            final float lineY=child.getBottom() ;
            //最后一条下边不划线
            c.drawLine(mDividLineLeftStart,lineY,parent.getWidth(),lineY,mLinePaint);
        }
    }

}
