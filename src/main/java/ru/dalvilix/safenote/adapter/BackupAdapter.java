/*
 * Supplies list rows for backups, one per element that the callbacks' getItems returns at the
 * moment of the call. Each row shows a fixed manual-backup title and the container's date in the
 * short format, hides the comment view, and reports taps to onItemClick by position.
 */
package ru.dalvilix.safenote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;

import ru.dalvilix.safenote.R;
import ru.dalvilix.safenote.model.BackupContainer;
import ru.dalvilix.safenote.util.DateUtil;

public class BackupAdapter extends BaseAdapter {
	private static final String TAG = BackupAdapter.class.getSimpleName();
	private Callbacks_BackupAdapter mCallbacks;
	Context mContext;

	public BackupAdapter(Context context, Callbacks_BackupAdapter callbacks) {

		this.mContext = context;
		this.mCallbacks = callbacks;
	}

	@Override
	public int getCount() {
		// The count comes from getItems on every call and is not cached, so the array must not be
		// null.
		return mCallbacks.getItems().length;
	}

	@Override
	public Object getItem(int position) {
		return mCallbacks.getItems()[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		if (view == null) {

			// inflate the layout
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.row_backup, null);
		}

		// The position is kept in the view's tag and read back when the view is clicked, so a
		// recycled row reports the position it shows now.
		view.setTag(position);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int p = (Integer) v.getTag();
				mCallbacks.onItemClick(p);

			}
		});

		// The cast requires every element of getItems to be a BackupContainer.
		BackupContainer backupContainer = (BackupContainer) mCallbacks
				.getItems()[position];

		AQuery aq = new AQuery(view);
		// title
		String title = mContext.getString(R.string.backup_manual);
		aq.id(R.id.title).text(title);

		// date
		aq.id(R.id.date).text(
				DateUtil.format(backupContainer.getDate(),
						DateUtil.getShortFormat()));

		// comment
		aq.id(R.id.comment).gone();

		return view;
	}

	/**
	 * The host both supplies the rows and receives clicks, with the adapter position as the
	 * argument.
	 */
	public interface Callbacks_BackupAdapter {

		void onItemClick(int position);

		Object[] getItems();
	}
}
