/*
 * Lays out and draws a bottom status bar with four counter fields, their text labels, a test
 * button with a timed pressed look, and the playfield's last message. resize must run before any
 * drawing, because it places every rectangle, loads the scaled button bitmaps and sets the text
 * sizes and font metrics. drawBackground paints the fixed parts: the field backgrounds, the test
 * button in its up state and the labels. draw adds the parts that change each frame on top.
 * testButtonHit starts the pressed state and update counts it down.
 */
package com.qualedex.stylus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.Log;

import com.qualedex.game.BaseGameConstants;
import com.qualedex.game.BaseGraphicsConstants;

public class StatusBar 
{
	public Rect testButton;
	private Paint shaderPaint;
	private Paint textPaint;
	
	private float textSize;
	
	private Bitmap buttonUpBitmap;
	private Bitmap buttonDownBitmap;
	private Bitmap tempBitmap;
	
	/**
	 * Milliseconds left in the pressed look of the test button. testButtonHit sets it, update
	 * lowers it to no less than zero, and draw shows the down bitmap while it is above zero.
	 */
	public long testButtonCounter;
	
	private Paint.FontMetrics fontMetrics; 
	
	private int statusBarWidth;
	private int statusBarHeight;
	private int statusBarXOffset;
	private int statusBarYOffset;
	
	public static final int NUMBER_OF_LABELS = 4;
	
	public Rect[] label;
	public Rect[] value;
	public Rect[] field;
	
	private int currentShader;
	
	private int drawIndex;
	
	private String value1;
	private String value2;
	private String value3;
	private String value4;
	
	/**
	 * Last counts turned into strings, starting at -1 so the first convertValuesToString call
	 * builds all four strings unless a count is itself -1.
	 */
	private int oldCable = -1;
	private int oldBridges = -1;
	private int oldDynamite = -1;
	private int oldTubes = -1;
	
	private long startTextElapsed = 0;
	
	public StatusBar()
	{
		statusBarWidth = 0;
		statusBarHeight = 0;
		statusBarXOffset = 0;
		statusBarYOffset = 0;
		
		label = new Rect[NUMBER_OF_LABELS];
		value = new Rect[NUMBER_OF_LABELS];
		field = new Rect[NUMBER_OF_LABELS];
		
		for(int i = 0; i < NUMBER_OF_LABELS; i++)
		{
			label[i] = new Rect();
			value[i] = new Rect();
			field[i] = new Rect();
		}
		testButton = new Rect();
		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setColor(Color.BLACK);
        textPaint.setAlpha(80);
        textPaint.setTypeface(Typeface.SERIF);
        
        shaderPaint = new Paint();
        shaderPaint.setAntiAlias(true);
        shaderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        shaderPaint.setColor(Color.WHITE);
        shaderPaint.setTypeface(Typeface.SERIF);
	}
	
	/**
	 * After this call the paints are null, so resize and the draw methods must not be called again
	 * on this instance.
	 */
	public void releaseAll()
	{
		if(null != buttonUpBitmap)
			buttonUpBitmap.recycle();
		buttonUpBitmap = null;
		if(null != buttonDownBitmap)
			buttonDownBitmap.recycle();
		buttonDownBitmap = null;
		textPaint = null;
		shaderPaint = null;
	}
	
	
	/*
	 *	Check whether the test button is hit and start its pressed state
	 */
	
	public boolean testButtonHit(int inputX, int inputY)
	{
		if(testButton.contains(inputX, inputY))
		{
			// The down bitmap stays visible until update has taken away 500 ms of elapsed time.
			testButtonCounter = 500;
			return true;
		}
		return false;
	}

	/*
	 *	Resize the status bar
	 */
	
