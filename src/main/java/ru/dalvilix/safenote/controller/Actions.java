/*
 * Carries out file operations for an IOFragment: paste (copy or move) after a check of internal
 * memory, rename, delete, create a folder, and open or add a file. Entries are first passed
 * through XIO.cloneEntries or cloneEntry. Dialogs confirm risky or destructive steps. Each change
 * ends with fragment.update or updateFocusedEntry so the list shows the result. Most failures are
 * logged rather than thrown.
 */
package ru.dalvilix.safenote.controller;

import android.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.dalvilix.safenote.App;
import ru.dalvilix.safenote.R;
import ru.dalvilix.safenote.TotalActivity;
import ru.dalvilix.safenote.fragment.IOFragment;
import ru.dalvilix.safenote.util.DlgEdit;
import ru.dalvilix.safenote.util.DlgOk;
import ru.dalvilix.safenote.util.DlgOkNo;
import ru.dalvilix.safenote.util.FileMockCryptor;
import ru.dalvilix.safenote.util.HtmlFmt;
import ru.dalvilix.safenote.util.L;
import ru.dalvilix.safenote.util.XDir;
import ru.dalvilix.safenote.util.XFile;
import ru.dalvilix.safenote.util.XIO;
import ru.dalvilix.safenote.util.action.ActionCallback;

public class Actions {
	private static final String TAG = Actions.class.getSimpleName();
	private TotalActivity ac;
	IOFragment fragment;

	public Actions(TotalActivity ac, IOFragment fragment) {
		this.ac = ac;
		this.fragment = fragment;
	}


	/**
	 * This wraps a single entry in a one-element list and uses the list version of paste.
	 */
	public void paste(File dstDir, File entry, boolean copy) throws Exception {
		List<File> entries = new ArrayList<>();
		entries.add(entry);
		paste(dstDir, entries, copy);
	}

	public void paste(final File dstDir, List<File> entries2, final boolean copy) throws Exception {

		// An empty result shows help on how to paste and does nothing else.
		final List<File> entries = XIO.cloneEntries(entries2);

		if (entries.size() == 0) {
			DlgOk.showPlainText(
					ac,
					ac.getString(R.string.nothing_selected)
							+ "\n\n"
							+ ac.getString(R.string.help_how_paste_note));
		} else {

			{
				// The outcome depends on the free space left after the paste. For example, with
				// 500 MB available, 100 MB of entries and a 50 MB limit, 400 MB would remain,
				// which is above the limit, so the paste starts at once.
				long ims = XIO.getMemorySize_InternalAvailable();
				long pms = XIO.getMemorySize_Entries(entries);
				long deltams = ims - pms;

				// The preference is in megabytes and is converted with a factor of 1,000,000, not
				// 1,048,576.
				long LIMIT_IMS = App.getApp(ac).getPrefs().get_internal_memory_limit_mbytes() * 1000000L;

				if (deltams > LIMIT_IMS) {

					PasteTask p = new PasteTask(ac, entries, dstDir, copy, new ActionCallback() {
						@Override
						public void actionPerformed(final Object o) throws Exception {
							((PasteTask) o).showOnFinishMsg();
							fragment.update();
						}
					});
					// Only this direct path sets mIsFinishMsgToastOrDlg; the path that asks the
					// user first leaves the task's default.
					p.mIsFinishMsgToastOrDlg = true;
					p.paste(new FileMockCryptor());

				} else if (ims < pms) {

					// This case is reached when the entries are larger than all available memory.
					// The dialog lists both sizes and nothing is pasted.
					String m = new HtmlFmt(ac)
							.w(ac
									.getString(R.string.internal_memory_exceeded))
							.br()
							.w(ac
									.getString(R.string.internal_memory_available))
							.w(":").br()
							.y(XIO
									.getMemorySize_InternalAvailable_Formated())
							.br()
							.w(ac
									.getString(R.string.internal_memory_requested))
							.w(":").y(XIO.getMemorySize_Entries_Formated(entries)).br()
							.br().w(ac.getString(R.string.internal_memory_free_some))
							.value();
					DlgOk.show(ac, m);
				} else {
					// This is the remaining case, where 0 to LIMIT_IMS bytes would stay free. The
					// user is shown the remaining amount, and the paste runs only if they confirm.
					String m = new HtmlFmt(ac)
							.w(ac
									.getString(R.string.internal_memory_after_action))
							.w(":").y(XIO.formatSize(deltams)).br()
							.br()
							.w(ac
									.getString(R.string.do_you_want_to_proceed_any_way))
							.value();

					DlgOkNo.show(ac, m, new DlgOkNo.IResult() {

						@Override
						public void onBnOkNoClick(boolean ok)
								throws Exception {
							if (ok) {

								new PasteTask(ac, entries,
										dstDir, copy,
										new ActionCallback() {
											@Override
											public void actionPerformed(
													Object o)
													throws Exception {
												((PasteTask) o)
														.showOnFinishMsg();

												fragment
														.update();

											}
										}).paste(new FileMockCryptor());

							}
						}
					});
				}
			}

		}

	}

