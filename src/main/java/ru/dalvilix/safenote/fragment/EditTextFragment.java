/*
 * Runs a note-editing screen whose toolbar buttons and hardware back and menu keys are all handed
 * to an EtkmTask. onCreateView inflates one of two layouts, and onActivityCreated then wraps that
 * view in AQuery, restores the state, creates the task, scales the font and attaches the click
 * listeners. Because of this order, the helpers that use mAQuery or mV only work after both steps
 * have run. mSavedText is the reference text: on resume it is compared with the editor's content
 * to choose the save icon, and a text watcher active between onResume and onPause turns the icon
 * green on any edit.
 */
package ru.dalvilix.safenote.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.androidquery.AQuery;

import ru.dalvilix.safenote.App;
import ru.dalvilix.safenote.R;
import ru.dalvilix.safenote.TotalActivity;
import ru.dalvilix.safenote.controller.EtkmTask;
import ru.dalvilix.safenote.controller.IHardBns;
import ru.dalvilix.safenote.util.L;

public class EditTextFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, IHardBns
{
	private static final String TAG = EditTextFragment.class.getSimpleName();

	private AQuery mAQuery;

	/**
	 * Set by newInstance and carried across recreation under the key "IS_NEW".
	 */
	public boolean mIsNew;

	/**
	 * Text the editor was filled with, compared in onResume to decide whether the save icon starts
	 * green.
	 */
	public String mSavedText;

	TextWatcher textWatcher;

	private View mV;

	private EtkmTask mL;

	@Override
	public boolean onHBBackPressed()
	{
		return mL.onHBBackPressed();
	}

	@Override
	public void onHBMenuPressed()
	{
		mL.onBnOptions();
	}

	public void enableBnSave(boolean yes)
	{
		// true shows the green ok drawable and false the plain one; needs getActivity() to be
		// non-null.
		mAQuery.id(R.id.etk_save).getImageView().setImageDrawable(ContextCompat.getDrawable(getActivity(), yes ? R.drawable.ok_green : R.drawable.ok));
	}