	public void resize(int newStatusBarWidth, int newStatusBarHeight, int newStatusBarXOffset, int newStatusBarYOffset,
											GraphicsConstants gc, Context context)
	{
		statusBarWidth = newStatusBarWidth;
		statusBarHeight = newStatusBarHeight;
		statusBarXOffset = newStatusBarXOffset;
		statusBarYOffset = newStatusBarYOffset;
	
		for(int i = 0; i < NUMBER_OF_LABELS; i++)
		{
			// Field i copies control button numberOfButtons - 4 + i, the last four buttons. For
			// example, with 10 buttons the fields use buttons 6 to 9, so there must be at least
			// four buttons.
			field[i].set(gc.controlButtonBar.controlButton[gc.controlButtonBar.numberOfButtons + i - NUMBER_OF_LABELS]);
			// Keeps the button's horizontal extent and height but moves it so its bottom sits on
			// the status bar's bottom edge.
			field[i].set(field[i].left, statusBarYOffset + statusBarHeight - field[i].height(), 
										field[i].right, statusBarYOffset + statusBarHeight);
			value[i].set(field[i]);
		}
		
		for(int i = 0; i < NUMBER_OF_LABELS; i++)
		{
			// Every label is as wide as the gap between field 0 and field 1 and ends at its own
			// field's left edge. For example, if field0.right is 100 and field1.left is 160, the
			// gap is 60 and label i spans field[i].left-60 to field[i].left.
			label[i].set(field[i].left - (field[1].left - field[0].right), field[i].top, field[i].left, field[i].bottom);
		}
		// The test button runs from the bar's left offset to label 0's left edge, so the labels
		// must be placed first.
		testButton.set(statusBarXOffset, label[0].top, label[0].left, label[0].bottom);
		
		tempBitmap = BitmapFactory.decodeResource(context.getResources(),
    			R.drawable.buttonupred, gc.bitmapOptions);
		// createScaledBitmap can return its source when the size already matches, so the source is
		// recycled only when a new bitmap came back; otherwise the kept bitmap would be recycled.
		buttonUpBitmap = Bitmap.createScaledBitmap(tempBitmap, testButton.width(), 
														testButton.height(), true);
		if(buttonUpBitmap != tempBitmap)
			tempBitmap.recycle();
		gc.plusPercent();
        
		tempBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.buttondownred, gc.bitmapOptions);
		buttonDownBitmap = Bitmap.createScaledBitmap(tempBitmap, testButton.width(), 
														testButton.height(), true);
		if(buttonDownBitmap != tempBitmap)
			tempBitmap.recycle();
		gc.plusPercent();
		
		if(BaseGameConstants.SHOW_LOG)Log.i(BaseGameConstants.LOG_NAME,"StatusBar: Set the text sizes");
    	textSize = gc.controlButtonBar.controlButtonTextSize;
    	
    	shaderPaint.setTextSize(textSize);
    	textPaint.setTextSize(textSize);
        
    	// The gradient runs from (0,0) to (4p,20p), where p is padding. MIRROR repeats it back and
    	// forth across the whole bar, shading the labels from white to light gray.
    	shaderPaint.setShader(new LinearGradient(0, 0, gc.padding*4, gc.padding*4*5,
				                                                                  Color.WHITE,
				                                                                  Color.LTGRAY,
				                                                                  Shader.TileMode.MIRROR));
		// Read after the text size is set, so the vertical centring in the two text helpers
		// matches the size in use.
		fontMetrics = textPaint.getFontMetrics();
		
