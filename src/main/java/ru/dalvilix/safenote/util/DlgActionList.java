/*
 * Builds an action menu dialog. The title and items are set through chained calls, and show then
 * wraps the items in a ListActionAdapter inside a ListView and creates the dialog. The adapter
 * calls back onItemClick or onBnCancel, and both dismiss the dialog held in mD, so show has to run
 * before either callback.
 */
package ru.dalvilix.safenote.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import java.util.List;

import ru.dalvilix.safenote.R;
import ru.dalvilix.safenote.adapter.ListActionAdapter;
import ru.dalvilix.safenote.util.action.BaseAction;

/**
 * Menu of actions with icons; a tap closes the dialog and runs the action.
 */
public class DlgActionList implements ListActionAdapter.ListActionAdapter_Callbacks {
	private static final String TAG = DlgActionList.class.getSimpleName();
	private Activity mA;
	private AlertDialog.Builder mB;
	private AlertDialog mD;
	private List<BaseAction> mItems;

	public DlgActionList(Activity activity) {
		mA = activity;
		mB = new AlertDialog.Builder(activity);
		// Back or a tap outside the dialog closes it without running any action.
		mB.setCancelable(true);
	}

	public DlgActionList title(@StringRes int titleResId) {
		mB.setTitle(titleResId);
		return this;
	}

	public DlgActionList items(List<BaseAction> items) {
		mItems = items;
		return this;
	}

	public void show() {
		ListView listView = new ListView(mA);
		listView.setAdapter(new ListActionAdapter(R.layout.row_action_list, R.layout.row_action_list, mA, mItems, this));
		mB.setView(listView);
		mB.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				onBnCancel();
			}
		});
		mD = mB.create();
		mD.show();
	}

	@Override
	public void onBnCancel() {
		mD.dismiss();
	}

	@Override
	public void onItemClick(int pos) {
		try {
			// Dismissing first means the menu is already gone when the action runs. An exception
			// from the action is logged rather than passed back to the adapter.
			mD.dismiss();
			mItems.get(pos).performAction();
		} catch (Exception e) {
			L.e(TAG, e);
		}
	}
}
