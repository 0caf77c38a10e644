package com.qualedex.stylus;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Tutorial 
{
	/**
	 * The tutorial text resource must hold TUTORIAL_STEPS * LINES_PER_STEP = 110 lines in order.
	 * readLine() returns null past the end, so missing lines stay null.
	 */
	public static final int TUTORIAL_STEPS = 11;
	
	private static final int LINES_PER_STEP = 10;
	
	private String[][] tutorialText;

	/*
	 * Boolean indicating if during this game the tutorial was shown or not.
	 */
	public boolean tutorialWasShown;

	private int step;
	private GraphicsConstants gc;

	// Store and retrieve the state of the tutorial
	public void restoreState(Bundle savedState)
	{
		step = savedState.getInt("step", 0);
		tutorialWasShown = savedState.getBoolean("tutorialWasShown", false);
		setText();
	}
	
	public Bundle saveState()
	{
		Bundle saveState = new Bundle();
		saveState.putInt("step", step);
		saveState.putBoolean("tutorialWasShown", tutorialWasShown);
		return saveState;
	}
	
	/*
	 * Read the texts from the file and put them in the tutorial text buffer
	 */

	Tutorial(Context context, GraphicsConstants gc)
	{
		this.gc = gc;
		
		tutorialText = new String[TUTORIAL_STEPS][LINES_PER_STEP];
    	readTutorialTextsFromFile(context);
    	
    	tutorialWasShown = false;
    	
    	// Requires gc.noticeMessageBoard to exist already, because setText() writes into it.
    	reset();
	}
	
	public boolean isActionStep()
	{
		// These are the steps at which next() loads a tutorial level.
		return (step == 5 || step == 7);
	}
	
	public int getStep()
	{
		return step;
	}
	
	public void reset()
	{
		step = 0;
		setText();
	}
	
	/*
	 * Go to the next step of the tutorial. Change also the level if we are at that step.
	 */
	
	public boolean next(Game game) 
	{
		// At the last step (index 10) the step is not advanced. Instead the tutorial is marked as
		// shown and false is returned.
		if(step >= TUTORIAL_STEPS - 1)
		{
			tutorialWasShown = true;
			return false;
		}
		else
		{
			step++;
			setText();
			// step is 0-based, so the label shows step + 1, for example "Tutorial 6/11".
			game.playfield.lastMessage = 
					game.getRString(R.string.tutorial) + " " + String.valueOf(step + 1) + "/" +
							String.valueOf(TUTORIAL_STEPS);
			
			if(step == 5)
			{
				game.playfield.fromString(game.level.getTutorialLevel(1), false, false);
			}
			else if(step == 7)
			{
				game.playfield.fromString(game.level.getTutorialLevel(2), false, false);
			}
			return true;
		}
	}

	private void setText()
	{
		// Requires messageBoardText to have at least LINES_PER_STEP entries.
		for(int i = 0; i < LINES_PER_STEP; i++)
			gc.noticeMessageBoard.messageBoardText[i] = tutorialText[step][i];
	}

	/*
	 * Read the tutorial text from the tutorialtexts file and retain them
	 */
	
	private void readTutorialTextsFromFile(Context context)
	{
		BufferedReader inputStream;
		
		try 
		{
        	InputStream in = context.getResources().openRawResource(R.raw.tutorialtexts);
			inputStream = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			
			try
			{
				for(int i = 0; i < TUTORIAL_STEPS; i++)
				{
					for(int j = 0; j < LINES_PER_STEP; j++)
					{
						tutorialText[i][j] = inputStream.readLine();
					}
				}
			}
			catch (IOException e)
			{
				Log.e(GameConstants.LOG_NAME, "Error reading tutorialtexts file");
				e.printStackTrace();
			}
			finally
			{
				try 
				{
					inputStream.close();
				} 
				catch (IOException e)
				{
					Log.e(GameConstants.LOG_NAME, "Error closing file tutorialtexts");
					e.printStackTrace();
				}
			}
		}
		catch (Exception e) 
		{
			Log.e(GameConstants.LOG_NAME, "Exception in reading the tutorial text file");
			e.printStackTrace();
		}
	}
}
