/*
 * Shows an update-history screen. onCreateView inflates fragment_ad into mView, and
 * onActivityCreated then wraps mView in AQuery, sets the title, and makes this fragment the click
 * listener for the cancel and more buttons. It also has an AdUpdatesTask add the
 * fragment_ad_updates row into the pro_ads container and fill in its description text. onClick
 * sends cancel to the task, which exits the program, and sends more to the ad-switch screen.
 * onActivityCreated depends on mView from onCreateView, so the two must run in that order.
 */
package ru.dalvilix.safenote.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import ru.dalvilix.safenote.R;
import ru.dalvilix.safenote.TotalActivity;
import ru.dalvilix.safenote.controller.FragmentLauncher;
import ru.dalvilix.safenote.controller.IHardBns;
import ru.dalvilix.safenote.util.L;

public class AdUpdatesFragment extends Fragment implements
		View.OnClickListener, IHardBns {

	private static final String TAG = AdUpdatesFragment.class.getSimpleName();

	@Override
	public boolean onHBBackPressed() {
		return true;
	}

	@Override
	public void onHBMenuPressed() {
	}
	
	@Override
	public void onPause() {
		L.d(TAG, "onPause");

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		L.d(TAG, "onResume");
	}

	@Override
	public void onDestroy() {
		L.d(TAG, "onDestroy");

		super.onDestroy();
	}

	/**
	 * Both parameters are ignored, and the fragment carries no arguments.
	 */
	public static AdUpdatesFragment newInstance(String param1, String param2) {
		L.d("AdFragment", "newInstance");

		AdUpdatesFragment fragment = new AdUpdatesFragment();

		return fragment;
	}

	public AdUpdatesFragment() {
		// Required empty public constructor
	}

	View mView;
	AQuery mAQuery;

	/**
	 * Holds the host activity for the fragment and does the work that needs TotalActivity, such as
	 * exiting and filling in the list content.
	 */
	public static class AdUpdatesTask {
		private TotalActivity activity;

		private TotalActivity getActivity() {
			return activity;
		}

		public AdUpdatesTask(TotalActivity activity) {
			this.activity = activity;
		}

		public void close() {
			getActivity().exitProgram();
		}

		public void init(AQuery aq, ViewGroup viewGroup) {
			// With no parent, the row is inflated on its own and only becomes part of the screen
			// once addView attaches it below.
			View tableRow = activity.getLayoutInflater().inflate(
					R.layout.fragment_ad_updates, null);
			viewGroup.addView(tableRow);

			// This lookup must come after addView, because AQuery searches from the fragment's
			// root view and finds the description view only once the row is attached.
			aq.id(R.id.description).text(
					activity.getString(R.string.updates_history));
		}
	}

	public AdUpdatesTask task;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		L.d(TAG, "onCreateView");

		try {

			mView = inflater.inflate(R.layout.fragment_ad, container, false);

		} catch (Exception e) {
			L.e(TAG, e);
		}
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {

			// If the host is not a TotalActivity, the cast fails and the exception is logged, so
			// task stays null and none of the lines below run.
			task = new AdUpdatesTask((TotalActivity) getActivity());
			mAQuery = new AQuery(mView);
			mAQuery.id(R.id.cancel).clicked(this);
			mAQuery.id(R.id.app_bar_title).text(R.string.updates);

			mAQuery.id(R.id.more).clicked(this).visible();

			ViewGroup viewGroup = (ViewGroup) mAQuery.id(R.id.pro_ads).getView();
			task.init(mAQuery, viewGroup);

		} catch (Exception e) {
			L.e(TAG, e);
		}
	}

	@Override
	public void onClick(View v) {
		L.d(TAG, "onClick");

		try {

			if (v.getId() == R.id.cancel) {
				task.close();
			} else if (v.getId() == R.id.more) {
				// The enclosing class can call the task's private getActivity, so the launcher
				// gets the same TotalActivity the task was built with.
				FragmentLauncher.launchAdSwitch(task.getActivity());
			}

		} catch (Exception e) {
			L.e(TAG, e);
		}
	}
}
