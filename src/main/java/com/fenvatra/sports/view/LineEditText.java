/*
 * Draws a thin white line along the bottom edge of an EditText on top of its normal drawing; both
 * constructors set up the same stroke paint.
 */
package com.fenvatra.sports.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 底部带线条的输入框
 */
public class LineEditText extends EditText {

   private Paint mPaint;  // 画笔

   public LineEditText(Context context) {
       super(context); 
       mPaint = new Paint();
       mPaint.setStyle(Paint.Style.STROKE);
       mPaint.setColor(Color.WHITE);
   }
  
   public LineEditText(Context context, AttributeSet attrs) {
       super(context, attrs);
       mPaint = new Paint(); 
       mPaint.setStyle(Paint.Style.STROKE);
       mPaint.setColor(Color.WHITE);  // 白色
   }
   
   @Override
   public void onDraw(Canvas canvas) {
       super.onDraw(canvas);   
	   // The y value is height - 1, so the line sits on the last visible pixel row rather than
	   // just past the bottom edge.
	   canvas.drawLine(0, this.getHeight() - 1, this.getWidth() - 1,
			   this.getHeight() - 1, mPaint);
   }
}
