/*
 * Turns a list of BaseAction items into rows inflated from the row layout id given to the
 * constructor. Each row shows the action's icon, falling back to ic_empty, and tints it when the
 * action supplies a colour. It shows the name as HTML or as plain coloured text. Tapping a row
 * sends its position to the host's onItemClick. Any failure while binding is logged, and the row
 * is returned as it stands.
 */
package ru.dalvilix.safenote.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.dalvilix.safenote.R;
import ru.dalvilix.safenote.util.L;
import ru.dalvilix.safenote.util.ThemeUtil;
import ru.dalvilix.safenote.util.action.BaseAction;

/**
 * List adapter
 */
public class ListActionAdapter extends ArrayAdapter<BaseAction> {
	private static final String TAG = ListActionAdapter.class.getSimpleName();
    ListActionAdapter_Callbacks host;
	private List<BaseAction> mItems;
	private LayoutInflater mInflater;
	private int mRowID;

	public ListActionAdapter(int textViewResourceId, int resRow,
			Context context, List<BaseAction> items,  ListActionAdapter_Callbacks host) {
		super(context, textViewResourceId, resRow, items);
		mItems = items;
		this.mRowID = resRow;
		this.host = host;
		try {
			// If this fails, mInflater stays null, and getView's inflate call then throws inside
			// its own try block.
			mInflater = LayoutInflater.from(context);
		} catch (Exception e) {
			L.e(TAG, e);
		}

	}

	@Override
	public View getView(int pos, View row, ViewGroup parent) {
		try {
			// inflate the row
			if (row == null) {
				row = mInflater.inflate(mRowID, null);
			}
			
			row.setTag(pos);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					 host.onItemClick((Integer) view.getTag());
				}
			});
			
			
			BaseAction item = mItems.get(pos);

			ImageView pic = (ImageView) row
					.findViewById(R.id.lir_mark);
			int id;
			// An icon value of 0 means the action has no icon, and the empty placeholder drawable
			// is shown instead.
			if (item.getIcon() != 0){
				id = item.getIcon();
			}else{
				id = R.drawable.ic_empty;
			}
			pic.setImageResource(id);
			
			int color = item.getIconColor(getContext());
			// A colour of -1 means no tint, so the image keeps its own colours.
			if (color != -1){
				ThemeUtil.setImageViewColor(getContext(), pic,color);
			}
			
			
			TextView txt = (TextView) row.findViewById(R.id.lir_title);
			
			
			String str = item.getName().toString();
			
			
			// A name is rendered as HTML only when it contains both '<' and '>'. For example,
			// "<b>Copy</b>" is parsed, while "a < b" is shown as typed.
			if (str.contains("<") && str.contains(">")){
				txt.setText(Html.fromHtml(str));
			}else{
				txt.setText(str);
				// Only plain names get the action's text colour; the HTML branch leaves the view's
				// current text colour in place.
				txt.setTextColor(item.getTextColor(getContext()));
			}
			
			

		} catch (Exception e) {
			L.e(TAG, e);
		}
		return row;
	}

	public interface ListActionAdapter_Callbacks{
		public void onBnCancel();
		public void onItemClick(int pos);
	}
	
}
