/*
 * A two-child ViewSwitcher in which showNext and showPrevious do the same thing. Each swaps the
 * children's order so the hidden one becomes child 0, runs the in animation on it and the out
 * animation on the other, then shows child 0 and hides child 1. With exactly two children, either
 * call flips between them.
 */
package com.lordenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewSwitcher;

public class CustomViewSwitcher extends ViewSwitcher {
  public CustomViewSwitcher(Context context, AttributeSet attrs) {
    super(context, attrs);
  }


  public CustomViewSwitcher(Context context) {
    super(context);
  }

  @Override
  public void showNext() {
    //1 获取两个View
    View lastChildView = getChildAt(0);    // first view
    // Both calls assume exactly two children; with fewer, getChildAt(1) returns null and adding it
    // back throws.
    View nextChildView = getChildAt(1);    // second view

    //2 将两个View全部remove
    removeAllViews();

    //3 先加入nextChildView，再加入lastChildView，位置对调
    addView(nextChildView);
    addView(lastChildView);


    //4 给视图加入动画
    if (getInAnimation() != null) {
      getChildAt(0).startAnimation(getInAnimation());
    }
    if (getOutAnimation() != null) {
      getChildAt(1).startAnimation(getOutAnimation());
    }

    //5 显示
    getChildAt(0).setVisibility(View.VISIBLE);
    getChildAt(1).setVisibility(View.GONE);
  }

  @Override
  public void showPrevious() {
    //1 获取两个View
    View lastChildView = getChildAt(0);    // first view
    View nextChildView = getChildAt(1);    // second view

    //2 将两个View全部remove
    removeAllViews();


    //3 先加入nextChildView，再加入lastChildView，位置对调
    addView(nextChildView);
    addView(lastChildView);



    //4 给视图加入动画
    if (getInAnimation() != null) {
      getChildAt(0).startAnimation(getInAnimation());
    }
    if (getOutAnimation() != null) {
      getChildAt(1).startAnimation(getOutAnimation());
    }

    //5 显示
    getChildAt(0).setVisibility(View.VISIBLE);
    getChildAt(1).setVisibility(View.GONE);
  }
}
