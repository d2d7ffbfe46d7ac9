/*
 * Shows a browsable list of folders and files and reports the file the user taps. The constructor
 * picks the start folder, fills the ListView through update and builds the AlertDialog, which show
 * then displays. Each update rebuilds entries through updateEntries, binds a new DirAdapter and
 * retitles the dialog with currentDir. Tapping the up row or a folder changes currentDir and
 * updates again, while tapping a file closes the dialog and passes the file to
 * IResult.onChooseFile.
 */
package ru.dalvilix.safenote.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.androidquery.AQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import ru.dalvilix.safenote.R;

public class DlgChooseFile
{
	private File currentDir;
	private ListView listView;
	private List<File> entries = new ArrayList<File>();
	private AlertDialog dialog;
	private Activity context;
	private IResult result;
	private static final String TAG = DlgChooseFile.class.getSimpleName();
	/**
	 * Name of the placeholder File put first in the list for the parent folder; rows are
	 * recognised as the up row by this name alone.
	 */
	private final String parentEntryName = "<..>";

	public interface IResult
	{
		public void onChooseFile(File file);
	}

	public DlgChooseFile(Activity context, String startDir, IResult result)
	{
		try
		{
			this.context = context;
			this.result = result;
			// A null, empty or non-folder start path falls back to external storage from XIO.
			if (StringUtil.isNullOrEmpty(startDir))
				currentDir = XIO.getExternalStorageDirectory();
			else if (!XDir.isDirectory(new File(startDir)))
				currentDir = XIO.getExternalStorageDirectory();
			else
				currentDir = new File(startDir);
			listView = new ListView(this.context);
			// update runs before the dialog exists, so the first title is set on the builder
			// instead.
			update();
			AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
			builder.setView(listView);
			builder.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i)
						{
							dialogInterface.dismiss();
						}
					});
			builder.setCancelable(true);
			builder.setTitle(currentDir.getAbsolutePath());
			dialog = builder.create();
		}
		catch (Exception e)
		{
			L.e(TAG, e);
		}
	}

	private void updateEntries()
	{
		try
		{
			// A new list is built each time, which is why update must create a new adapter over
			// it.
			entries = new ArrayList<File>();
			// The up row is added only when currentDir has a parent, so it never appears at the
			// file system top.
			if (currentDir.getParent() != null)
				entries.add(0, new File(parentEntryName));
			// If listFiles returns null, this call throws, the exception is logged and entries
			// keeps only the up row.
			List<File> files = Arrays.asList(currentDir.listFiles());
			// Hidden folders, whose names start with a dot, are dropped; files are kept whatever
			// their name.
			files = CollectionsUtil.filter(files , new CollectionsUtil.Predicate<File>()
			{
				@Override
				public boolean apply(File elem)
				{
					return !elem.isDirectory()
							|| !elem.getName().startsWith(".");
				}
			});
			// Folders come before files, and within each group names are compared in lower case. A
			// folder Zeta sorts before a file a.txt, and files B.txt and a.txt come out as a.txt
			// then B.txt.
			Collections.sort(files, new Comparator<File>()
			{
				public int compare(File f1, File f2)
				{
					if (f1.isDirectory() && !f2.isDirectory())
						return -1; // Directory before file
					else if (!f1.isDirectory() && f2.isDirectory())
						return 1; // File after directory
					else if (f1.isFile() && f2.isFile())
						return f1.getName().toLowerCase(Locale.getDefault())
								.compareTo(f2.getName().toLowerCase(Locale.getDefault()));
					return f1.getName().toLowerCase(Locale.getDefault())
							.compareTo(f2.getName().toLowerCase(Locale.getDefault()));
				}
			});
			entries.addAll(files);
		}
		catch (Exception e)
		{
			L.e(TAG, e);
		}
	}

	public void show()
	{
		dialog.show();
	}

	private void update()
	{
		updateEntries();
		DirAdapter adapter = new DirAdapter();
		listView.setAdapter(adapter);
		if (dialog != null)
			dialog.setTitle(currentDir.getAbsolutePath());
	}

	public class DirAdapter extends ArrayAdapter<File>
	{
		private LayoutInflater inflater;

		public DirAdapter()
		{
			super(context, R.layout.row_dlg_choose_dir, entries);
			inflater = LayoutInflater.from(context);
		}

		public View getView(final int position, View rowView, ViewGroup parent)
		{
			try
			{
				if (rowView == null)
				{
					rowView = inflater.inflate(R.layout.row_dlg_choose_dir,
							parent, false);
				}
				final File entry = entries.get(position);
				AQuery aQuery = new AQuery(rowView);
				aQuery.id(R.id.text1).text(
						!entry.getName().equals(parentEntryName) ? entry
								.getName() : "<..>");
				Drawable image;
				// The up row gets the level_up text and a left arrow, and folders get a folder
				// icon. Files hide the icon with gone so their text takes its space.
				if (entries.get(position).getName()
						.equalsIgnoreCase(parentEntryName))
				{
					aQuery.id(R.id.text1).text(
							context.getString(R.string.level_up));
					image = ThemeUtil.getDrawable(context, R.drawable.left);
					aQuery.id(R.id.image).getImageView()
							.setImageDrawable(image);
					ThemeUtil.setImageViewColor(context,
							aQuery.id(R.id.image).getImageView(),
							ThemeUtil.getTextColor(context));
					aQuery.id(R.id.image).visible();
				}
				else
				{
					aQuery.id(R.id.text1).text(
							entries.get(position).getName());
					if (entries.get(position).isDirectory())
					{
						image = ThemeUtil.getDrawable(context,
								R.drawable.folder);
						aQuery.id(R.id.image).getImageView()
								.setImageDrawable(image);
						ThemeUtil.setImageViewColor(context,
								aQuery.id(R.id.image).getImageView(),
								ThemeUtil.getTextColor(context));
						aQuery.id(R.id.image).visible();
					}
					else
					{
						aQuery.id(R.id.image).gone();
					}
				}
				// The up row checks for a parent again before moving, and a folder tap descends
				// into it. A file tap cancels the dialog first, so the callback runs with the
				// dialog already closed.
				rowView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view)
					{
						try
						{
							if (entry.getName().equals(parentEntryName))
							{
								if (currentDir.getParent() != null)
								{
									currentDir = currentDir.getParentFile();
									update();
								}
							}
							else if (entry.isDirectory())
							{
								currentDir = entry;
								update();
							}
							else
							{
								dialog.cancel();
								result.onChooseFile(entry);
							}
						}
						catch (Exception e)
						{
							L.e(TAG, e);
						}
					}
				});
			}
			catch (Exception e)
			{
				L.e(TAG, e);
			}
			return rowView;
		}
	}
}
