/*
 * Shows the strings from the callbacks' getItems as a single-choice list of radio rows. The row
 * whose position equals the selection given at construction is checked. mSelection has no setter,
 * so the checked row stays fixed for this adapter instance. Taps on the radio, the text or the row
 * all call onItemClick with the row's position.
 */
package ru.dalvilix.safenote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import ru.dalvilix.safenote.R;

public class ListRadioAdapter extends BaseAdapter {
    private static final String TAG = ListRadioAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * This is the position to show as checked. A value outside 0 to count-1, such as -1, leaves
     * every row unchecked.
     */
    private int mSelection;
    private Callbacks_ListRadioAdapter mCallbacks;

    public ListRadioAdapter(Context context, int selection,
                            Callbacks_ListRadioAdapter callbacks) {
        this.mContext = context;
        this.mSelection = selection;
        this.mCallbacks = callbacks;
    }

    @Override
    public int getCount() {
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
            view = inflater.inflate(R.layout.row_radio, null);
        }

        RadioButton radio = (RadioButton) view.findViewById(R.id.radio);
        TextView text = (TextView) view.findViewById(R.id.text);

        // A new listener is built on each bind with the current position captured, so a recycled
        // row never reports an earlier position.
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCallbacks.onItemClick(position);
            }
        };

        boolean checked = position == mSelection;

        radio.setChecked(checked);
        text.setText(mCallbacks.getItems()[position]);

        // A RadioButton handles its own clicks, so it needs the listener too. Otherwise, tapping
        // it directly would not reach the callback.
        radio.setOnClickListener(clickListener);
        text.setOnClickListener(clickListener);
        view.setOnClickListener(clickListener);
        return view;
    }

    public interface Callbacks_ListRadioAdapter {
        void onItemClick(int position);

        String[] getItems();
    }
}
