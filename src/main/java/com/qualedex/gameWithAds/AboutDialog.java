package com.qualedex.gameWithAds;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualedex.stylus.Game;
import com.qualedex.stylus.R;

/**
 * This class represents a dialog menu that is able to expand the small main
 * menu. It displays a list of options that are specific to each game.
 */
public class AboutDialog extends Dialog implements
		android.widget.AdapterView.OnItemClickListener {

	/**
	 * A link to the game-activity, used to perform the selected menu actions.
	 */
	private Game callBack;

	/**
	 * The names of the entries in the menu list.
	 */
	private String[] settings;

	ArrayAdapter<String> arrayAdapter;
	
	
	/**
	 * The listView containing the options.
	 */
	public ListView listView;

	/**
	 * Creates a dialog menu that is able to expand the small main menu.
	 * 
	 * @param context
	 *            The current context.
	 * @param callBack
	 *            A link to a Game-object (the activity).
	 */
	public AboutDialog(Context context, final AppWithAds callBack) {
		// Casting to Game means the AppWithAds passed in must also be a Game, or construction
		// throws ClassCastException.
		super(context, R.style.TitleDialog);
		this.callBack = (Game) callBack;

		setTitle(callBack.getRString(R.string.about));
		// Initializing list items in menu
		settings = new String[] {
				callBack.getRString(R.string.tutorial),
				callBack.getRString(R.string.instructions),
				callBack.getRString(R.string.background),
				callBack.getRString(R.string.author),
				callBack.getRString(R.string.moreGames), };
		listView = new ListView(context);

		// Text color depends on whether a browser is available. It is set again on every getView
		// call, so recycled rows follow the current state.
		arrayAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, settings) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView tv = (TextView) view;
				if (callBack.getBrowserAvailable()) {
					tv.setTextColor(context.getResources().getColor(
							R.color.about_dialog_textcolor));
				} else {
					tv.setTextColor(context.getResources().getColor(
							R.color.about_dialog_textcolor_tv));
				}
				return view;
			}
		};
		listView.setAdapter(arrayAdapter);
		listView.setOnItemClickListener(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);

		// Adding menu list to the setContentView
		setContentView(listView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Positions follow the order of the settings array, so reordering the array requires
	 * reordering these branches. Every handled entry closes the dialog.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

		if (pos == 0) {
			callBack.toTutorial();
			dismiss();
		} else if (pos == 1) {
			callBack.showInstructions();
			dismiss();
		} else if (pos == 2) {
			callBack.showBackground();
			dismiss();
		} else if (pos == 3) {
			callBack.innerShowAbout();
			dismiss();
		} else if (pos == 4) {
			callBack.showMoreGames();
			dismiss();
		} else if (pos == 5) {
			callBack.toEditor();
			dismiss();
		}

	}

	/**
	 * Back presses and outside touches call cancel(). Routing them to dismiss() closes the dialog
	 * without notifying any cancel listener.
	 */
	@Override
	public void cancel() {
		dismiss();
	}
}