	public static EditTextFragment newInstance(boolean new_note, TotalActivity a) throws Exception
	{
		EditTextFragment f = new EditTextFragment();
		f.mIsNew = new_note;
		// Runs before the fragment is attached, so the task sees the fragment with only mIsNew
		// set.
		EtkmTask.onNewInstance(a, f);
		return f;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		try
		{
			L.d(TAG, "onSaveInstanceState: ");
			outState.putBoolean("IS_NEW", mIsNew);
			outState.putString("mSavedText", mSavedText);
		}
		catch (Exception e)
		{
			L.e(TAG, e);
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		try
		{
			L.d(TAG, "onActivityCreated: ");
			mAQuery = new AQuery(mV);

			// After recreation the saved values replace whatever newInstance or the task set.
			if (savedInstanceState != null)
			{
				this.mIsNew = savedInstanceState.getBoolean("IS_NEW");
				this.mSavedText = savedInstanceState.getString("mSavedText");

			}

			// The task is created only here, so a back or menu key or a click before this point
			// would find mL null.
			mL = new EtkmTask((TotalActivity) getActivity(), this);

			/** Настраиваем текст */

			if (savedInstanceState == null)
			{
				mAQuery.id(R.id.etk_et).text(mSavedText);
			}

			mAQuery.id(R.id.etk_et).longClicked(this);
			textWatcher = new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				@Override
				public void afterTextChanged(Editable s)
				{
					L.d(TAG, "afterTextChanged: ");
					try
					{
						enableBnSave(true);
					}
					catch (Throwable e)
					{
						L.e(TAG, e);
					}
				}
			};

			/* Font scale */
			EditText t = mAQuery.id(R.id.etk_et).getEditText();
			// getTextSize is in pixels and the preference is added as pixels, so setting the size
			// in PX units avoids a second density scaling; for example 42px + 6 gives 48px.
			float origTS = t.getTextSize();
			origTS += App.getApp(getActivity()).getPrefs().get_etkm_font_scale();
			t.setTextSize(TypedValue.COMPLEX_UNIT_PX, origTS);

			/** LISTENERS */
			mAQuery.id(R.id.etk_passlock).clicked(this);

			mAQuery.id(R.id.etk_options).clicked(this);
			mAQuery.id(R.id.etk_save).clicked(this);
			mAQuery.id(R.id.etk_cancel).clicked(this);
			mAQuery.id(R.id.etk_safemessage).clicked(this);

		}
		catch (Exception e)
		{
			L.e(TAG, e);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		try
		{
			L.d(TAG, "onCreateView");
			// If inflation throws, mV stays null and null is returned.
			mV = inflater.inflate(App.getApp(getActivity()).getPrefs().get_menu_location_top() ? R.layout.fragment_edit_text
					: R.layout.fragment_edit_text_bottom_menu, container, false);
		}
		catch (Throwable e)
		{
			L.e(TAG, e);
		}
		return mV;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		L.d(TAG, "onCreate: ");
	}

	@Override
	public void onDetach()
	{

		super.onDetach();
		L.d(TAG, "onDetach: ");
		// Clearing the task and the watcher drops references to the activity; the keyboard is
		// hidden through mV's window token.
		mL = null;
		textWatcher = null;
		this.hide_standard_keyboard();
	}

	public EditText get_et()
	{
		return mAQuery.id(R.id.etk_et).getEditText();
	}

	public void scrollToEnd()
	{
		// Placing a collapsed selection at the text length puts the cursor after the last
		// character.
		EditText et = (EditText) mV.findViewById(R.id.etk_et);
		int pos = et.getText().length();
		et.setSelection(pos, pos);
	}

	public String get_edit_text()
	{
		return mAQuery.id(R.id.etk_et).getText().toString();
	}

	public void hide_standard_keyboard()
	{
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mV.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v)
	{
		try
		{
			L.d(TAG, "onClick: ");
			// Buttons are told apart by view id; ids not listed here are ignored.
			if (v.getId() == R.id.etk_options)
			{
				mL.onBnOptions();
			}
			else if (v.getId() == R.id.etk_cancel)
			{
				mL.onBnCancel();
			}
			else if (v.getId() == R.id.etk_save)
			{
				mL.onBnSave();
			}
			else if (v.getId() == R.id.etk_passlock)
			{
				mL.onBnPassLock();
			}
			else if (v.getId() == R.id.etk_safemessage)
			{
				mL.onBnSendToSafeMessage();

			}
		}
		catch (Throwable e)
		{
			L.e(TAG, e);
		}
	}

	public void increaseFont()
	{
		try
		{
			EditText et = mAQuery.id(R.id.etk_et).getEditText();
			// Adds 3 pixels each call, e.g. 48px becomes 51px; decreaseFont subtracts the same
			// step.
			float ts = et.getTextSize() + 3;
			mAQuery.id(R.id.etk_et).getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
		}
		catch (Throwable e)
		{
			L.e(TAG, e);
		}
	}

	public void decreaseFont()
	{
		try
		{
			EditText et = mAQuery.id(R.id.etk_et).getEditText();
			float ts = et.getTextSize() - 3;
			mAQuery.id(R.id.etk_et).getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
		}
		catch (Throwable e)
		{
			L.e(TAG, e);
		}
	}

	@Override
	public boolean onLongClick(View v)
	{
		// Returning false leaves the long press unconsumed, so the EditText's default selection
		// behaviour still runs.
		return false;
	}

	@Override
	public void onStop()
	{
		super.onStop();
		L.d(TAG, "onStop: ");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		L.d(TAG, "onDestroy: ");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		L.d(TAG, "onPause: ");
		// onResume adds the watcher again.
		mAQuery.id(R.id.etk_et).getEditText().removeTextChangedListener(textWatcher);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		L.d(TAG, "onResume: ");
		// If mSavedText is null, equals returns false and the icon starts green; identical text
		// starts it plain.
		enableBnSave(!get_edit_text().equals(mSavedText));

		// The watcher is added on every resume and removed on pause, so it is registered once.
		mAQuery.id(R.id.etk_et).getEditText().addTextChangedListener(textWatcher);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		L.d(TAG, "onStart: ");
	}

}
