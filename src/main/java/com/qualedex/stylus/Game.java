package com.qualedex.stylus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.qualedex.gameWithAds.AppWithAds;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.List;

/**
 * This class is the main activity class that handles the different game states.
 *
 */
public class Game extends AppWithAds implements PurchasesUpdatedListener, BillingClientStateListener, AcknowledgePurchaseResponseListener, PurchasesResponseListener {
	
	public static final int EDITOR_LEVEL = 999;
    private int currentLevel;

	/*Some Variables:*/
	Level level;
	/**The LevelPack held by this Game instance*/
	LevelPack levelPack;
	/**The Playfield held by this Game instance*/
	Playfield playfield;
	/**the undo-memory of this Game*/
	UndoStrings undos;
	/**glue to the Rate Dialog*/
	private DisplayRate dr;
	/**used to handle purchases*/
	BillingClient billingClient;
	BillingFlowParams billingFlowParams;
	QueryProductDetailsParams.Builder params;
	private ReviewManager manager;
	private ReviewInfo reviewInfo;
	///
	Dialog notificationDialog;
	private WebView instructionsWebView;
	private WebView backgroundWebView;



	public Dialog instructionsDialog;

	public Dialog backgroundDialog;
	public Dialog unlock;
	public Dialog screenSizeWarning;
	
	//persistent variables (these are stored in Preferences)
	/**is the game running for the first time?*/
	public boolean firstStart = true;
	public Tutorial tutorial;
	private boolean shouldDisplayInterstitial;
	boolean billingInitialized = false;
	boolean billingDisconnected = false;
	int restartCounter = 0;
	private boolean purchase_check_complete= false;

	public Dialog confirmReset;
	public Dialog confirmSave;

	@Override
	public GameView getGameView() {

		// The cast holds because createGameView always builds a GameView.
		return (GameView)super.getGameView();

	}

	@Override
	public GraphicsConstants getGc() {
		return (GraphicsConstants) super.getGc();
	}

	@Override
	public SoundConstants getSc() {
		return (SoundConstants) super.getSc();
	}

	/**
	 * Checks whether Ads should be displayed
	 * @return false, if the purchase check is not complete yet or the super class disallows ads,
	 *         true, otherwise.
	 */
	@Override
	public boolean okToShowAds()
	{
		// No ads until a billing callback has set purchase_check_complete, whatever the super
		// class allows, so a buyer's unlock is known before any ad decision.
		return super.okToShowAds() && purchase_check_complete;
	}

	/**
	 * Checks age, but only once the purchase check is complete.
	 */
	@Override
	public void checkAge() {
		// The age check is deferred until billing has answered. Every billing outcome (setup
		// failure, query response, purchase update) sets purchase_check_complete and then calls
		// checkAge again, so the check is never lost.
		if(purchase_check_complete)
			super.checkAge();
	}

	/**
	 * Makes this app, unlock all levels.
	 * @param userInitiated true, iff user confirmed purchase.
	 */
	public void unlockApp(boolean userInitiated) {
		if(userInitiated)
			showPurchaseConfirmation();
		GameConstants.IS_LOCKED = false;
		// A redraw is forced so lock-dependent drawing updates at once.
		getGameView().getGameThread().forceRedraw();
		if(GameConstants.SHOW_LOG) Log.i(GameConstants.LOG_NAME,"App unlocked");
		// An unlock also completes the purchase check, so ads and the age check are no longer held
		// back.
		purchase_check_complete = true;
	}

	/**
	 * Locks app, so that user has to pay for extra levels.
	 */
	public void lockApp() {
		GameConstants.IS_LOCKED = true;
		getGameView().getGameThread().forceRedraw();
		if(GameConstants.SHOW_LOG) Log.i(GameConstants.LOG_NAME,"App locked");


	}

	/**
	 * Logs a successfully acknowledged purchase.
	 */

