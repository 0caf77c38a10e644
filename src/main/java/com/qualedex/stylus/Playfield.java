/*
 * Models a 62-by-20 board of fields plus a stock of cable, dynamite, bridges and tubes, and scores
 * a cable network that must link every phone. Touches are mapped from screen pixels to a field
 * index, which either lays cable (spending stock) or takes it back (refunding stock). onMove
 * repeats that same kind of action on each field the finger drags over. testNet walks the network
 * depth-first from the first phone and fills solutionList, which drawTest then highlights bit by
 * bit over time. Board and stock round-trip through a string, which saveState and restoreState
 * wrap in a Bundle.
 */
package com.qualedex.stylus;

import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;

/** 
 * PLAYFIELD ************************************************************
 * This is our world, it consists of 1240 Fields.
 */
public class Playfield {

	/**
	 * Fields are stored column by column, so column 3, row 5 is index 3*20+5 = 65.
	 */
	public static final int COLUMNS = 62;
	public static final int ROWS = 20;
	public static final int MAX_FIELDS = COLUMNS*ROWS;
	/**
	 * drawTest highlights one more path field per TESTSPEED units of summed elapsed time, so 100
	 * units give 5 fields.
	 */
	public static final int TESTSPEED = 20;	// Paint speed of Net highlighting
	/**
	 * field[i] carries the number i+1, so neighbour numbers are one higher than array indexes.
	 */
	private Field field[];
	private Game app;
	private boolean editMode;
	private int phonesConnected;	// no of active phones
	private int numberOfPhones;		// no of phones on the board
	private int score;
	public int bestScore;
	public String lastMessage;
	/**
	 * Visited flags for findNeighbourPhones; testNet clears them before each search.
	 */
	private boolean beenHere[];
	/**
	 * Field indexes in the order the last testNet visited them, which is also the order drawTest
	 * highlights them.
	 */
	private List solutionList;
	private boolean inTest;
	/**
	 * How many solutionList entries drawTest has already highlighted, and how many should be
	 * highlighted by now.
	 */
	private int previousPaintedCounter;
	private int targetPaintedCounter;
	private boolean inDrawTest;
	/**
	 * Time summed since the current draw test was armed.
	 */
	private long elapsedSum;
	
	// Inventory:
	public int Dynamite;
	/**
	 * Together with Dynamite, this is the player's stock; every cable placement costs one Cable,
	 * and the other items are spent only on matching terrain.
	 */
	public int Bridges;
	public int Tubes;
	public int Cable;
	
	// Temp vars for touch handling:
	private int touchFieldNumber;// temp variable for real field number
	/**
	 * Column and row from the last getRealTouchCoordinates call.
	 */
	private int gtRealX, gtRealY;	// Real position in field-coordinates
	/**
	 * Set on touch and reused by onMove for the rest of the drag: true lays cable, false retrieves
	 * it.
	 */
	private boolean lastClickWasLeft;
	/**
	 * Result of the field's leftclick or rightclick at touch time, handed to dragged for each
	 * field the drag reaches.
	 */
	private int last;
	int onTouchFieldNumber;
	int updateIndex;
	int onMoveFieldNumber;

