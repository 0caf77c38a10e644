/*
 * Keeps a bounded stack of up to 20 move strings. addMove pushes onto it and getMove pops the
 * newest. When the stack is full, the oldest entry is dropped to make room. saveState and
 * restoreState store the count and each entry under its index as the key.
 */
package com.qualedex.stylus;

import android.os.Bundle;

public class UndoStrings
{
	public static final int MAX_UNDOS = 20;
	private int undoMoves;
	private String[] undoStrings;
	
	public UndoStrings()
	{
    	undoMoves = 0;
    	undoStrings = new String[MAX_UNDOS];
	}
	
	// Store and retrieve the state of the undo buffer
	public void restoreState(Bundle savedState)
	{
		undoMoves = savedState.getInt("undoMoves", 0);
		// Assumes the saved count is no more than MAX_UNDOS, since the array holds only 20
		// entries.
		for(int i = 0; i < undoMoves; i++)
		{
			undoStrings[i] = savedState.getString(String.valueOf(i), "");
		}
	}
	
	public Bundle saveState()
	{
		Bundle saveState = new Bundle();
		saveState.putInt("undoMoves", undoMoves);
		for(int i = 0; i < undoMoves; i++)
		{
			saveState.putString(String.valueOf(i), undoStrings[i]);
		}
		return saveState;
	}
	
	
	public void reset()
	{
		undoMoves = 0;
	}
	
	public boolean undoPossible()
	{
		return (undoMoves > 0);
	}
	
	public void addMove(String newString)
	{
		int i;
		// Shifts entries 1 to 19 down one place, discarding index 0, and writes the new move at
		// index 19. The count stays at 20.
		if(undoMoves >= MAX_UNDOS)
		{
			// Buffer full: drop the oldest move and append the new one
			for(i = 0; i < undoMoves - 1; i++)
			{
				undoStrings[i] = undoStrings[i+1];
			}
			undoStrings[undoMoves-1] = newString;
		}
		else
		{
			undoStrings[undoMoves] = newString;
			undoMoves++;
		}
	}
	
	public String getMove()
	{
		if(undoMoves > 0)
		{
			undoMoves--;
			return undoStrings[undoMoves];
		}
		// An empty stack yields an empty string rather than null, so callers check undoPossible
		// first.
		return "";
	}
	
}
