/*
 * A View that draws a dashed line along its top edge across its width, or down its left edge
 * across its height, in a colour read from XML attributes. The constructor reads the attributes
 * once, and onDraw rebuilds the paint, path and dash effect on every draw.
 */
package com.lordenor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.lordenor.chinahairshow.R;

/**
 * @类名：DashedLine
 * @功能：画虚线
 * 
 */
public class DashedLine extends View 
{
	private int lineColor=Color.DKGRAY;
	private float length;		//线的长度
	private int orientation;
	public static final int HORIZONTAL=0;		//线水平放置
	public static final int VERTICAL=1;			//线垂直放置
	public DashedLine(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.dashedLine);
		
		// Index 0 of the dashedLine styleable gives the orientation, defaulting to HORIZONTAL; any
		// value other than 0 draws vertically. Index 1 gives the colour.
		orientation = typedArray.getInt(0, 0);
		lineColor = typedArray.getColor(1, Color.DKGRAY);
		typedArray.recycle();
	}
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(lineColor);
		
		Path path = new Path();
		
		//判断放置方法，默认是水平
		if(orientation==HORIZONTAL)
		{
			// The length is re-read from the current size on each draw, so the line follows any
			// resize.
			length = getWidth();
			//画线
			
			path.moveTo(0f, 0f);
			path.lineTo(length, 0f);
		}else
		{
			length = getHeight();
			//画线
			path.moveTo(0f, 0f);
			path.lineTo(0f, length);
		}
		
		
		//虚线效果（关键代码）
		PathEffect effects = new DashPathEffect(new float[]{5f,5f,5f,5f},1f);
		paint.setPathEffect(effects);
		canvas.drawPath(path, paint);
	}
}
