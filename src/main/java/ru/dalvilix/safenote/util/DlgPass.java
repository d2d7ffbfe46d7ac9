/*
 * Shows a PIN pad dialog. Digit keys build a hidden code, the display shows one asterisk per
 * digit, and OK hands the code to a listener that decides whether it is accepted. The entered
 * digits live in the display view's tag, not in a field, so each key press reads the tag, appends
 * or trims, and writes it back through setText. A rejected code keeps the dialog open and swaps
 * the prompt to a wrong-code message whose colour alternates on each rejection, while an accepted
 * code cancels the dialog. The constructor builds everything, and show() displays it.
 */
package ru.dalvilix.safenote.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import ru.dalvilix.safenote.R;

public class DlgPass {
	private static final String TAG = DlgPass.class.getSimpleName();
	private Dialog d;

	/**
	 * Called with isOkBn true and the entered code. Returning true closes the dialog; returning
	 * false keeps it open for another try.
	 */
	public static interface IResult {
		boolean onBnOkOrExitClick(boolean isOkBn, String pass);
	}

	/**
	 * Stores the real digits in the tag and shows a mask, so "123" is displayed as "***".
	 */
	private void setText(Activity activity, TextView tv, String text) {
		try {
			tv.setTag(text);
			tv.setText(text.replaceAll(".", "*"));
		} catch (Throwable e) {
			L.e(TAG, e);
		}
	}

	public void setOkButtonAsText(Activity activity) {
		// Only swaps the OK key's image; its click handling is unchanged.
		ImageView iv_ok = (ImageView) d.findViewById(R.id.pass_tv_ok);
		iv_ok.setImageDrawable(activity.getResources().getDrawable(
				R.drawable.ok_green));
	}

	public void close() {
		d.cancel();
	}

	/**
	 * Text shown after a rejected code. Null means R.string.wrong_pass is used instead.
	 */
	String mOnWrongPassPromt;
	/**
	 * The two prompt colours toggled on each rejection; mCurColor indexes into this array.
	 */
	private int[] mColors;
	private int mCurColor;

	public DlgPass(final Activity activity, String prompt,
			final IResult listener) {
		mColors = new int[] {
				activity.getResources().getColor(R.color.white),
				activity.getResources().getColor(R.color.yellow_la) };
		mCurColor = 0;
		d = new Dialog(activity, android.R.style.Theme);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.dlg_pass);
		d.setCancelable(false);

		// Back is passed to the activity once, when the key comes up, since the dialog itself is
		// non-cancelable. Returning false keeps normal key handling.
		d.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
					activity.onBackPressed();
				return false;
			}
		});

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A display that has not been touched has no tag, which counts as an empty
					// code.
					TextView tv = (TextView) d.findViewById(R.id.pass_pass);
					String pass = (tv.getTag() != null ? tv.getTag().toString()
							: "");
					if (v.getId() == R.id.pass_tv_ok) {
						if (listener.onBnOkOrExitClick(true, pass))
							d.cancel();
						else {
							TextView tv_prompt = (TextView) d
									.findViewById(R.id.pass_tv_prompt);
							tv_prompt
									.setText(mOnWrongPassPromt == null ? activity
											.getString(R.string.wrong_pass)
											: mOnWrongPassPromt);
							// Starting from 0 with two colours, the first rejection gives index 1
							// (yellow_la), the next gives 0 (white), and so on alternately.
							mCurColor = ++mCurColor % mColors.length;
							tv_prompt.setTextColor(mColors[mCurColor]);
						}
					} else if (v.getId() == R.id.pass_tv_one) {
						setText(activity, tv, pass + "1");
					} else if (v.getId() == R.id.pass_tv_two) {
						setText(activity, tv, pass + "2");
					} else if (v.getId() == R.id.pass_tv_three) {
						setText(activity, tv, pass + "3");
					} else if (v.getId() == R.id.pass_tv_four) {
						setText(activity, tv, pass + "4");
					} else if (v.getId() == R.id.pass_tv_five) {
						setText(activity, tv, pass + "5");
					} else if (v.getId() == R.id.pass_tv_six) {
						setText(activity, tv, pass + "6");
					} else if (v.getId() == R.id.pass_tv_seven) {
						setText(activity, tv, pass + "7");
					} else if (v.getId() == R.id.pass_tv_eight) {
						setText(activity, tv, pass + "8");
					} else if (v.getId() == R.id.pass_tv_nine) {
						setText(activity, tv, pass + "9");
					} else if (v.getId() == R.id.pass_tv_zero) {
						setText(activity, tv, pass + "0");
					} else if (v.getId() == R.id.pass_tv_del) {
						// Delete on an empty code does nothing. Otherwise it drops the last digit,
						// so "123" becomes "12".
						if (pass.length() > 0)
							setText(activity, tv,
									pass.substring(0, pass.length() - 1));
					}
				} catch (Throwable e) {
					L.e(TAG, e);
				}
			}
		};

		TextView tv_prompt = (TextView) d.findViewById(R.id.pass_tv_prompt);
		tv_prompt.setText(prompt);
		TextView tv_pass = (TextView) d.findViewById(R.id.pass_pass);
		// The display starts without a tag, so the first key press begins from an empty code.
		tv_pass.setText("");
		// One listener serves all twelve keys and tells them apart by view id.
		d.findViewById(R.id.pass_tv_ok).setOnClickListener(clickListener);
		d.findViewById(R.id.pass_tv_one).setOnClickListener(clickListener);
		d.findViewById(R.id.pass_tv_two).setOnClickListener(clickListener);
		d.findViewById(R.id.pass_tv_three).setOnClickListener(clickListener);
		d.findViewById(R.id.pass_tv_four).setOnClickListener(clickListener);
		d.findViewById(R.id.pass_tv_five).setOnClickListener(clickListener);
		d.findViewById(R.id.pass_tv_six).setOnClickListener(clickListener);
		d.findViewById(R.id.pass_tv_seven).setOnClickListener(clickListener);
		d.findViewById(R.id.pass_tv_eight).setOnClickListener(clickListener);
		d.findViewById(R.id.pass_tv_nine).setOnClickListener(clickListener);
		d.findViewById(R.id.pass_tv_zero).setOnClickListener(clickListener);
		d.findViewById(R.id.pass_tv_del).setOnClickListener(clickListener);
	}

	public void show() {
		d.show();
	}

	public void setBackcolor(int color) {
		d.findViewById(R.id.pass_root).setBackgroundColor(color);
	}

	public void setPromptColor(int color) {
		TextView tv_prompt = (TextView) d.findViewById(R.id.pass_tv_prompt);
		tv_prompt.setTextColor(color);
	}

	public void setPrompt(String s) {
		TextView tv_prompt = (TextView) d.findViewById(R.id.pass_tv_prompt);
		tv_prompt.setText(s);
	}

	/**
	 * Takes effect at the next rejection; the prompt currently shown is left as it is.
	 */
	public void setPrompt_OnWrongPass(String s) {
		mOnWrongPassPromt = s;
	}
}