	@Override
	public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
		if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
			if(GameConstants.SHOW_LOG) Log.i(GameConstants.LOG_NAME,"Purchase successfully acknowledged");
		}
	}

	/**
	 * Handles a single purchase.
	 * @param purchase Purchase-object that maybe holds the
	 *                 successful unlock purchase.
	 * @param userInitiated true, only if user
	 *                      pushed confirmation dialog.
	 * @return true, if purchase was handled.
	 */
	public boolean handlePurchase(Purchase purchase, boolean userInitiated)
    {
        boolean result = false;
        if(GameConstants.SHOW_LOG) Log.i(GameConstants.LOG_NAME,"handlePurchase - purchase=" + purchase.toString());
        if(GameConstants.SHOW_LOG) Log.i(GameConstants.LOG_NAME,"handlePurchase - purchase.getSkus()=" + purchase.getProducts());


        // Only a PURCHASED "complete_unlock" grants the unlock. Other products and other states
        // return false, and the callers then lock the app.
        if (purchase.getPurchaseState()== Purchase.PurchaseState.PURCHASED ){
            // Grant entitlement to the user
            if (purchase.getProducts().contains("complete_unlock")){
				unlockApp(userInitiated);
				if(!userInitiated)
					showToast(getRString(R.string.tasksAreUnlocked));
                result=true;

				// Play Billing refunds purchases that stay unacknowledged, so the unlock is
				// acknowledged once here. The answer arrives in onAcknowledgePurchaseResponse.
				if (!purchase.isAcknowledged()) {
					AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
							.setPurchaseToken(purchase.getPurchaseToken())
							.build();
					billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);

				}

            }else {
                if(userInitiated)
                    showUnknownSKU();
            }


        } else if (purchase.getPurchaseState()== Purchase.PurchaseState.PENDING){
            // Here you can confirm to the user that they've started the pending
            // purchase, and to complete it, they should follow instructions that
            // are given to them. You can also choose to remind the user in the
            // future to complete the purchase if you detect that it is still
            // pending.

            if (purchase.getProducts().contains("complete_unlock")){
                // A pending unlock keeps the app locked until a later update or query reports it
                // PURCHASED.
                lockApp();
                showPurchasePending();
            }
        }


        return result;
    }

	/**
	 * Handles the List<Purchase> of a transaction.
	 * @param purchases List of purchases.
	 * @param ui true, if user initiated purchase.
	 * @return true, if list contained purchased unlock.
	 */
	public boolean handlePurchasesList(List<Purchase> purchases, boolean ui)
    {
        boolean result = false;

        if(purchases!=null) {
            for(Purchase p: purchases)
            {
                // Once one purchase has returned true, the short-circuit skips handlePurchase for
                // every later purchase in the list, so those are neither acknowledged nor shown to
                // the user.
                if(result || handlePurchase(p, ui))
                    result = true;
                if(GameConstants.SHOW_LOG) Log.i(GameConstants.LOG_NAME,"handlePurchasesList - purchases size=" + String.valueOf(purchases.size()));
            }



        }else
        {
            if(GameConstants.SHOW_LOG) Log.i(GameConstants.LOG_NAME,"handlePurchasesList - purchases size was null");
        }

        return result;
    }


	@Override
	public void onQueryPurchasesResponse(BillingResult billingResult,
										 List<Purchase> purchases) {
		if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK && purchases !=null){

			if(!handlePurchasesList(purchases, false))
                lockApp();
            if(GameConstants.SHOW_LOG) Log.i(GameConstants.LOG_NAME,"confirmIfUnlockPurchased() - Purchase list size=" + String.valueOf(purchases.size()));
            if(GameConstants.SHOW_LOG) Log.i(GameConstants.LOG_NAME, "confirmIfUnlockPurchased() - Purchases processed");
        }else if(billingResult.getResponseCode()== BillingClient.BillingResponseCode.USER_CANCELED){
            // purchases may be null here; handlePurchasesList treats null as "no unlock", so the
            // app is locked and the cancel dialog shown.
            if(!handlePurchasesList(purchases, false))
            {
                lockApp();
                showUserCancelled();
            }

		}else {
            if(GameConstants.SHOW_LOG) Log.i(GameConstants.LOG_NAME, "confirmIfUnlockPurchased() - purchases==null" + String.valueOf(purchases == null));


        }
		// Set on every response code, including errors, so a failed query cannot block ads and the
		// age check for good. If the code is neither OK nor USER_CANCELED, IS_LOCKED is left as it
		// was.
		purchase_check_complete= true;
		checkAge();

	}

	/**
	 * Queries all Purchases with ProductType
	 * BillingClient.ProductType.INAPP
	 */
	public void confirmIfUnlockPurchased(){

		if(billingClient.isReady()){
			QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
					.setProductType(BillingClient.ProductType.INAPP)
					.build();
			billingClient.queryPurchasesAsync(params,this);
		} else{
			if(GameConstants.SHOW_LOG) Log.i(GameConstants.LOG_NAME,"confirmIfUnlockPurchased() - billing Client not ready");

		}

	}

	/**
	 * Called when purchases have been updated
	 */
	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		// Only a successful update counts as user-initiated, so the purchase confirmation dialog
		// appears only here. All other branches pass false.
		if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null){
		    if(!handlePurchasesList(purchases, true))
                lockApp();
			if(GameConstants.SHOW_LOG) Log.i(GameConstants.LOG_NAME,"onPurchasesUpdatedListener - purchases size=" + String.valueOf(purchases.size()));
		} else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED){

				if(!handlePurchasesList(purchases, false))
				{
                    showUserCancelled();
					lockApp();
				}

		} else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){

			// An already owned item unlocks silently through handlePurchase, and the "already
			// owned" dialog is shown only if the list held the unlock.
			if(!handlePurchasesList(purchases, false))
				lockApp();
			else
			    showItemAlreadyOwned();

		}
		else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE){

			showBillingUnavailable();

		}
		else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE){

			showItemUnavailable();

		}
		else {
		    showBillingFailure();
		}

		// Set for every outcome, as in onQueryPurchasesResponse.
		purchase_check_complete= true;
		checkAge();
	}

	public void getProductDetails(){
		List<QueryProductDetailsParams.Product> productList = List.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("complete_unlock")
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());

		QueryProductDetailsParams queryProductDetailsParams =
				QueryProductDetailsParams.newBuilder()
						.setProductList(productList)
						.build();

		billingClient.queryProductDetailsAsync(
				queryProductDetailsParams,
				new ProductDetailsResponseListener() {
					@Override
					public void onProductDetailsResponse(BillingResult billingResult,
														 List<ProductDetails> productDetailsList) {
						if(billingResult.getResponseCode()== BillingClient.BillingResponseCode.OK){


							// Only the first entry is used. The query asks for the single product
							// "complete_unlock".
							if (productDetailsList != null && productDetailsList.size()>0)
							{

								if(GameConstants.SHOW_LOG) Log.i(GameConstants.LOG_NAME,"productDetailsList.size()=" + String.valueOf(productDetailsList.size()));
								billingFlowParams = BillingFlowParams.newBuilder()
										.setProductDetailsParamsList(
												List.of(
										BillingFlowParams.ProductDetailsParams.newBuilder()
												.setProductDetails(productDetailsList.get(0))
												.build()))
										.build();

								if(GameConstants.SHOW_LOG) Log.i(GameConstants.LOG_NAME, "productDetailsList: " + productDetailsList.toString());
							}else {

								if(GameConstants.SHOW_LOG) Log.i(GameConstants.LOG_NAME, "Purchase Item not Found");
							}

						}else {
							if(GameConstants.SHOW_LOG) Log.i(GameConstants.LOG_NAME, "BillingResult: " + billingResult.getDebugMessage());
						}
					}
				});


	}

	@Override
	public void onBillingSetupFinished(BillingResult billingResult) {
		// A successful setup clears the disconnect state and the retry count, then loads the
		// product and checks for an earlier purchase.
		if(billingResult.getResponseCode()== BillingClient.BillingResponseCode.OK){
			Log.i(GameConstants.LOG_NAME, "Billing Client Setup finished");
			billingInitialized=true;
			billingDisconnected = false;
			restartCounter = 0;
			if(GameConstants.SHOW_LOG) Log.i(GameConstants.LOG_NAME, "Querying SKU Details");
			getProductDetails();
            if(GameConstants.SHOW_LOG) Log.i(GameConstants.LOG_NAME, "Confirm if the unlock was already purchased");
            confirmIfUnlockPurchased();
		}
		  else
        {
            Log.i(GameConstants.LOG_NAME, "Billing Client Setup failed");
            // Without billing the lock state stays as it was, but ads and the age check are
            // released.
            purchase_check_complete = true;
            checkAge();
        }

	}

	@Override
	public void onBillingServiceDisconnected() {
    billingDisconnected = true;
    // restartCounter only returns to 0 after a successful setup, so six disconnects in a row
    // without a good setup stop the retries. onResume also comes through here when the client is
    // not ready, and those calls count too.
    restartCounter++;
		// retry the connection at most 5 times
		if(restartCounter<= 5)
			billingClient.startConnection(this);

	}

	public void initBilling()
	{
		// Pending purchases must be enabled for PENDING states to reach handlePurchase. This
		// activity is both the purchase listener and the connection listener.
		billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
		billingClient.startConnection(this);

		if(GameConstants.SHOW_LOG) Log.i(GameConstants.LOG_NAME,"billingClientInitialized");


	}

	/**
	 * Launches the billing process.
	 * Asks user to buy full game.
	 * Or verify previous purchase.
	 */
	public void startBillingProcess()
	{

		// billingFlowParams stays null until getProductDetails has found the product, so an early
		// tap shows "billing unavailable".
		if(billingClient.isReady()&&billingFlowParams!=null){
			BillingResult br = billingClient.launchBillingFlow(this, billingFlowParams);
			if(GameConstants.SHOW_LOG) Log.i(GameConstants.LOG_NAME,"startBillingProcess() - billingResult: " + String.valueOf(br.getResponseCode()));
			if(GameConstants.SHOW_LOG) Log.i(GameConstants.LOG_NAME,"startBillingProcess() - billingDebugMessage: " + br.getDebugMessage());
			// An already owned item from the launch itself re-queries purchases so the unlock is
			// granted. Other results of the flow arrive in onPurchasesUpdated.
			if(br.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
				confirmIfUnlockPurchased();
			}

		}else
		  showBillingUnavailable();
	}

	/**
	 * Shows unlock dialog (does not initiate billing).
	 */
	public void showUnlockDialog()
	{

		// The dialog is rebuilt on every call, and onClick compares against this reference, so
		// only the latest unlock dialog starts billing.
		unlock = new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.unlockApp)).setPositiveButton(getRString(R.string.unlockNow), this)
				.setNegativeButton(getRString(R.string.noUnlock), this).setCancelable(true)
				.setMessage(getRString(R.string.whyUnlock)).create();

		// Showing a dialog on a finishing activity can throw, so every dialog here is shown only
		// while the activity is alive.
		if (!isFinishing()){
			unlock.show();
		}


	}

	/**
	 * Shows user information with a notification dialog when the purchase was cancelled
	 */
	public void showUserCancelled()
	{

		// Each notification replaces the reference to the previous one.
		notificationDialog = new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.userCancelled)).setNegativeButton(getRString(R.string.ok), this)
				.setCancelable(true)
				.setMessage(getRString(R.string.userCancelledText)).create();

		if (!isFinishing()){
			notificationDialog.show();
		}


	}

	/**
	 * Shows user information with a notification dialog when already purchased
	 */
	public void showItemAlreadyOwned()
	{

		notificationDialog = new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.itemAlreadyOwned)).setNegativeButton(getRString(R.string.ok), this)
				.setCancelable(true)
				.setMessage(getRString(R.string.itemAlreadyOwnedText)).create();

		if (!isFinishing()){
			notificationDialog.show();
		}


	}

	/**
	 * Shows confirmation if the purchase was successful.
	 */
	public void showPurchaseConfirmation()
	{

		notificationDialog = new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.purchaseConfirmation)).setNegativeButton(getRString(R.string.ok), this)
				.setCancelable(true)
				.setMessage(getRString(R.string.purchaseConfirmationText)).create();

		if (!isFinishing()){
			notificationDialog.show();
		}


	}

	/**
	 * Shows an error notification, if there is no billing client
	 * configured properly.
	 */
	public void showBillingUnavailable()
	{

		notificationDialog = new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.billingUnavailable)).setNegativeButton(getRString(R.string.ok), this)
				.setCancelable(true)
				.setMessage(getRString(R.string.billingUnavailableText)).create();

		if (!isFinishing()){
			notificationDialog.show();
		}


	}

	/**
	 * Shows an error notification, if the requested item is unavailable.
	 */
	public void showItemUnavailable()
	{

		notificationDialog = new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.itemUnavailable)).setNegativeButton(getRString(R.string.ok), this)
				.setCancelable(true)
				.setMessage(getRString(R.string.itemUnavailableText)).create();

		if (!isFinishing()){
			notificationDialog.show();
		}


	}

	/**
	 * Shows an error notification, if the billing failed.
	 */
	public void showBillingFailure()
	{

		notificationDialog = new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.billingFailure)).setNegativeButton(getRString(R.string.ok), this)
				.setCancelable(true)
				.setMessage(getRString(R.string.billingFailureText)).create();

		if (!isFinishing()){
			notificationDialog.show();
		}


	}

	/**
	 * Shows an error notification, to inform, that the occurred purchase was pending.
	 */
	public void showPurchasePending()
	{

		notificationDialog = new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.purchasePending)).setNegativeButton(getRString(R.string.ok), this)
				.setCancelable(true)
				.setMessage(getRString(R.string.purchasePendingText)).create();

		if (!isFinishing()){
			notificationDialog.show();
		}


	}

	/**
	 * Shows a notification about an unknown product.
	 */
	public void showUnknownSKU()
	{

		notificationDialog = new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.unknownSKU)).setNegativeButton(getRString(R.string.ok), this)
				.setCancelable(true)
				.setMessage(getRString(R.string.unknownSKUText)).create();

		if (!isFinishing()){
			notificationDialog.show();
		}


	}




	/**
	 * Shows the Rate Dialog!
	 */
	public void displayRateDialog()
	{
		// One runnable is reused. Posting it to the layout runs showRateDialog on the UI thread.
		if(dr == null)
			dr = new DisplayRate();
		relativeLayout.post(dr);
	}

	/**
	 * Determines, if screen size is large enough to play this game.
	 */
	private void checkScreenSize()
	{
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
        // The diagonal in pixels divided by dpi gives inches. Example: 1920x1200 at 320 dpi gives
        // sqrt(3686400+1440000) ≈ 2264 px, or about 7.08 in, so no warning.
        double screenWidth = Math.sqrt(Math.pow(width,2)+Math.pow(height,2));
        double screenSize = screenWidth/metrics.densityDpi;
        if(GameConstants.SHOW_LOG) Log.i(GameConstants.LOG_NAME,"ScreenSize in inches=" + screenSize);
		// Below 6.9 inches a warning is shown. Example: 1080x2340 at 440 dpi gives about 2577 px,
		// or 5.86 in.
		if(screenSize < 6.9f)
			showScreenSizeWarning();
	}

	/**
	 * shows InternalDialog about ScreenSize warning!
	 */
	public void showScreenSizeWarning()
	{
		pauseGame();
		// Built once and reused, as are the confirmation dialogs below.
		if(screenSizeWarning == null)
			screenSizeWarning = new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.screenSizeWarning)).setPositiveButton(R.string.yes, this).setCancelable(true)
				.setMessage(getRString(R.string.screenSizeWarningText)).create();

		if (!isFinishing())
			screenSizeWarning.show();

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Dialogs are told apart by reference, so the cached fields must be the instances that
		// were shown.
		super.onClick(dialog, which);

		//a dialog has been confirmed and not cancelled
		if(which == DialogInterface.BUTTON_POSITIVE)
		{
			if(dialog == confirmReset)
			{
				if(playfield.inEditMode())
				{
					toEditor();
				} else
				{
					//complete sequence
					toGame(false);
				}
			}else if(dialog == confirmSave)
			{
				confirmedSaveLevel();
			}else if(dialog == unlock)
			{
				if(which == DialogInterface.BUTTON_POSITIVE)
				{
					//the real "shopping" starts here":
					startBillingProcess();
				}else
				{
					dialog.dismiss();
				}


			}

		}
	}

	@Override
	public void switchToDesiredGameStatus() {
		if(GameConstants.SHOW_LOG) Log.i(GameConstants.LOG_NAME,"Switch to desired game status: " + String.valueOf(GameConstants.desiredGameStatus));
		// Statuses set through desiredGameStatus, by toIntro and nextLevel, are applied here.
		// Status 2 goes to innerToIntro rather than toIntro, because toIntro called while
		// gameStatus is still 3 would ask for another interstitial.
		if(GameConstants.desiredGameStatus != GameConstants.gameStatus)
		{
			if(GameConstants.desiredGameStatus == 2)
			{
				innerToIntro();
			}else if(GameConstants.desiredGameStatus == 3)
			{
				toGame(false);
			} else
			{
				//any other status goes back to the intro
				toIntro();
			}
			// After switching, the desired status equals the real one, so a repeated call does
			// nothing.
			GameConstants.desiredGameStatus = GameConstants.gameStatus;
		}

	}

	/**
	 * Restores the game state (Playfield, current level...) from saved instance state
	 */
	@Override
	public void restoreState(Bundle savedInstanceState)
	{
		// savedInstanceState must not be null. Each key here must match those written in
		// saveState.
		super.restoreState(savedInstanceState.getBundle("super"));
		tutorial.restoreState(savedInstanceState.getBundle("tutorial"));
		playfield.restoreState(savedInstanceState.getBundle("playfield"));
		undos.restoreState(savedInstanceState.getBundle("undos"));
		getGc().levelSelectLayout.setCurrentPack(savedInstanceState.getInt("CurrentPack"));
		GameConstants.gameStatus = savedInstanceState.getInt("gameStatus", 2);
		GameConstants.playMusic = savedInstanceState.getBoolean("playMusic", true);
		GameConstants.playSFX = savedInstanceState.getBoolean("playSFX", true);
		GameConstants.rateCounter = savedInstanceState.getInt("rateCounter",0);
		GameConstants.rateDialogShown = savedInstanceState.getBoolean("rateDialogShown", false);
		GameConstants.playfieldInfoShown = savedInstanceState.getBoolean("playfieldInfoShown", true);
		// A missing key counts as locked. Billing on resume then corrects it.
		GameConstants.IS_LOCKED = savedInstanceState.getBoolean("IS_LOCKED",true);
		Log.i(GameConstants.LOG_NAME, "Restore State - Game Status: " + String.valueOf(GameConstants.gameStatus));
		// Sub-bundles and the pack are restored first, because the screen switches below read
		// them. A missing gameStatus falls back to 2 (intro).
		if(GameConstants.gameStatus != 3)
		{
			if(GameConstants.gameStatus == 2)
			{
				toIntro();
			}else if(GameConstants.gameStatus == GameConstants.IN_PACK_SELECT)
			{
				toPackSelect();
			}else if(GameConstants.gameStatus == GameConstants.IN_LEVEL_SELECT)
			{
				toLevelSelect(getGc().levelSelectLayout.getCurrentPack());
			}else if(GameConstants.gameStatus == GameConstants.IN_AFTERGAME)
			{
				toAfterGame(true);
			}else
			{
				toIntro();
			}
		} else
		{
			//needed for restoring UndoStrings!
			toGame(true);
		}

	}

	@Override
	public Bundle saveState()
	{

		// Keys must match restoreState. IS_LOCKED is only kept across instance state, not in
		// preferences.
		Bundle returnState = new Bundle();
		returnState.putBundle("super", super.saveState());
		returnState.putBundle("tutorial", tutorial.saveState());
		returnState.putBundle("playfield", playfield.saveState());
		returnState.putBundle("undos", undos.saveState());
		returnState.putInt("CurrentPack", getGc().levelSelectLayout.getCurrentPack());
		returnState.putInt("gameStatus", GameConstants.gameStatus);
		returnState.putBoolean("playMusic", GameConstants.playMusic);
		returnState.putBoolean("playSFX", GameConstants.playSFX);
		returnState.putInt("rateCounter", GameConstants.rateCounter);
		returnState.putBoolean("rateDialogShown", GameConstants.rateDialogShown);
		returnState.putBoolean("playfieldInfoShown", GameConstants.playfieldInfoShown);
		returnState.putBoolean("IS_LOCKED", GameConstants.IS_LOCKED);
		Log.i(GameConstants.LOG_NAME,"saveState() - Game Status: " + String.valueOf(GameConstants.gameStatus));
		return returnState;
	}

	/**Stops the currently playing sounds*/
	private synchronized void stopSounds()
	{
		getSc().stopSounds();
	}

	/**
	 * Returns true only on the intro screen.
	 * @see AppWithAds#shouldDisplayAd()
	 */
	@Override
	public boolean shouldDisplayAd()
	{
		// Ads are allowed only on the intro screen.
		return GameConstants.gameStatus == 2;
	}

	/**
	 * @see AppWithAds#createGameView()
	 */
	@Override
	public GameView createGameView() {
		return new GameView(this,this);
	}

	/**
	 * Goes to the intro screen, displaying an interstitial first when coming from a game.
	 */
	@Override
	public synchronized void toIntro()
	{
		// The screen size is checked only on the first intro. An interstitial is shown only when
		// coming from a running game (status 3), and for that case the intro is deferred through
		// desiredGameStatus 2.
		if(firstStart){
			firstStart = false;
			checkScreenSize();
			shouldDisplayInterstitial = false;
		}else{
			shouldDisplayInterstitial = GameConstants.gameStatus == 3;
		}
        stopSounds();
		if(GameConstants.SHOW_LOG) Log.i(GameConstants.LOG_NAME,"Sounds stopped");
		if(shouldDisplayInterstitial){
			GameConstants.desiredGameStatus = 2;
			displayInterstitial();

		}else{
			innerToIntro();

		}



	}

	/**
	 * Sets up the Intro screen
	 */
	public synchronized void innerToIntro()
	{
		if(GameConstants.SHOW_LOG) Log.i(GameConstants.LOG_NAME,"innerToIntro()");
		//stop sounds silently and make sure that there is not any sample that might want to come after this!
		stopSounds();
        getSc().playMusic[SoundConstants.WELCOME_SONG] = true;
		GameConstants.gameStatus = 2;
		//load the opening sequence. There are 224 different ways, so one is chosen randomly.
		playfield.fullReset(false);
		// nextInt(224) yields 0 to 223, so +1 picks a level from 1 to 224 and never 0.
		String seq = level.getLevel(getGc().random.nextInt(224)+1);
		//the intro is a level, the player cannot play currently!
		playfield.fromString(seq, false, false);
		getGameView().getGameThread().resetTime();
		handleStatusChange();



	}



	/**
	 * Switches music on or off and, when switched on, starts the music fitting the current status
	 */
	public void toggleMusic()
	{
		GameConstants.playMusic = !GameConstants.playMusic;
		// Music index by status: 0 for the intro (2), 1 for after game (5), 2 for the playing
		// statuses 3, 4, 8, 9 and 10.
		if(GameConstants.playMusic)
		{
			if(GameConstants.gameStatus == 2)
			{
                getSc().playMusic[SoundConstants.WELCOME_SONG] = true;
			} else if(GameConstants.gameStatus == 3 || GameConstants.gameStatus == GameConstants.IN_TEST
					|| GameConstants.gameStatus == GameConstants.IN_TUTORIAL_TEST || GameConstants.gameStatus == GameConstants.IN_TUTORIAL || GameConstants.gameStatus == GameConstants.IN_EDITOR)
			{
				getSc().playMusic[SoundConstants.IN_GAME_SONG] = true;
			} else if(GameConstants.gameStatus == GameConstants.IN_AFTERGAME)
			{
				getSc().playMusic[SoundConstants.GAME_OVER_SONG] = true;
			}
		} else
		{
			getSc().stopAllSounds = true;
		}
	}

	/**
	 * Shows confirmation dialog to confirm userprompt
	 */
	@Override
	public void showConfirmation()
	{
		pauseGame();
		if(confirm == null)
			confirm = new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.confirm)).setPositiveButton(R.string.confirmYes, this).setNegativeButton(R.string.confirmNo, this).setCancelable(false)
				.setMessage(getRString(R.string.confirmText)).create();

		if(!isFinishing())
			confirm.show();
	}

	/**
	 * Shows Dialog to confirm that you really want to save the playfield to internal memory (if not already existing) or overwrite the existing saved level.
	 */
	public void showSaveConfirmation()
	{
		pauseGame();
		if(confirmSave == null)
			confirmSave = new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.confirmSave)).setPositiveButton(R.string.confirmYes, this)
				.setNegativeButton(R.string.confirmNo, this).setCancelable(false)
				.setMessage(getRString(R.string.confirmSaveText)).create();

		if(!isFinishing())
			confirmSave.show();
	}

	/**
	 * Shows Dialog to confirm that you really want to complete the resetting of the Playfield
	 */
	public void showResetConfirmation()
	{
		pauseGame();
		if(confirmReset == null)
			confirmReset = new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.confirmReset)).setPositiveButton(R.string.yes, this)
				.setNegativeButton(R.string.no, this).setCancelable(true)
				.setMessage(getRString(R.string.confirmResetText)).create();

		if(!isFinishing())
			confirmReset.show();
	}

	/**
	 * Creates the (modal) InstructionsDialog and calls show() to show it
	 */
	public void showInstructions()
	{

		// The web view and dialog are created once. The manual loads only on first use.
		if(instructionsDialog == null)
		{
			if(instructionsWebView == null)
				instructionsWebView = new WebView(this);



			instructionsWebView.getSettings().setLoadWithOverviewMode(true);
			instructionsWebView.getSettings().setUseWideViewPort(true);
            instructionsWebView.loadUrl(getRString(R.string.manualFile));

			instructionsDialog = new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.instructions)).setPositiveButton(getRString(R.string.ok), this).setCancelable(true)
				.setView(instructionsWebView)
				.create();
		}

		if(!isFinishing()){
			// The size is set after show() so it applies to the shown window. It is 90% of the
			// game area, for example 1920x1080 becomes 1728x972.
			instructionsDialog.show();
			instructionsDialog.getWindow().setLayout(Math.round(getGc().gameWidth * 0.9f), Math.round(getGc().gameHeight * 0.9f));
        }


	}

	public void showShoppingDialog()
	{
		if(GameConstants.IS_LOCKED)
		    showUnlockDialog();
		else
		    showToast(getRString(R.string.tasksAreUnlocked));

	}

	public void showSettingsDialog()
	{
		// If the age confirmation is valid and says "not adult", the age check is run again
		// instead of opening the settings.
		if(((ageVerification.confirmationIsValid() && !ageVerification.userIsAdult() )))
		{

			ageVerification.checkAge();
		}else
		{
			SettingsDialog sd = new SettingsDialog(this,this);
			sd.show();
		}

	}

	public void showLoadSaveDialog()
	{
		LoadSaveDialog lsd = new LoadSaveDialog(this,this);
		lsd.show();
	}

	public void showBackground()
	{

		if(backgroundDialog == null)
		{
			if(backgroundWebView == null)
				backgroundWebView = new WebView(this);

			backgroundWebView.getSettings().setLoadWithOverviewMode(true);
			backgroundWebView.getSettings().setUseWideViewPort(true);
			backgroundWebView.loadUrl(getRString(R.string.backgroundFile));


			backgroundDialog = new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.background)).setPositiveButton(getRString(R.string.ok), this).setCancelable(true)
					.setView(backgroundWebView)
					.create();
		}

		if(!isFinishing()){
			backgroundDialog.show();
			// 80% of the game area, for example 1920x1080 becomes 1536x864.
			backgroundDialog.getWindow().setLayout(Math.round(getGc().gameWidth * 0.8f), Math.round(getGc().gameHeight * 0.8f));
        }


	}

