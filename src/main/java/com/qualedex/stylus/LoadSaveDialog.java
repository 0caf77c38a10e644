/*
 * Shows a titled dialog listing three playfield actions (reset, load and save), with labels taken
 * from the Game's string resources. Tapping a row calls the matching Game method and then closes
 * the dialog. The constructor builds the list and its adapter and registers the dialog itself as
 * the click listener. onItemClick maps each row position to its action.
 */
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

public class LoadSaveDialog extends Dialog implements
    android.widget.AdapterView.OnItemClickListener {

  public ListView listView;

  private Game callBack;
  private String[] settings;
  ArrayAdapter<String> arrayAdapter;

  public LoadSaveDialog(Context context, AppWithAds theCallBack) {
    super(context, R.style.TitleDialog);

    // The AppWithAds argument is cast to Game, so any other subtype throws ClassCastException
    // here.
    callBack = (Game) theCallBack;

    setTitle(callBack.getRString(R.string.playfieldOperations));

    // Array order fixes the row positions that onItemClick checks: 0 reset, 1 load, 2 save.
    settings = new String[3];
    settings[0] = callBack.getRString(R.string.reset);
    settings[1] = callBack.getRString(R.string.load);
    settings[2] = callBack.getRString(R.string.save);

    listView = new ListView(context);

    arrayAdapter = new ArrayAdapter<String>(context,
        android.R.layout.simple_list_item_1, settings) {
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        // Get the current item from ListView
        TextView viewItem = (TextView) super.getView(position, convertView,
        parent);
        // Text color depends on whether Game reports a browser as available, choosing between two
        // color resources.
        if (callBack.getBrowserAvailable()) {
          viewItem.setTextColor(context.getResources().getColor(R.color.about_dialog_textcolor));
        } else {
          viewItem.setTextColor(context.getResources().getColor(R.color.about_dialog_textcolor_tv));
        }

        return viewItem;
      }
    };
    listView.setAdapter(arrayAdapter);

    listView.setOnItemClickListener(this);

    listView.setChoiceMode(ListView.CHOICE_MODE_NONE);

    setContentView(listView, new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {
    // Reset only asks for confirmation here, and the dialog closes right away.
    if (position == 0) {
      callBack.showResetConfirmation();
      dismiss();
    } else if (position == 1) {
      callBack.loadLevel();
      dismiss();
    } else if (position == 2) {
      callBack.saveLevel();
      dismiss();
    }
  }

  @Override
  public void cancel() {
    dismiss();
  }
}