	public void renameEntry(final File entry2) {

		final File entry = XIO.cloneEntry(entry2);

		boolean showFileExt = false;
		final boolean isFile = XFile.isFile(entry);

		if (App.getApp(ac).getPrefs().get_show_file_ext()
				|| XDir.isDirectory(entry)) {
			showFileExt = true;
		}

		String s = showFileExt ? entry.getName() : XFile
				.getFileNameWithoutExtension(entry.getName());
		final String ext = XFile.getExtension(entry);

		final boolean showExt = showFileExt;

		new DlgEdit().show(ac, s, new DlgEdit.IResult() {

			@Override
			public void on_bn_click(EditText et) {
				try {
					String newName = et.getText().toString();

					if (!showExt) {
						newName += "." + ext;
					}

					// Reserved characters are replaced before the path is built, so the clash
					// check tests the name that will actually be used.
					newName = XIO.replaceReservedSymbolsWith_(newName);

					File newEntry = XIO.combine(entry.getParentFile(),
							newName);

					// If the name is taken by another entry, a free variant in the same folder is
					// picked instead of overwriting.
					if (XIO.exist(newEntry) && !newEntry.equals(entry)) {

						if (isFile) {
							newEntry = XIO.getSafePathForFile(newName,
									newEntry.getParentFile());
						} else {
							newEntry = XIO.getSafePathForDir(newName,
									newEntry.getParentFile());
						}
					}

					// Only the new name is passed, so the entry stays in the same parent folder;
					// newEntry is then used to focus the renamed item.
					XIO.rename(entry, newEntry.getName());

					fragment.updateFocusedEntry(newEntry);
				} catch (Throwable e) {
					L.e(TAG, e);
				}
			}
		});

	}
	
	private boolean isMaybeBigFile(File f){
		// Files longer than 10000 bytes count as possibly big, and the user must confirm before
		// such a file opens in the editor.
		return f.length() > 10000;
	}

	/**
	 * HTML and image files go to the web view whatever their size. Other files go to the editor,
	 * directly when small and after confirmation when big.
	 */
	public void openFile (final File f)
			throws Exception {
		L.d(TAG, "openFile: ", f.getAbsolutePath());

		// html and images
		if (XFile.isHtmlFile(f) || XFile.isImageFile(f)) {
			FragmentLauncher.launchWebview(ac);

			// etkm
		} else if (!isMaybeBigFile(f)) {
			FragmentLauncher.launchEtkm(ac, false);
		} else {
			DlgOkNo.show(ac, ac.getString(R.string.file_length_big), new DlgOkNo.IResult() {
				@Override
				public void onBnOkNoClick(boolean ok) {
					if (ok) {
						try {
							FragmentLauncher.launchEtkm(ac, false);
						} catch (Throwable e) {
							L.e(TAG, e);
						}
					}
				}
			});
		}

	}

	public void addFile() throws IOException {
		try {
			FragmentLauncher.launchEtkm(ac, true);
		} catch (Throwable e) {
			L.e(TAG, e);
		}

	}

	public void deleteEntries(List<File> entries2) {
		try {

			final List<File> entries = XIO.cloneEntries(entries2);

			if (entries.size() == 0) {
				DlgOk.showPlainText(
						ac,
						ac.getString(R.string.nothing_selected)
								+ "\n\n"
								+ ac.getString(R.string.help_how_select_note));
			} else {

				DlgOkNo.show(ac, ac.getString(R.string.delete_selection)
						+ "?", new DlgOkNo.IResult() {

					@Override
					public void onBnOkNoClick(boolean ok) {

						if (ok) {
							try {
								// Each entry is deleted as a folder or a file. One failure stops
								// the loop, so later entries are kept and the fragment is not
								// updated.
								for (int i = 0; i < entries.size(); i++) {
									File entry = entries.get(i);

									if (XDir.isDirectory(entry)) {
										XDir.delete(entry);
									} else {
										XFile.delete(entry);
									}
								}
								fragment.update();
							} catch (Throwable e) {
								L.e(TAG, e);
							}
						}

					}
				});
			}

		} catch (Throwable e) {
			L.e(TAG, e);
		}
	}

	public void addNewDir(final File curDir) {

		new DlgEdit().show(ac, "", new DlgEdit.IResult() {

			@Override
			public void on_bn_click(EditText dirName) {
				try {
					String newName = dirName.getText().toString();
					File newDir = new File(curDir,
							XIO.replaceReservedSymbolsWith_(newName));

					// Unlike rename, any existing entry with the same name leads to a free variant
					// from getSafePathForDir before the folder is created.
					if (XIO.exist(newDir)) {
						newDir = XIO.getSafePathForDir(newDir.getName(),
								newDir.getParentFile());
					}
					XDir.create(newDir);

					fragment.updateFocusedEntry(newDir);
				} catch (Throwable e) {
					L.e(TAG, e);
				}

			}
		});

	}

}
