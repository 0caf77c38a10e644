package com.qualedex.gameWithAds;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.qualedex.game.BaseGameConstants;
import com.qualedex.stylus.R;

import java.util.Calendar;

/**
 * This class provides the 'are you an adult?'-verification for the game.
 */
public class AgeVerification implements View.OnClickListener {

	/**
	 * The dialog that shows if the age-verification must be performed again.
	 */
	private Dialog verification;

	/**
	 * A boolean set to true if the user confirmed to be an adult and false if
	 * the user confirmed not to be an adult.
	 */
	private boolean isAdult = false;

	/**
	 * This property saves the date when the last age-verification occurred.
	 */
	private Calendar lastConfirmed;

	/**
	 * A link to the main-activity.
	 */
	private AppWithAds app;

	/**
	 * Creates an age verification to decide which advertisement type can be
	 * used.
	 * 
	 * @param app
	 *            A link to the activity running the game.
	 */
	public AgeVerification(AppWithAds app) {
		this.app = app;

		lastConfirmed = Calendar.getInstance();
		// Initialize lastConfirmed to more than a year ago, so that the
		// confirmation is not valid yet
		lastConfirmed.set(Calendar.YEAR, lastConfirmed.get(Calendar.YEAR) - 10);

		if (BaseGameConstants.SHOW_LOG) {
			Log.i(BaseGameConstants.LOG_NAME,
					"Age Verification - Initialize lastConfirmed date to "
							+ lastConfirmed.toString());
		}
	}

	/**
	 * Returns true if the user confirmed to be an adult and if the
	 * age-verification was completed within the last year.
	 * 
	 * @return <code>true</code> if the user is considered to be an adult and
	 *         <code>false</code> otherwise.
	 */
	public boolean userIsAdult() {
		// An adult answer counts only while it is younger than a year. After that this returns
		// false even though isAdult stays true.
		return (isAdult && confirmationIsValid());
	}

	/**
	 * Returns <code>true</code> if the last confirmation is less than 1 year
	 * old.
	 * 
	 * @return <code>true</code> if the confirmation is still valid,
	 *         <code>false</code> otherwise.
	 */
	public boolean confirmationIsValid() {
		// The comparison is strict, so a confirmation exactly one year old is already invalid.
		Calendar lastYear = Calendar.getInstance();
		lastYear.set(Calendar.YEAR, lastYear.get(Calendar.YEAR) - 1);
		if (BaseGameConstants.SHOW_LOG) {
			Log.i(BaseGameConstants.LOG_NAME,
					"Age Verification - confirmationIsValid()");
			Log.i(BaseGameConstants.LOG_NAME, "Last Year = "
					+ lastYear.toString());
			Log.i(BaseGameConstants.LOG_NAME, "Last Confirmed = "
					+ lastConfirmed.toString());
			Log.i(BaseGameConstants.LOG_NAME, "confirmationIsValid = "
					+ String.valueOf(lastConfirmed.after(lastYear)));
		}
		return (lastConfirmed.after(lastYear));
	}

	/**
	 * Sets the current age-verification to the values specified.
	 * 
	 * @param isAdult
	 *            <code>true</code> if the user confirmed to be an adult,
	 *            <code>false</code> otherwise.
	 */
	private void setValues(boolean isAdult) {
		this.isAdult = isAdult;
		// Either answer restarts the one-year period, so a "kid" answer is also remembered as
		// valid for a year.
		this.lastConfirmed = Calendar.getInstance();
	}

	/**
	 * Shows a dialog window requesting the player to confirm being an adult,
	 * unless it is already showing or the activity is finishing.
	 */
	public void checkAge() {
		// The dialog is built once and reused on later calls. It cannot be cancelled, so it closes
		// only through one of the four click targets.
		if (verification == null) {
			verification = new Dialog(app, R.style.TitleDialog);
			verification.setContentView(R.layout.age_verification_dialog);
			verification.setCanceledOnTouchOutside(false);
			verification.setCancelable(false);
			verification.setTitle(R.string.ageVerificationTitle);
			TextView text = (TextView) verification
					.findViewById(R.id.ageVerificationTextView);
			// Makes links inside the explanation text clickable.
			text.setMovementMethod(LinkMovementMethod.getInstance());
			verification.findViewById(R.id.button_kid).setOnClickListener(this);
			verification.findViewById(R.id.button_adult).setOnClickListener(
					this);
			verification.findViewById(R.id.layout_kid).setOnClickListener(this);
			verification.findViewById(R.id.layout_adult).setOnClickListener(
					this);
		}
		// Showing a dialog on a finishing activity can fail. The isShowing check prevents a second
		// show of the same dialog.
		if (!verification.isShowing() && !app.isFinishing()) {
			verification.show();
		}
	}

	@Override
	public void onClick(View v) {
		// Both the buttons and their surrounding layouts count as an answer. A click with any
		// other id changes nothing but still dismisses and reports.
		if (v.getId() == R.id.button_kid || v.getId() == R.id.layout_kid) {
			setValues(false);
		}
		if (v.getId() == R.id.button_adult || v.getId() == R.id.layout_adult) {
			setValues(true);
		}
		if (verification.isShowing()) {

			verification.dismiss();
		}
		// The answer has just been stamped with the current time, so this reports true exactly for
		// the adult answer.
		app.actionAgeVerificationStatus(userIsAdult());
	}

	/**
	 * This method fills this age verification with the values found in the
	 * provided SharedPreferences.
	 * 
	 * @param prefs
	 *            The SharedPreferences from which the settings must be loaded.
	 */
	public void getFromPreferences(SharedPreferences prefs) {
		// A missing key gives time 0, far more than a year back, so the stored answer is treated
		// as expired.
		lastConfirmed.setTimeInMillis(prefs.getLong("lastConfirmed", 0));
		isAdult = prefs.getBoolean("isAdult", false);
	}

	/**
	 * This method stores the current values of this age verification in the
	 * SharedPreferences.
	 * 
	 * @param prefs
	 *            The SharedPreferences editor to which the settings must be
	 *            saved.
	 */
	public void saveToPreferences(SharedPreferences.Editor prefs) {
		// This only writes to the editor, and the caller must apply or commit it. The keys must
		// match those read in getFromPreferences.
		prefs.putLong("lastConfirmed", lastConfirmed.getTimeInMillis());
		prefs.putBoolean("isAdult", isAdult);

	}

	/**
	 * This method restores the age-verification based on values saved in the
	 * provided <code>Bundle</code> object.
	 * 
	 * @param savedState
	 *            A <code>Bundle</code> object containing information needed to
	 *            recreate this age-verification.
	 */
	public void restoreState(Bundle savedState) {
		// The keys mirror saveState. Without saved state the verification is reset to an expired,
		// non-adult answer.
		if (savedState != null) {
			this.lastConfirmed.setTimeInMillis(savedState.getLong(
					"lastConfirmed", 0));
			isAdult = savedState.getBoolean("isAdult", false);
		} else {
			this.lastConfirmed.setTimeInMillis(0);
			isAdult = false;// false is the safest choice
		}
	}

	/**
	 * This method returns a <code>Bundle</code> object containing information
	 * about this age-verification.
	 * 
	 * @return A <code>Bundle</code> object containing information about this
	 *         age-verification.
	 */
	public Bundle saveState() {
		Bundle bundle = new Bundle();
		bundle.putLong("lastConfirmed", lastConfirmed.getTimeInMillis());
		bundle.putBoolean("isAdult", isAdult);
		return bundle;
	}
}
