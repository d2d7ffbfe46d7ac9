/*
 * Lets the user walk the file system one folder at a time and confirm the folder being shown.
 * Callers set the optional title, root, start folder and exclusions through the setters, then call
 * show, which builds the dialog and calls update. update relists startDir through listDirs,
 * rebinds a fresh DirAdapter and refreshes the path label. The up arrow, row taps and OK all act
 * on startDir, the only navigation state; OK passes it to IResult.onDirSelected and Cancel closes
 * without a callback.
 */
package ru.dalvilix.safenote.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import ru.dalvilix.safenote.R;

public class DlgChooseDirInside
{
	private String root;
	private String title;
	private File startDir;
	private List<File> exclude;
	private Activity activity;
	private List<File> m_entries = new ArrayList<File>();
	private IResult m_result = null;
	private ImageView levelUp;
	private TextView path;
	private Dialog dialog;
	private ListView list;
	private DirAdapter adapter;
	private static final String TAG = DlgChooseDirInside.class.getSimpleName();

	public void setExclude(List<File> exclude)
	{
		this.exclude = exclude;
	}

	/**
	 * Adds one folder to the exclusions, creating the list on first use; if a list was given to
	 * the other overload, the folder is added into that caller's list.
	 */
	public void setExclude(File exclude)
	{
		if (this.exclude == null)
			this.exclude = new ArrayList<File>();
		this.exclude.add(exclude);
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setRoot(String root)
	{
		this.root = root;
	}

	public void setStartDir(File startDir)
	{
		this.startDir = startDir;
	}

	public DlgChooseDirInside(Activity context, IResult res)
	{
		try
		{
			activity = context;
			m_result = res;
			m_entries = new ArrayList<File>();
		}
		catch (Throwable e)
		{
			L.e(TAG, e);
		}
	}

	public interface IResult
	{
		public void onDirSelected(File dir);
	}

	/**
	 * Touches levelUp, so this may only run after show has looked up the dialog's views.
	 */
	private void listDirs()
	{
		try
		{
			m_entries.clear();
			File[] files = startDir.listFiles();
			// Going up is allowed only when startDir has a parent and is not the root path,
			// compared case-insensitively. When allowed, the arrow is tinted with the button
			// colour at full opacity; otherwise it is dimmed to 20% alpha.
			boolean enabled = startDir.getParent() == null ? false : true;
			if (root != null && root.equalsIgnoreCase(startDir
					.getAbsolutePath()))
			{
				enabled = false;
			}
			levelUp.setEnabled(enabled);
			int color;
			if (enabled)
                color = ThemeUtil.getButtonTextColor(activity);
			else
                color = ThemeUtil.getTextColor(activity);

            ThemeUtil.setImageViewColor(activity, levelUp, color);

            float a;
			if (enabled)
				a = 1f;
			else
				a = .2f;
			levelUp.setAlpha(a);
			// listFiles returns null for a folder that cannot be read, which leaves the list
			// empty.
			if (files != null)
			{
				for (File file : files)
				{
					if (file.isDirectory())
					{
						// Only folders are listed, and a folder is dropped when XDir.equalsPath or
						// XDir.subPath matches it against any exclusion.
						if (exclude != null)
						{
							boolean m = false;
							for (File x : exclude)
							{
								if (XDir.equalsPath(x, file) || XDir
										.subPath(x, file))
								{
									m = true;
									break;
								}
							}
							if (m)
								continue;
						}
						m_entries.add(file);
					}
				}
			}
			// Names are compared in lower case under the default locale, so Beta and alpha become
			// beta and alpha, and alpha comes first.
			Collections.sort(m_entries, new Comparator<File>() {
				public int compare(File f1, File f2)
				{
					return f1.getName().toLowerCase(Locale.getDefault())
							.compareTo(
									f2.getName().toLowerCase(Locale.getDefault()));
				}
			});
		}
		catch (Throwable e)
		{
			L.e(TAG, e);
		}
	}

	public void show()
	{
		try
		{
			// Without a start folder the dialog opens at external storage.
			if (startDir == null)
			{
				setStartDir(Environment.getExternalStorageDirectory());
			}
			dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Back and outside taps do not close the dialog; only OK and Cancel do.
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.dlg_choose_dir_inside);
			levelUp = (ImageView) dialog.findViewById(R.id.levelUp);
			levelUp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					// Relies on listDirs having disabled the arrow at the file system top or at
					// root, so no parent check is made here.
					setStartDir(startDir.getParentFile());
					update();
				}
			});
			TextView titleTV = (TextView) dialog.findViewById(R.id.title);
			if (title != null)
				titleTV.setText(title);
			path = (TextView) dialog.findViewById(R.id.path);
			list = (ListView) dialog.findViewById(R.id.list);
			dialog.findViewById(R.id.ok).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v)
						{
							if (m_result != null)
								m_result.onDirSelected(startDir);
							dialog.dismiss();
						}
					});
			dialog.findViewById(R.id.cancel).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v)
						{
							dialog.cancel();
						}
					});
			// update needs levelUp, path and list, so it must follow all three lookups.
			update();
			dialog.show();
		}
		catch (Exception e)
		{
			L.e(TAG, e);
		}

	}

	private void setSelectedDir()
	{
		// Shows the full path when no root is set, otherwise the path relative to root. With root
		// /sdcard/notes and startDir /sdcard/notes/a/b the label is a/b, where the extra 1 skips
		// the separator; at root itself the root_dir string is shown.
		String m = "";
		if (root == null)
			m += startDir.getAbsolutePath();
		else
			m += root.length() < startDir.getAbsolutePath().length() ? startDir
					.getAbsolutePath().substring(root.length() + 1) : activity
					.getString(R.string.root_dir);
		path.setText(m);
	}

	public class DirAdapter extends ArrayAdapter<File>
	{
		public DirAdapter(int resid)
		{
			super(activity, resid, m_entries);
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent)
		{
			try
			{
				if (view == null)
				{
					LayoutInflater inflater = (LayoutInflater) activity
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(R.layout.row_dlg_choose_dir, null);
				}
				AQuery aQuery = new AQuery(view);
				// The position is stored as the row's tag, and the click handler reads it back to
				// make that folder the new startDir and relist.
				view.setTag(position);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						try
						{
							int pos = (Integer) v.getTag();
							setStartDir(m_entries.get(pos));
							update();
						}
						catch (Throwable e)
						{
							L.e(TAG, e);
						}
					}
				});
				aQuery.id(R.id.text1).text(m_entries.get(position).getName());
				Drawable image = ThemeUtil.getDrawable(activity,
						R.drawable.folder);
				aQuery.id(R.id.image).getImageView().setImageDrawable(image);
				ThemeUtil.setImageViewColor(activity, aQuery.id(R.id.image)
						.getImageView(), ThemeUtil.getTextColor(activity));
			}
			catch (Throwable e)
			{
				L.e(TAG, e);
			}

			return view;
		}
	}

	/**
	 * listDirs must refill m_entries before the adapter is bound, and setSelectedDir reads the
	 * startDir just listed.
	 */
	private void update()
	{
		listDirs();
		adapter = new DirAdapter(R.layout.row_dlg_choose_dir);
		list.setAdapter(adapter);
		setSelectedDir();
	}
}