	/** 
	 * SAVE / RESTORE STATE - Playfield as an Android-Bundle ********************
	 */
	public void restoreState(Bundle savedInstanceState) {
		// The mode is read first because fullReset and fromString rebuild the fields for that
		// mode.
		editMode = savedInstanceState.getBoolean("editMode", false);
		fullReset(editMode);
		// fromString also parses stock from the string, but the values read from the bundle below
		// overwrite it, so the saved counters win.
		fromString( savedInstanceState.getString("String",""), false, editMode);
		Dynamite = savedInstanceState.getInt("Dynamite", 0);
		Bridges = savedInstanceState.getInt("Bridges", 0);
		Tubes = savedInstanceState.getInt("Tubes", 0);
		Cable = savedInstanceState.getInt("Cable", 0);
		phonesConnected = savedInstanceState.getInt("phonesConnected", 0);
		numberOfPhones = savedInstanceState.getInt("numberOfPhones", 0);
		score = savedInstanceState.getInt("score", 0);
		bestScore = savedInstanceState.getInt("bestScore", 0);
		lastMessage = savedInstanceState.getString("lastMessage", "Game Restored");
	}
	
	
	/**
	 * Keys here must match those read in restoreState.
	 */
	public Bundle saveState() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("editMode", editMode);
		bundle.putString("String", toString());
		bundle.putInt("Dynamite", Dynamite);
		bundle.putInt("Bridges", Bridges);
		bundle.putInt("Tubes", Tubes);
		bundle.putInt("Cable", Cable);
		bundle.putInt("phonesConnected", phonesConnected);
		bundle.putInt("numberOfPhones", numberOfPhones);
		bundle.putInt("score", score);
		bundle.putInt("bestScore", bestScore);
		bundle.putString("lastMessage", lastMessage);
		return bundle;
	}
	
	
	/**
	 * The Game reference must be usable here, since the welcome message is fetched from it.
	 */
	public Playfield(boolean _editMode, Game _app) {
		editMode = _editMode;
		app = _app;
		field = new Field[MAX_FIELDS];
		for ( int i = 0; i < MAX_FIELDS; i++ ) {
			field[i] = new Field(i+1, editMode);
		}
		Dynamite = 0;
		Bridges = 0;
		Tubes = 0;
		Cable = 0;
		beenHere = new boolean[MAX_FIELDS];
		solutionList = new List();
		inTest = false;
		previousPaintedCounter = 0;
		targetPaintedCounter = 0;
		inDrawTest = false;
		elapsedSum = 0;
		lastMessage = app.getRString(R.string.welcomeToThePhoneCompany);
	}

	public void resize(GraphicsConstants gc) {
		for ( int i = 0; i < MAX_FIELDS; i++ ) {
			field[i].resize(gc);
		}
	}
	
	public int getNumberOfConnectedPhones() {
		return phonesConnected;
	}
	
	public void clearConnectedPhones() {
		phonesConnected = 0;
	}
	
	public int getNumberOfPhones() {
		return numberOfPhones;
	}
	
	public int getScore() {
		return score;
	}
	
	/**
	 * At least one phone is needed, so a board with no phones is never solved; phonesConnected is
	 * only refreshed by testNet.
	 */
	public boolean isSolved(){
		return phonesConnected == numberOfPhones && numberOfPhones != 0;
	}
	
	private int countNumberOfPhones() {
		int sum = 0;
		for ( int i = 0; i < MAX_FIELDS; i++ ) {
			if ( field[i].isPhone() ) sum++;
		}
		return sum;
	}
	
	
	/**
	 * The first call only arms the test and paints nothing. Later calls add elapsed time and
	 * highlight the path fields that are now due. Returns true once every entry is highlighted,
	 * which includes at once when the list is empty.
	 */
	public boolean drawTest(long elapsed) {
		if ( inDrawTest ) {
			elapsedSum += elapsed;
			// With TESTSPEED 20 and 50 summed units, round(2.5) gives 3, so entries 0 to 2 are
			// due.
			targetPaintedCounter = Math.round( elapsedSum / (float)TESTSPEED );
			if ( targetPaintedCounter > solutionList.getNumberOfElements() )
				targetPaintedCounter = solutionList.getNumberOfElements();
			// Starting from the previous count means each entry is highlighted only once per run.
			for ( int i = previousPaintedCounter; i < targetPaintedCounter; i++ ) {
				field[ solutionList.getElement(i)].highlight();
			}
			previousPaintedCounter = targetPaintedCounter;
		}
		else{
			elapsedSum = 0;
			inDrawTest = true;
			previousPaintedCounter = 0;
		}
		return previousPaintedCounter == solutionList.getNumberOfElements();
	}
	
	public void stopDrawTest() {
		inDrawTest = false;
	}

	/**
	 * Unlike drawTest's result, this also needs a non-empty path and an armed test.
	 */
	public boolean drawTestCompleted() {
		return previousPaintedCounter == solutionList.getNumberOfElements() && solutionList.getNumberOfElements() != 0 && inDrawTest;
	}
	
	public void update( long elapsed ) {
		// Uses the field updateIndex as loop counter, not a local.
		for ( updateIndex = 0; updateIndex < MAX_FIELDS; updateIndex++ ) {
			field[updateIndex].update( elapsed );
		}
	}

	/**
	 * Scores the leftover stock: (Dynamite+Bridges+Tubes)*2 + Cable, so 1 dynamite, 2 tubes and 5
	 * cable give 11. Any unconnected phone gives -1. With no phones it returns -1 and leaves score
	 * untouched.
	 */
	public int testNet () {
		// Out: Score, -1 if not all phones are connected or no phone exists
		
		int phoneCnt = 0;
		int firstPhone = -1;

		phonesConnected = 0;	// Initialize phones connected
		
		// Shut off old test:
		inDrawTest = false;
		previousPaintedCounter = 0;
		targetPaintedCounter = 0;
		elapsedSum = 0;
		
		// Count number of phones, and get number of one phone
		for ( int i = 0; i < MAX_FIELDS; i++ ) {
			if ( field[i].isPhone() ) {
				phoneCnt++;
				if ( firstPhone == -1) firstPhone = i;
			}
			// Visited flags are cleared in the same pass that counts phones.
			beenHere[i] = false;
		}
		// Cleared so the list holds only this search's path.
		solutionList.clearList();
		if ( firstPhone != -1) {	// phone found
			phonesConnected = findNeighbourPhones( firstPhone );
			// Calculate score:
			score = -1;
			if ( phoneCnt == phonesConnected ) {
				score = ( (Dynamite + Bridges + Tubes)*2 + Cable );
			}
		}
		return firstPhone == -1 ? -1 : score;
	}

	/**
	 * Each field is appended to solutionList and marked visited before its neighbours are tried,
	 * so no field is counted twice. The search only goes on into fields holding cable or a phone.
	 * The result is the number of phones reachable from the start, counting the start itself.
	 */
	public int findNeighbourPhones( int fieldIndex) {
		// This function works recursively and follows all cable-paths
		// to find neighbour phones.
		// In:  fieldIndex
		// Out: number of phones from fieldIndex to next neighbour phone
		int sum = 0;
		solutionList.addElement( fieldIndex );
		beenHere[fieldIndex] = true;
		if ( field[fieldIndex].isPhone() ) sum++;
		for (int i = 0; i < field[fieldIndex].numberOfNeighbours; i++ ) {
			// Neighbour numbers are one-based.
			int itemp = field[fieldIndex].neighbour[i] - 1;
			if ( !beenHere[itemp] ) {		// Search only unvisited Fields
				if ( field[itemp].cableLaid() || field[itemp].isPhone() ) {
					sum += findNeighbourPhones( itemp );
				}
			}
		}
		return sum;
	}
	
	
	/**
	 * String <-> Playfield handling
	 **********************************************************************/
	@Override
	public String toString() {
		// One character per field in index order, then the stock, e.g. "+D1+B0+T2+C5++".
		String s = "";
		for ( int i = 0; i < MAX_FIELDS; i++ ) {
			s += field[i].toChar();
		}
		s += "+D" + String.valueOf(Dynamite)
			+ "+B" + String.valueOf(Bridges)
			+ "+T" + String.valueOf(Tubes)
			+ "+C" + String.valueOf(Cable) 
			+ "++";
		return s;
	}
	
	/**
	 * Resets first, then reads fields from the first 1240 characters and stock between the
	 * markers. When setBestScore is set, the best score is taken from after ';'. A failed parse is
	 * logged or ignored; values parsed up to then stay, and the rest keep their reset values.
	 */
	public void fromString(String s, boolean setBestScore, boolean editModeOn) {
		fullReset(editModeOn);
		try {
			for ( int i = 0; i < MAX_FIELDS; i++ ) {
				String temp = s.substring(i, i+1);
				field[i].fromString(temp);
			}
			// Each number spans from after its marker to the next marker, so "+D12+B" yields 12.
			Dynamite = Integer.parseInt(s.substring(s.indexOf("+D")+2, s.indexOf("+B")));
			Bridges = Integer.parseInt(s.substring(s.indexOf("+B")+2, s.indexOf("+T")));
			Tubes = Integer.parseInt(s.substring(s.indexOf("+T")+2, s.indexOf("+C")));
			Cable = Integer.parseInt(s.substring(s.indexOf("+C")+2, s.indexOf("++")) );
			if ( setBestScore ) {
				// Everything after the first ';' up to the end of the string.
				bestScore = Integer.parseInt( s.substring( s.indexOf(";")+1, s.length()) );
			}
			if ( GameConstants.SHOW_LOG ) Log.i(GameConstants.LOG_NAME, "BestScore="+String.valueOf(bestScore));
		} catch (NumberFormatException e) {
			Log.e(GameConstants.LOG_NAME, "Read playfield from String - NumberFormatException");
			e.printStackTrace();
		} catch (Exception e) {
			// unknown error
		}
		// These are recomputed whether or not parsing succeeded.
		phonesConnected = 0;
		numberOfPhones = countNumberOfPhones();
		score = 0;
		solutionList.clearList();
	}
	
	
	/**
	 * Reset functions ******************************************************
	 */
	public boolean inEditMode() {
		return editMode;
	}
	
	/**
	 * Resets each field for the given mode, then the stock and counters.
	 */
	public void fullReset(boolean _editMode) {
		editMode = _editMode;
		for ( int i = 0; i < MAX_FIELDS; i++ ) field[i].reset(editMode);
		reset();
	}

	/**
	 * Fields, score, bestScore and lastMessage are left unchanged.
	 */
	public void reset() {
		Dynamite = 0;
		Bridges = 0;
		Tubes = 0;
		Cable = 0;
		phonesConnected = 0;
		numberOfPhones = 0;
		solutionList.clearList();
		previousPaintedCounter = 0;
		targetPaintedCounter = 0;
		inDrawTest = false;
		elapsedSum = 0;
	}
	
	
	/**
	 * Touch handling *******************************************************
	 */
	private int getRealTouchCoordinates(int scrX, int scrY, GraphicsConstants gc) {
		// Subtracting 0.5 before rounding acts as rounding down, so a point 2.7 field widths in
		// falls in column 2; the column is then held within 0 to 61.
		gtRealX = Math.round((float)(scrX - gc.innerFieldXOffset - gc.fieldXOffset) / gc.hexFieldWidth - 0.5f);
		if ( gtRealX < 0 ) gtRealX = 0;
		else if ( gtRealX > 61 ) gtRealX = 61;
		// row-coordinate depends on column-coordinate:
		if ( gtRealX % 2 > 0 ) {
			gtRealY = Math.round((float)(scrY - gc.innerFieldYOffset - gc.fieldYOffset) / 
					(gc.hexFieldHeight + gc.hexFieldMargin) - 0.5f);
		}
		else {
			gtRealY = Math.round((float)(scrY - gc.innerFieldYOffset - gc.fieldYOffset - gc.hexFieldHeight/2) / 
					(gc.hexFieldHeight + gc.hexFieldMargin) - 0.5f);
		}
		// Border checks:
		if ( gtRealY < 0  && gtRealY >= -1 ) gtRealY = 0;
		else if ( gtRealY > 19 && gtRealY <= 20 ) gtRealY = 19;
		
		// Only row -1 is pulled up to 0 and row 20 down to 19; rows further out make the method
		// return -1.
		touchFieldNumber = gtRealX*ROWS + gtRealY;
		if ( gtRealX > 61 || gtRealY > 19 || gtRealX < 0 || gtRealY < 0 ) {
			return -1;
		}
		else {
			return touchFieldNumber;
		}
		
	}


	/**
	 * Edit mode allows it with no side effects. In play it refunds one cable plus the terrain's
	 * item for a field with laid cable. Phones and prelaid cable are refused with a message, and a
	 * field without cable returns false.
	 */
	private boolean retrieveGoods(int fieldNumber) {
		// Returns true if retrieve possible (always in edit mode).
		boolean retrieve = editMode;
		if ( !editMode ) {
			if ( !editMode && field[fieldNumber].cableLaid() ) {
				retrieve = true;
				int content = field[fieldNumber].getContent();
				if ( content == Field.FIELD_PLAIN) { // added cable, nothing colored
					Cable++;
					lastMessage = app.getRString(R.string.cable) + " " + app.getRString(R.string.retrieved);
				}
				else if ( content == Field.FIELD_MOUNTAIN ) {	// added cable and dynamite
					Cable++;
					Dynamite++;
					lastMessage = app.getRString(R.string.dynamite) + " " + app.getRString(R.string.and) + " " + app.getRString(R.string.cable) + " " + app.getRString(R.string.retrieved);
				}
				else if ( content == Field.FIELD_WATER) { // added cable and bridge
					Cable++;
					Bridges++;
					lastMessage = app.getRString(R.string.bridge) + " " + app.getRString(R.string.and) + " " + app.getRString(R.string.cable) + " " + app.getRString(R.string.retrieved);
				}
				else if ( content == Field.FIELD_ROAD) { // added cable and tube
					Cable++;
					Tubes++;
					lastMessage = app.getRString(R.string.tube) + " " + app.getRString(R.string.and) + " " + app.getRString(R.string.cable) + " " + app.getRString(R.string.retrieved);
				}
				else if ( content == Field.FIELD_PHONE ) { // phone
					retrieve = false;
					lastMessage = app.getRString(R.string.cantRetrieveFromPhone);
				}
				else if ( content == Field.FIELD_PRELAID_CABLE ) { // cable laid by puzzle
					retrieve = false;
					lastMessage = app.getRString(R.string.cantRetrievePrelaid);
				}
				else {
					retrieve = false;
				}
			} // cable laid?
		} // Edit mode?
		return retrieve;
	}

	
	/**
	 * When it returns true in play, it has already deducted the stock, so it must be called only
	 * when the click will really be applied. A field that already has cable returns false without
	 * a message.
	 */
	public boolean leftClickPossible(int fieldNumber) {
		// Checks if a left click is possible (always in edit mode).
		boolean leftClick = editMode;
		if ( !editMode ) {
			if ( !editMode && !field[fieldNumber].cableLaid() ) {
				leftClick = true;
				if ( Cable == 0 ) {
					leftClick = false;
					lastMessage = app.getRString(R.string.noMoreCable);
				}
				else {
					int content = field[fieldNumber].getContent();
					if ( content == Field.FIELD_PLAIN) { // empty
						Cable--;
						lastMessage = app.getRString(R.string.cableLaid);
					}
					else if ( content == Field.FIELD_MOUNTAIN) { // dynamite
						if ( Dynamite>0) {	// dynamite available
							Cable--;
							Dynamite--;
							lastMessage = app.getRString(R.string.dynamiteUsed);
						}
						else {
							leftClick = false;
							lastMessage = app.getRString(R.string.noDynamite);
						}
					}
					else if ( content == Field.FIELD_WATER) { // bridge
						if ( Bridges > 0 ) {
							Cable--;
							Bridges--;
							lastMessage = app.getRString(R.string.bridgeUsed);
						}
						else {
							leftClick = false;
							lastMessage = app.getRString(R.string.noBridge);
						}
					}
					else if ( content == Field.FIELD_ROAD) { // tube
						if ( Tubes > 0 ) {
							Cable--;
							Tubes--;
							lastMessage = app.getRString(R.string.tubeUsed);
						}
						else {
							leftClick = false;
							lastMessage = app.getRString(R.string.noTube);
						}
					}
					else if ( content == Field.FIELD_PHONE ) { // phone
						leftClick = false;
						lastMessage = app.getRString(R.string.noCableRequired);
					}
					else if ( content == Field.FIELD_PRELAID_CABLE ) { // cable laid by puzzle
						leftClick = false;
						lastMessage = app.getRString(R.string.cablePrelaid);
					}
					else {
						leftClick = false;
					}
				} // cable available
			} // Edit mode?
		}

		return leftClick;
	}


	/**
	 * lastMessage is cleared so only this touch's outcome shows. A field with cable whose content
	 * is neither 5 nor a phone starts a retrieve; any other field starts a lay.
	 */
	public boolean onTouch(int touchX, int touchY, GraphicsConstants gc) {
		boolean actionTaken = false;
		lastMessage = "";
		onTouchFieldNumber = getRealTouchCoordinates(touchX, touchY, gc);
		if ( onTouchFieldNumber >= 0 && onTouchFieldNumber < MAX_FIELDS ) {
			if ( field[onTouchFieldNumber].cableLaid()
					&& ( field[onTouchFieldNumber].getContent() != 5 )	// cable laid by puzzle
					&& ( field[onTouchFieldNumber].getContent() != Field.FIELD_PHONE ) ) {	// phone
				lastClickWasLeft = false;
			}
			else {
				lastClickWasLeft = true;
			}
			// The stock was already adjusted by the check.
			if ( lastClickWasLeft ) {	// emulate left click
				if ( leftClickPossible(onTouchFieldNumber) ) {
					last = field[onTouchFieldNumber].leftclick();
					actionTaken = true;
				}
			}
			else {	// emulate right click
				if ( retrieveGoods(onTouchFieldNumber) ) {
					last = field[onTouchFieldNumber].rightclick();
					actionTaken = true;
				}
			}
		}
		return actionTaken;
	}
	
	
	/**
	 * The check runs again for every field reached, so each accepted field costs or refunds stock.
	 * lastMessage is not cleared here and keeps the touch's text unless a check overwrites it.
	 */
	public boolean onMove(int touchX, int touchY, GraphicsConstants gc) {
		boolean actionTaken = false;
		onMoveFieldNumber = getRealTouchCoordinates(touchX, touchY, gc);
		if ( onMoveFieldNumber >= 0 && onMoveFieldNumber < MAX_FIELDS
				&& (( lastClickWasLeft && leftClickPossible(onMoveFieldNumber) )
					|| ( !lastClickWasLeft && retrieveGoods(onMoveFieldNumber) ) )  ) {
			field[onMoveFieldNumber].dragged(last, lastClickWasLeft);
			actionTaken = true;
		}
		
		return actionTaken;
	}
	
	
	/**
	 * Paint function *******************************************************
	 */
	public void paint( Canvas g, GraphicsConstants gc, boolean showSpotlights ) {
		// Fields are painted in index order, so later fields draw over earlier ones.
		for ( int i = 0; i < MAX_FIELDS; i++ ) {
			field[i].paint( g, gc, showSpotlights);
		}
	
	}
	
}
