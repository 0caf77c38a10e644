package com.qualedex.stylus;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualedex.gameWithAds.AppWithAds;

/**
 * CUSTOM ARRAY DIALOG CLASS
 * SettingsDialog is actually a simple attempt to display an array with a ListView and a custom ArrayAdapter
 * 
 */
public class SettingsDialog extends Dialog 
	implements android.widget.AdapterView.OnItemClickListener {
	
	ArrayAdapter<String> arrayAdapter;
	private String[] settings;
	public ListView listView;
	private Game callBack;
	/**
	 * Initialize Dialog
	 */
	public SettingsDialog(Context context, AppWithAds callBack) {
		super(context, R.style.TitleDialog);
		// callBack must actually be a Game, or this cast throws.
		this.callBack = (Game) callBack;
		setTitle(callBack.getRString(R.string.settings));
		
		// Initialize arrayList
		boolean browserAv = callBack.getBrowserAvailable();
		boolean viewAdChoices = false;
		if ( browserAv ) {
			// AdChoices is hidden when the user is confirmed not adult or there is no consent
			// information. Only consent statuses 2 and 3 show it.
			if ( (callBack.ageVerification.confirmationIsValid() && !callBack.ageVerification.userIsAdult() )
					|| callBack.consentInformation == null ) {
				viewAdChoices = false;
			}
			else {
				if ( callBack.consentInformation.getConsentStatus() == 3 
						|| callBack.consentInformation.getConsentStatus() == 2 ) {
					viewAdChoices = true;
				}
				else {
					viewAdChoices = false;
				}
			}
		}
		// Without a browser the list is empty, so no item can be clicked.
		if ( !browserAv ) {
			settings = new String[0];
		}
		else if ( !viewAdChoices ) {
			settings = new String[1];
			settings[0] = callBack.getRString(R.string.menuAgeVerification);
		}
		else {
			settings = new String[2];
			settings[0] = callBack.getRString(R.string.menuAgeVerification);
			settings[1] = callBack.getRString(R.string.menuAdChoices);
		}
		
		// Create ListView
		listView = new ListView( context );

        // Create ArrayAdapter using the settings list.
        arrayAdapter = new ArrayAdapter<String> (context, android.R.layout.simple_list_item_1, settings) {

			  @Override
			  public View getView(int position, View convertView, ViewGroup parent) {
			    TextView tv = (TextView) super.getView(position, convertView, parent);

			    // Colour is chosen at draw time from the current browser availability.
			    if ( callBack.getBrowserAvailable() )
			    	tv.setTextColor(context.getResources().getColor(R.color.about_dialog_textcolor));
			    else
			    	tv.setTextColor(context.getResources().getColor(R.color.about_dialog_textcolor_tv));
			    return tv;
			  }

			};
        
        // Set adapter and click listener
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);

        // Set content view (Dialog will display content, in this case a ListView
        setContentView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) );
	}
	
	
	/**
	 * Called when user clicks on an ArrayItem. Overridden method from OnItemClickListener
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Perform action on click
		if ( position == 0 ) {	// Age Verification
			if ( callBack.getBrowserAvailable() ) {
				callBack.ageVerification.checkAge();
			}
			else{
				callBack.showToast(callBack.getRString(R.string.optionNotAvailable));
			}
			this.dismiss();
		}
		else if ( position == 1 ) {	// View AdChoices
			callBack.loadConsentForm(true);
			this.dismiss();
		}
	}
	
	/**
	 * Cancel dialog box on back button press
	 */
	@Override
	public void cancel() {
		// Back press dismisses directly instead of cancelling.
		this.dismiss();
	}

}
