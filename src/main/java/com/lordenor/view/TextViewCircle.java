/*
 * Draws a text string along a circle centred in the view; radius, text and colour come from
 * attributes, and setText redraws.
 */
package com.lordenor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.lordenor.chinahairshow.R;

/***
 * 自定义圆形文本
 *
 */
public class TextViewCircle extends View {
	private float radius;
	private float x, y;
	private float hoffset; // 水平偏移量
	private int textSize = 25;
	private String text;

	private Paint paint;
	private Path circlePath;
	private int textColor = Color.DKGRAY;

	public TextViewCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.textViewCircle);
		// Indexes 0, 1 and 2 of the textViewCircle styleable are read as radius, text and colour;
		// radius defaults to 0.
		radius = typedArray.getDimension(0, (float) 0.0);
		text = typedArray.getString(1);
		textColor = typedArray.getColor(2, Color.DKGRAY);
		typedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		x = getWidth() / 2;
		y = getHeight() / 2;

		// 画笔
		paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStrokeWidth(2);
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
		paint.setStyle(Paint.Style.STROKE);

		// 定义路径
		circlePath = new Path();
		circlePath.addCircle(x, y, radius, Path.Direction.CW);
		paint.setColor(textColor);
		paint.setTextScaleX((float) 1.2);
		if (text == null) {
			text = "textViewcirle默认";
		}
		// Starts the text three quarters of the way around the circle, backed off by textSize for
		// every two characters; e.g. radius 40 and 5 characters give 188.4 - 2*25 = 138.4.
		hoffset = radius * 2 * 3.14f * 3 / 4 - (text.length() / 2) * textSize;
		canvas.drawTextOnPath(text, circlePath, hoffset, 0, paint);// 注意第二个参数
	}

	/** 设置文本内容 */
	public void setText(String str) {
		this.text = str;
		this.invalidate();
	}
}
