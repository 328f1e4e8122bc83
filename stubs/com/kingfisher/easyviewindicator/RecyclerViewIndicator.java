/*
 * Stand-in for RecyclerViewIndicator of the easyviewindicator library, which no registry serves:
 * one dot per item of the bound RecyclerView's adapter, the current item's dot in another colour,
 * following the list as it scrolls.
 */
package com.kingfisher.easyviewindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class RecyclerViewIndicator extends View {
  private static final int CURRENT_COLOR = 0xFF3F51B5;
  private static final int OTHER_COLOR = 0xFFBDBDBD;

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private RecyclerView recyclerView;
  private int count;
  private int current;

  public RecyclerViewIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setRecyclerView(RecyclerView recyclerView) {
    this.recyclerView = recyclerView;
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView view, int dx, int dy) {
        forceUpdateItemCount();
      }
    });
  }

  /** Reads the item count and the current item again, and redraws. */
  public void forceUpdateItemCount() {
    RecyclerView.Adapter adapter = recyclerView.getAdapter();
    count = adapter == null ? 0 : adapter.getItemCount();
    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
    if (layoutManager instanceof LinearLayoutManager) {
      current = Math.max(0, ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition());
    }
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    float radius = getHeight() / 4f;
    float step = radius * 3;
    float start = (getWidth() - step * (count - 1)) / 2;
    for (int i = 0; i < count; i++) {
      paint.setColor(i == current ? CURRENT_COLOR : OTHER_COLOR);
      canvas.drawCircle(start + i * step, getHeight() / 2f, radius, paint);
    }
  }
}