		gc.textShaderPaint.setTextSize(textSize);
		gc.textShaderMetrics = gc.textShaderPaint.getFontMetrics();
	}

	
	/**
	 * Draws the string twice. First comes the translucent black copy shifted by small_padding as a
	 * shadow, then the gradient copy on top. x centres the measured width. The baseline is top +
	 * (height - (ascent+descent))/2, and ascent is negative. For example, height 40, ascent -20
	 * and descent 5 give top + 27.5.
	 */
	private void drawLabelText(Canvas canvas, Rect textArea, String textString, BaseGraphicsConstants gc)
	{
		canvas.drawText(textString, 
				textArea.left + (textArea.width() - textPaint.measureText(textString))/2 
					+ gc.small_padding, 
				textArea.top + (textArea.height() - (fontMetrics.ascent+fontMetrics.descent))/2 
					+ gc.small_padding, 
				textPaint);
		canvas.drawText(textString, 
				textArea.left + (textArea.width() - textPaint.measureText(textString))/2, 
				textArea.top + (textArea.height() - (fontMetrics.ascent+fontMetrics.descent))/2, 
				shaderPaint);
	}
	
	/**
	 * Follows the same shadow-then-face pattern with the control button bar's cycle paints. Width
	 * is measured with the shadow paint, but the vertical centring uses this class's fontMetrics.
	 */
	private void drawValueText(Canvas canvas, Rect textArea, String textString, BaseGraphicsConstants gc)
	{
		canvas.drawText(textString, 
				textArea.left + (textArea.width() - gc.controlButtonBar.controlButtonShadowCyclePaint.measureText(textString))/2 
					+ gc.small_padding, 
				textArea.top + (textArea.height() - (fontMetrics.ascent+fontMetrics.descent))/2 
					+ gc.small_padding, 
				gc.controlButtonBar.controlButtonShadowCyclePaint);
		canvas.drawText(textString, 
				textArea.left + (textArea.width() - gc.controlButtonBar.controlButtonShadowCyclePaint.measureText(textString))/2, 
				textArea.top + (textArea.height() - (fontMetrics.ascent+fontMetrics.descent))/2, 
				gc.controlButtonBar.controlButtonShaderCyclePaint);
	}
	
	public void drawBackground(Canvas canvas, BaseGraphicsConstants gc)
	{
		for(drawIndex = 0; drawIndex < NUMBER_OF_LABELS; drawIndex++)
    	{
			canvas.drawBitmap(gc.controlButtonBar.buttonBitmap, value[drawIndex].left, value[drawIndex].top, gc.cPaint);
    	}
		canvas.drawBitmap(buttonUpBitmap, testButton.left, testButton.top, gc.cPaint);
    	drawLabelText(canvas, label[0], ((Game)gc.context).getRString(R.string.cable) + ":", gc);
    	drawLabelText(canvas, label[1], ((Game)gc.context).getRString(R.string.bridges) + ":", gc);
    	drawLabelText(canvas, label[2], ((Game)gc.context).getRString(R.string.dynamite) + ":", gc);
    	drawLabelText(canvas, label[3], ((Game)gc.context).getRString(R.string.tubes) + ":", gc);
	}
	
	
	
	/**
	 * Rebuilds only the strings whose count changed and pads them with leading zeros to three
	 * characters. For example, 7 gives "007", 1234 stays "1234" and -5 gives "0-5".
	 */
	private void convertValuesToString(Playfield playfield)
	{
    	if(oldCable != playfield.Cable)
    	{
    		value1 = String.valueOf(playfield.Cable);
    		while(value1.length() < 3)
        	{
        		value1 = "0" + value1;
        	}
    		oldCable = playfield.Cable;
    	}
    	if(oldBridges != playfield.Bridges)
    	{
    		value2 = String.valueOf(playfield.Bridges);
        	while(value2.length() < 3)
        	{
        		value2 = "0" + value2;
        	}
    		oldBridges = playfield.Bridges;
    	}
    	if(oldDynamite != playfield.Dynamite)
    	{
    		value3 = String.valueOf(playfield.Dynamite);
        	while(value3.length() < 3)
        	{
        		value3 = "0" + value3;
        	}
    		oldDynamite = playfield.Dynamite;
    	}
    	if(oldTubes != playfield.Tubes)
    	{
    		value4 = String.valueOf(playfield.Tubes);
        	while(value4.length() < 3)
        	{
        		value4 = "0" + value4;
        	}
    		oldTubes = playfield.Tubes;
    	}
	}
	
	/**
	 * Draws only the down bitmap and not the up one, so drawBackground must already have painted
	 * the up button beneath it.
	 */
	public void draw(Canvas canvas, GraphicsConstants gc, Playfield playfield)
	{
    	if(this.testButtonCounter > 0)
    	{
    		canvas.drawBitmap(buttonDownBitmap, testButton.left, testButton.top, gc.cPaint);
    	}
    	drawLabelText(canvas, testButton, ((Game)gc.context).getRString(R.string.testTheNet), gc);
    	convertValuesToString(playfield);
    	drawValueText(canvas, value[0], value1, gc);
    	drawValueText(canvas, value[1], value2, gc);
    	drawValueText(canvas, value[2], value3, gc);
    	drawValueText(canvas, value[3], value4, gc);
    	
    	// The message is left-aligned 4 paddings into the status text area and centred vertically
    	// with the metrics of textShaderPaint, which resize sets.
    	canvas.drawText(playfield.lastMessage ,
				gc.statusTextXOffset + gc.padding*4, 
				gc.statusTextYOffset + (gc.statusTextHeight - (gc.textShaderMetrics.ascent+gc.textShaderMetrics.descent))/2, 
				gc.textShaderPaint);
	}
	
	public void update(long elapsedMillis)
	{
		if(this.testButtonCounter > 0)
    	{
    		this.testButtonCounter -= elapsedMillis;
    	}
    	// Clamps any overshoot. For example, 10 ms left minus a 16 ms frame gives -6, which
    	// becomes 0.
    	if(this.testButtonCounter < 0)
    	{
    		this.testButtonCounter = 0;
    	}
	}
}