/**
 * Retrieves last undone move and adopts Playfield
 */
	public synchronized void undoMove()
	{
		// Nothing happens when there is no move to undo.
		if(undos.undoPossible())
		{
			playfield.fromString(undos.getMove(), false, false);
		}
	}

	/**
	 * Sets current level to input value (directly starts game!)
	 * @param level new current level
	 */
	public synchronized void setLevel(int level)
	{
		// Valid levels run from 1 to levelsAvailable. Anything else, including 0 and negatives,
		// only shows a toast.
		if(level >= 1 && level <= this.level.levelsAvailable)
		{

			currentLevel = level;
			//and play
			toGame(false);

		}else
		{
			//not allowed
			showToast(getRString(R.string.noMoreLevels));
		}
	}

	/**
	 * Increments current level (as long, as there is a level available)
	 */
	public synchronized void nextLevel() {

		if(currentLevel < level.levelsAvailable)
		{
				// While locked, levels beyond 15 are refused. From level 15 the unlock dialog
				// appears instead of level 16.
				if(GameConstants.IS_LOCKED && currentLevel >= LevelPack.LEVELS_PER_PACK)
                    showUnlockDialog();
	     		else
				{
					currentLevel++;

					// While locked, the level starts only after the interstitial, through
					// desiredGameStatus 3 and switchToDesiredGameStatus. Unlocked players go
					// straight in.
					if(GameConstants.IS_LOCKED)
					{
						//wait with going into the game, so that the interstitial may be displayed:
						GameConstants.desiredGameStatus = 3;
						displayInterstitial();

					}else
					{
						//and play
						toGame(false);
					}
				}

		}else
		{
			//not allowed
			showToast(getRString(R.string.noMoreLevels));
		}
	}

	/**
	 * Loads the playfield for the current level from the SharedPreferences
	 */
	public void loadLevel()
	{
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		// Fields are stored under "Level" plus the level number, for example "Level7". An empty
		// string means nothing is saved yet.
		String ls = settings.getString("Level" + String.valueOf(currentLevel), "");
		if(ls.length() == 0)
		{
			showToast(getRString(R.string.loadFailed));
		}else
		{
			playfield.fromString(ls, false, playfield.inEditMode());
		}
	}

	/**
	 * Saves the current playfield level into the SharedPreferences, asking first if one exists already
	 */
	public void saveLevel()
	{
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		String ls = settings.getString("Level" + String.valueOf(currentLevel), "");
		// An existing entry must be confirmed before it is overwritten.
		if(ls.length() == 0)
			confirmedSaveLevel();
		else
			showSaveConfirmation();
	}

	/**
	 * Saves the current playfield level into the SharedPreferences
	 */
	public void confirmedSaveLevel()
	{
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("Level" + String.valueOf(currentLevel), playfield.toString());
		// commit writes synchronously and returns false if the write failed.
		if(!editor.commit())
		{
			showToast(getRString(R.string.saveFailed));
			return;
		}
		if(playfield.inEditMode())
		{
			Log.i(GameConstants.LOG_NAME,"*******************");
			Log.i(GameConstants.LOG_NAME,"* Saved Playfield *");
			Log.i(GameConstants.LOG_NAME,"*******************");
			Log.i(GameConstants.LOG_NAME,playfield.toString());
			Log.i(GameConstants.LOG_NAME,"*******************");
			Log.i(GameConstants.LOG_NAME,"* Saved Playfield *");
			Log.i(GameConstants.LOG_NAME,"*******************");
		}
		showToast(getRString(R.string.fieldSaved));
	}

	/**
	 * sets current game status back to the in-game status
	 */
	public synchronized void returnToGame()
	{

		//first stop audio!
		stopSounds();
		//change View
		GameConstants.gameStatus = 3;
		//make sure no phones are logically connected and no hotspots are displayed
		playfield.clearConnectedPhones();
		// The level and undos are kept as they are, and only the connections are cleared.
		getGameView().startGame();
		//enable Music
        getSc().playMusic[SoundConstants.IN_GAME_SONG] = true;
		playfield.lastMessage = getRString(R.string.continuingLevel) + " " + String.valueOf(currentLevel) + ". " + getRString(R.string.scoreToBeat) + ": " + String.valueOf(playfield.bestScore) + " " + getRString(R.string.points) + ".";
		System.gc();//this might be a good opportunity for garbage collection
		handleStatusChange();
	}

	@Override
	public boolean back() {
		// Returns true when the key was handled. On the intro (2) it returns false and the default
		// back action applies.
		if(GameConstants.gameStatus == 3)
		{
			showConfirmation();
			return true;
		}else if(GameConstants.gameStatus == GameConstants.IN_LEVEL_SELECT)
		{
			// Level select (7) goes back one step to pack select. Every other screen goes to the
			// intro.
			toPackSelect();
			return true;
		}else if(GameConstants.gameStatus != 2)
		{
			toIntro();
			return true;

		}
		return false;
	}

	@Override
	public void handleStatusChange()
	{
		super.handleStatusChange();
		getGc().adjustControlButtonBar();
	}

	/**
	 * sets current game status to the in-game status
	 */
	public synchronized void toGame(boolean restored)
	{
		//first stop audio!
		stopSounds();
		//change View
		GameConstants.gameStatus = 3;
		// A restored game keeps its playfield and undo history. Only a fresh start reloads the
		// level, clears undos and shows the playfield info again.
		if(!restored)
		{
			playfield.fromString(level.getLevel(currentLevel), true, false);
			undos.reset();
			playfield.lastMessage = getRString(R.string.welcomeToLevel) + " " + String.valueOf(currentLevel) + ". " + getRString(R.string.scoreToBeat) + ": " + String.valueOf(playfield.bestScore) + " " + getRString(R.string.points) + ".";

		}
		getGameView().startGame();
		//enable Music
        getSc().playMusic[SoundConstants.IN_GAME_SONG] = true;
		getGc().infoMessageBoard.messageBoardText[0] = getRString(R.string.level) + ": " + String.valueOf(currentLevel);
		// A score of -1 means the level has never been played.
		if(level.getScore(currentLevel) == -1)
		{
			getGc().infoMessageBoard.messageBoardText[1] = getRString(R.string.notPlayedYet);
		} else
		{
			getGc().infoMessageBoard.messageBoardText[1] = getRString(R.string.yourBestScore) + ": " + String.valueOf(level.getScore(currentLevel));
		}
		getGc().infoMessageBoard.messageBoardText[2] = getRString(R.string.bestPossibleScore) + ": " + String.valueOf(playfield.bestScore);
		if(!restored)
			GameConstants.playfieldInfoShown = false;
		System.gc();//this might be a good opportunity for garbage collection
		handleStatusChange();
	}

	/**
	 * starts the level editor
	 */
	public synchronized void toEditor()
	{
		//first stop audio!
		stopSounds();
		//change View
		GameConstants.gameStatus = 3;
		// Editor fields are saved and loaded under the key "Level999" like a normal level.
		currentLevel = EDITOR_LEVEL;
		//empty the Playfield!
		playfield.fullReset(true);
		undos.reset();
		getGameView().startGame();
		//enable Music
        getSc().playMusic[SoundConstants.IN_GAME_SONG] = true;
		playfield.lastMessage = getRString(R.string.welcomeToEdit);
		GameConstants.playfieldInfoShown = true;
		System.gc();//this might be a good opportunity for garbage collection
		handleStatusChange();
	}

	/**
	 * Starts the tutorial
	 */
	public synchronized void toTutorial() {
		//first stop audio!
		stopSounds();
		//change View
		GameConstants.gameStatus = GameConstants.IN_TUTORIAL;
		playfield.fromString(level.getTutorialLevel(1), false, false);
		tutorial.reset();
		getGameView().startGame();
		//enable Music
		getSc().playMusic[SoundConstants.IN_GAME_SONG] = true;
		playfield.lastMessage = getRString(R.string.tutorial);
		System.gc();//this might be a good opportunity for garbage collection
		handleStatusChange();
	}

	/**
	 * sets current game status to the pack select screen
	 */
	public synchronized void toPackSelect() {
		//first stop audio!
		stopSounds();
		//change View
		GameConstants.gameStatus = GameConstants.IN_PACK_SELECT;
		//enable Music
        getSc().playMusic[SoundConstants.IN_GAME_SONG] = true;
		playfield.lastMessage = getRString(R.string.choosePack);
		// -1 clears the pack selection while the pack list is shown.
		getGc().levelSelectLayout.setCurrentPack(-1);
		System.gc();//this might be a good opportunity for garbage collection
		handleStatusChange();
	}

	public synchronized void toLevelSelect(int pack) {
		GameConstants.gameStatus = GameConstants.IN_LEVEL_SELECT;
		playfield.lastMessage = getRString(R.string.chooseTask);
		getGc().levelSelectLayout.setCurrentPack(pack);
		System.gc();//this might be a good opportunity for garbage collection
		handleStatusChange();
	}

	/**
	 * sets current game status to the after game screen and makes sure Messages are displayed on the BigMessageBoard
	 */
	public synchronized void toAfterGame(boolean restored)
	{
		//first stop audio!
		stopSounds();
		//change View
		GameConstants.gameStatus = GameConstants.IN_AFTERGAME;
		tutorial.tutorialWasShown = true;
		// A restored after-game screen skips saving scores and counting toward the rate dialog, so
		// the same finish is not counted twice.
		if(!restored)
		{
			//transmit the current score to the Level
			level.setScore(playfield.getScore(),currentLevel);
			level.setBestScore(playfield.bestScore, currentLevel);
			level.saveScores(this);

			//updating rateCounter:
			if(GameConstants.rateCounter < 100)
				GameConstants.rateCounter++;

			if(GameConstants.rateCounter > 5 && !GameConstants.rateDialogShown)
			{
				GameConstants.rateDialogShown = true;
				displayRateDialog();
			}
		}

		//enable Music
        getSc().playMusic[SoundConstants.GAME_OVER_SONG] = true;
		//display bigMessage:
		getGc().bigMessageBoard.messageBoardText[0] = "";
		getGc().bigMessageBoard.messageBoardText[1] = getRString(R.string.congrats);
		getGc().bigMessageBoard.titleLine = 1;
		getGc().bigMessageBoard.messageBoardText[2] = "";
		getGc().bigMessageBoard.messageBoardText[3] = getRString(R.string.yourScore) + ": " + String.valueOf(playfield.getScore());
		getGc().bigMessageBoard.messageBoardText[4] = getRString(R.string.bestScore) + ": " + String.valueOf(playfield.bestScore);
		getGc().bigMessageBoard.messageBoardText[5] = "";
		if(playfield.getScore() < playfield.bestScore)
		{
			getGc().bigMessageBoard.messageBoardText[6] = getRString(R.string.canYouBeat);
		} else if(playfield.getScore() == playfield.bestScore)
		{
			getGc().bigMessageBoard.messageBoardText[6] = getRString(R.string.youMadeIt);
		} else if(playfield.getScore() > playfield.bestScore)
		{
			getGc().bigMessageBoard.messageBoardText[6] = getRString(R.string.youBeatIt);
		}
		getGc().bigMessageBoard.messageBoardText[7] = "";
		getGc().bigMessageBoard.messageBoardText[8] = "";
		getGc().bigMessageBoard.messageBoardText[9] = "";
		getGc().bigMessageBoard.drawButton1 = true;
		getGc().bigMessageBoard.drawButton2 = true;
		getGc().bigMessageBoard.buttonText1 = getRString(R.string.nextLevel);
		getGc().bigMessageBoard.buttonText2 = getRString(R.string.tryAgain);
		//submit the player's solution
		storage.transmitSolution(getRString(R.string.appDatabaseName), String.valueOf(currentLevel), playfield.toString(), String.valueOf(playfield.getScore()));
		System.gc();//this might be a good opportunity for garbage collection
		handleStatusChange();
	}


	/**
	 * Retrieves all persistent preferences, falling back to defaults if there are none
	 */
	@Override
	public void retrievePreferences(SharedPreferences prefs)
	{
		super.retrievePreferences(prefs);

		// With null prefs, defaults are used. The lock state is not read here; billing sets it.
		if(prefs != null)
		{
			GameConstants.playMusic = prefs.getBoolean("playMusic", true);
			GameConstants.playSFX = prefs.getBoolean("playSFX", true);
			GameConstants.rateCounter = prefs.getInt("rateCounter",0);
			GameConstants.rateDialogShown = prefs.getBoolean("rateDialogShown",false);
			currentLevel = prefs.getInt("currentLevel",1);
			tutorial.tutorialWasShown = prefs.getBoolean("tutorialWasShown",false);
			firstStart = prefs.getBoolean("firstStart",true);
		}else
		{
			GameConstants.playMusic = true;
			GameConstants.playSFX = true;
			GameConstants.rateCounter = 0;
			GameConstants.rateDialogShown = false;
			currentLevel = 1;
			firstStart = true;
		}
		Log.i(GameConstants.LOG_NAME, "Retrieved Preferences");
	}

	@Override
	public void createConstants()
	{
		//landscape orientation is forced
		if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);


		// Sounds and graphics are built before Level and Tutorial, since Tutorial takes getGc().
		setSc(new SoundConstants());
		getSc().init(this);
		Log.i(GameConstants.LOG_NAME, "SoundConstants Initiated");
		setGc(new GraphicsConstants());
		getGc().init(this,(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT));
		Log.i(GameConstants.LOG_NAME, "GraphicsConstants Initiated");
		level = new Level();
		level.readLevelFromFile(this,R.raw.level);
		level.loadScores(this);
		currentLevel = 1;
		undos = new UndoStrings();
		levelPack = new LevelPack(level);
		//create empty playfield!
		if(playfield == null)
			playfield = new Playfield(false, this);
		tutorial = new Tutorial(this,getGc());

	}

	@Override
	public void outerShowEula()
	{
		checkAge();
		if(!getBrowserAvailable()){
			showEula();
		}
    }

	@Override
	public void initPlayServices(){
		initialitzeRateDialog();
	}

	private void initialitzeRateDialog(){
		manager = ReviewManagerFactory.create(this);
		Task<ReviewInfo> request = manager.requestReviewFlow();

		request.addOnCompleteListener(task -> {
			if (task.isSuccessful()) {
				// We got the ReviewInfo object
				reviewInfo = task.getResult();
			} else {
				// There was some problem, continue regardless of the result.
				reviewInfo = null;
			}
		});
	}

	@Override
	public void showRateDialog(){
		// Nothing is shown when the activity is finishing or no browser is available.
		if(isFinishing() || !getBrowserAvailable()){
			return;
		}

		// reviewInfo stays null until the review request succeeds. Before that, or after a
		// failure, nothing is shown.
		if(manager!=null && reviewInfo !=null)
		{
			Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
			flow.addOnCompleteListener(task -> {
				// The flow has finished. The API does not indicate whether the user
				// reviewed or not, or even whether the review dialog was shown. Thus, no
				// matter the result, we continue our app flow.
			});
		}
	}

	/**
		 * Saves current preferences when pausing activity! (<em>all persistent Game properties have to be stored into prefs</em>).
		 */
		@Override
		public void savePreferences(SharedPreferences.Editor prefsEditor)
	{
		super.savePreferences(prefsEditor);
		prefsEditor.putBoolean("playMusic", GameConstants.playMusic);
		prefsEditor.putBoolean("playSFX", GameConstants.playSFX);
		prefsEditor.putBoolean("rateDialogShown", GameConstants.rateDialogShown);
		prefsEditor.putInt("rateCounter", GameConstants.rateCounter);
		prefsEditor.putInt("currentLevel", currentLevel);
		prefsEditor.putBoolean("firstStart",firstStart);
		prefsEditor.putBoolean("tutorialWasShown",tutorial.tutorialWasShown);

	}

	@Override
	public void onResume() {

		super.onResume();

		// The first resume builds the client, and its setup callback runs the queries. Later
		// resumes query again so purchases made outside the app are picked up.
		if(billingClient==null) {
			initBilling();
		}else {

			if(billingClient.isReady()){
				getProductDetails();
				confirmIfUnlockPurchased();
			}else{
				onBillingServiceDisconnected();
			}
		}

	}

	@Override
	public void pauseGame(){

	}


	@Override
	protected synchronized void onDestroy() {
		super.onDestroy();
		if(billingClient!=null)
			billingClient.endConnection();
		changeStatus = null;
		Log.i(GameConstants.LOG_NAME, "***********************************");
		Log.i(GameConstants.LOG_NAME, "*** THE PHONE COMPANY DESTROYED ***");
		Log.i(GameConstants.LOG_NAME, "***********************************");
	}


	/**
	 * Displays the RateDialog
	 * Posted as a Runnable so that the dialog is shown on the UI thread.
	 */
	private class DisplayRate implements Runnable
	{

		@Override
		public void run() {
			showRateDialog();

		}

	}

}
