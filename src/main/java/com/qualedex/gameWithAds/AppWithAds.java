package com.qualedex.gameWithAds;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.qualedex.game.App;
import com.qualedex.game.BaseGameConstants;
import com.qualedex.stylus.R;

/**
 * An App with a banner on chosen screens and interstitials between them, while the game is
 * locked. Ads wait for the age verification; kids get child-directed ad requests, and the
 * consent information decides about the consent form.
 */
public abstract class AppWithAds extends App {

	public AgeVerification ageVerification = new AgeVerification(this);

	/**
	 * The consent information, known once the age has been verified.
	 */
	public ConsentInformation consentInformation;

	private AdView adView;
	private InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getRString(R.string.bannerAdUnitId));
		super.onCreate(savedInstanceState);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		relativeLayout.addView(adView, params);
	}

	/**
	 * Asks for the age when there is no valid answer; otherwise sets the ads up with the answer.
	 */
	public void checkAge() {
		if (ageVerification.confirmationIsValid()) {
			actionAgeVerificationStatus(ageVerification.userIsAdult());
		} else {
			ageVerification.checkAge();
		}
	}

	/**
	 * Sets the ads up for the answer of the age verification: child-directed ad requests for
	 * kids, then the consent information, then the ads.
	 */
	public void actionAgeVerificationStatus(boolean isAdult) {
		MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
				.setTagForChildDirectedTreatment(isAdult
						? RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE
						: RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
				.build());
		consentInformation = UserMessagingPlatform.getConsentInformation(this);
		ConsentRequestParameters params = new ConsentRequestParameters.Builder()
				.setTagForUnderAgeOfConsent(!isAdult).build();
		consentInformation.requestConsentInfoUpdate(this, params,
				new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
					@Override
					public void onConsentInfoUpdateSuccess() {
						loadConsentForm(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED);
						loadAds();
					}
				}, new ConsentInformation.OnConsentInfoUpdateFailureListener() {
					@Override
					public void onConsentInfoUpdateFailure(FormError error) {
						Log.w(BaseGameConstants.LOG_NAME, "Consent update failed: " + error.getMessage());
						loadAds();
					}
				});
		handleStatusChange();
	}

	/**
	 * Loads the consent form, and shows it if asked to.
	 */
	public void loadConsentForm(final boolean show) {
		UserMessagingPlatform.loadConsentForm(this, new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
			@Override
			public void onConsentFormLoadSuccess(ConsentForm consentForm) {
				if (show) {
					consentForm.show(AppWithAds.this, new ConsentForm.OnConsentFormDismissedListener() {
						@Override
						public void onConsentFormDismissed(FormError error) {
							if (BaseGameConstants.SHOW_LOG)
								Log.i(BaseGameConstants.LOG_NAME, "Consent form dismissed");
						}
					});
				}
			}
		}, new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
			@Override
			public void onConsentFormLoadFailure(FormError error) {
				Log.w(BaseGameConstants.LOG_NAME, "Consent form failed: " + error.getMessage());
			}
		});
	}

	private void loadAds() {
		adView.loadAd(new AdRequest.Builder().build());
		loadInterstitial();
	}

	private void loadInterstitial() {
		InterstitialAd.load(this, getRString(R.string.interstitialAdUnitId), new AdRequest.Builder().build(),
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(InterstitialAd ad) {
						interstitialAd = ad;
					}
				});
	}

	/**
	 * Ads show only while the game is locked, and only after a valid age answer.
	 */
	public boolean okToShowAds() {
		return BaseGameConstants.IS_LOCKED && ageVerification.confirmationIsValid();
	}

	/**
	 * @return true on the screens that show the banner.
	 */
	public boolean shouldDisplayAd() {
		return true;
	}

	@Override
	public void handleStatusChange() {
		super.handleStatusChange();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adView.setVisibility(shouldDisplayAd() && okToShowAds() ? View.VISIBLE : View.GONE);
			}
		});
	}

	/**
	 * Shows an interstitial if allowed and loaded, and switches to the desired status when it
	 * closes; otherwise switches at once.
	 */
	public void displayInterstitial() {
		if (okToShowAds() && interstitialAd != null) {
			InterstitialAd ad = interstitialAd;
			interstitialAd = null;
			ad.setFullScreenContentCallback(new FullScreenContentCallback() {
				@Override
				public void onAdDismissedFullScreenContent() {
					loadInterstitial();
					runOnUiThread(changeStatus);
				}
			});
			ad.show(this);
		} else {
			runOnUiThread(changeStatus);
		}
	}

	public void showAboutDialog() {
		new AboutDialog(this, this).show();
	}

	/**
	 * About the author.
	 */
	public void innerShowAbout() {
		showMessage(R.string.author, R.string.authorText);
	}

	/**
	 * Opens the maker's page in a browser.
	 */
	public void showMoreGames() {
		if (getBrowserAvailable()) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getRString(R.string.moreGamesUrl))));
		} else {
			showToast(getRString(R.string.optionNotAvailable));
		}
	}

	@Override
	public void retrievePreferences(SharedPreferences prefs) {
		ageVerification.getFromPreferences(prefs);
	}

	@Override
	public void savePreferences(SharedPreferences.Editor prefsEditor) {
		ageVerification.saveToPreferences(prefsEditor);
	}

	@Override
	public Bundle saveState() {
		Bundle state = super.saveState();
		state.putBundle("ageVerification", ageVerification.saveState());
		return state;
	}

	@Override
	public void restoreState(Bundle savedState) {
		super.restoreState(savedState);
		ageVerification.restoreState(savedState.getBundle("ageVerification"));
	}
}
