/*
 * Shows a modal list of the notes folder tree and reports the folder the user taps. The
 * constructor fills m_entries through listDirs, binds DirAdapter to that list, and shows an
 * AlertDialog holding the ListView with only a Cancel button. Each row is indented by its depth,
 * and the row matching m_currentDir is marked. Tapping any other row passes its folder to
 * IResult.onDirSelected before the dialog closes.
 */
package ru.dalvilix.safenote.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.androidquery.AQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.dalvilix.safenote.App;
import ru.dalvilix.safenote.R;
import ru.dalvilix.safenote.controller.FileInfo;

public class DlgChooseDirExpandedView
{
	private String m_root;
	private String m_title;
	private List<File> m_selectedFiles;
	private Activity m_context;
	private List<FileInfo> m_entries = new ArrayList<FileInfo>();
	private IResult m_result = null;
	private File m_currentDir;
	private ListView m_list;
	private AlertDialog m_alertDialog;
	private static final String TAG = DlgChooseDirExpandedView.class
			.getSimpleName();

	/**
	 * All the work happens at construction, since there is no separate show step; any failure
	 * while building is logged rather than thrown.
	 */
	public DlgChooseDirExpandedView(Activity context, IResult res,
			List<File> startDir, String root, String title, File currentDir)
	{
		try
		{
			m_context = context;
			m_result = res;
			m_root = root;
			m_title = title;
			m_selectedFiles = startDir;
			m_currentDir = currentDir;
			// listDirs must run before DirAdapter is created, because it replaces m_entries with a
			// new list and the adapter keeps whichever list reference it is given at construction.
			listDirs();
			DirAdapter adapter = new DirAdapter();
			AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
			builder.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
						}
					});
			m_list = new ListView(context);
			m_list.setAdapter(adapter);
			m_alertDialog = builder.create();
			m_alertDialog.setView(m_list);
			m_alertDialog.show();
		}
		catch (Throwable e)
		{
			L.e(TAG, e);
		}
	}

	private void listDirs()
	{
		try
		{
			m_entries.clear();
			// The tree starts at the notes directory from the app preferences, wrapped at level 0
			// so rows can tell it apart from its subfolders.
			File root = App.getApp(m_context).getPrefs().getNotesDir();
			FileInfo rootDI = new FileInfo(root, 0);
			m_entries = XDir
					.listDirs_IncludingSubDirs_ExcludingDirAndSubDirs(rootDI,
							m_selectedFiles);
			// The XDir helper result is assigned over m_entries, so the root is inserted
			// afterwards at index 0 to make it the first row.
			m_entries.add(0, rootDI);
		}
		catch (Throwable e)
		{
			L.e(TAG, e);
		}
	}

	private void setSelectedDir()
	{
	}

	public interface IResult
	{
		public void onDirSelected(File dir);
	}

	public class DirAdapter extends ArrayAdapter<FileInfo>
	{
		public DirAdapter()
		{
			super(m_context, R.layout.row_dlg_choose_dir_expanded, m_entries);
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent)
		{
			try
			{
				if (view == null)
				{
					LayoutInflater inflater = (LayoutInflater) m_context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(
							R.layout.row_dlg_choose_dir_expanded, null);
				}
				AQuery aQuery = new AQuery(view);
				FileInfo di = m_entries.get(position);
				int l = di.level;
				// Indent is eight spaces per level, so a level-2 folder gets 16 spaces before its
				// name.
				String s = "";
				while (l-- > 0)
					s += "        ";
				aQuery.id(R.id.level).text(s);
				aQuery.id(R.id.text1).text(
						di.level == 0 ? m_context
								.getString(R.string.root_dir) : di.dFile
								.getName());
				Drawable image = ThemeUtil.getDrawable(m_context,
						R.drawable.folder);
				aQuery.id(R.id.image).getImageView().setImageDrawable(image);
				ThemeUtil.setImageViewColor(m_context, aQuery.id(R.id.image)
						.getImageView(), ThemeUtil.getTextColor(m_context));

				// Paths are compared case-insensitively against m_currentDir. Using invisible
				// rather than gone for other rows keeps the marker's space, so every row lines up
				// the same.
				if (m_currentDir.getAbsolutePath().equalsIgnoreCase(
						m_entries.get(position).dFile.getAbsolutePath()))
				{// выделяем теущую
					aQuery.id(R.id.currentFolder).visible();
					ThemeUtil.setImageViewColor(m_context, aQuery
							.id(R.id.currentFolder).getImageView(),
							Color.BLUE);
				}
				else
				{
					aQuery.id(R.id.currentFolder).invisible();
				}
				// The listener is set on every bind because rows are recycled and position must
				// match the row now shown. Tapping the current folder only closes the dialog,
				// without calling back.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view)
					{
						try
						{
							if (!m_entries.get(position).dFile
									.getAbsolutePath().equalsIgnoreCase(
											m_currentDir.getAbsolutePath()))
							{
								m_result.onDirSelected(m_entries.get(position).dFile);
							}
							m_alertDialog.dismiss();
						}
						catch (Throwable e)
						{
							L.e(TAG, e);
						}
					}
				});
			}
			catch (Throwable e)
			{
				L.e(TAG, e);
			}

			return view;
		}
	}
}
