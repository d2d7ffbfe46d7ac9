/*
 * Creates, lists, deletes and restores backup archives in a backup folder. createBackup zips the
 * notes folder into a temporary "data" file with the caller's password. It then wraps that file in
 * an archive with a fixed outer password, named by its creation time. readBackups parses those
 * names back into dates. restoreBackup extracts an archive into a folder named after it inside the
 * notes folder and reports through ActionCallback2. Helper resolves folders from the
 * backup-directory preference, with Downloads/snotes as the fallback.
 */
package ru.dalvilix.safenote.controller;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.dalvilix.safenote.App;
import ru.dalvilix.safenote.model.AppPrefs;
import ru.dalvilix.safenote.model.BackupContainer;
import ru.dalvilix.safenote.util.BackupExtractor;
import ru.dalvilix.safenote.util.L;
import ru.dalvilix.safenote.util.StringUtil;
import ru.dalvilix.safenote.util.XDir;
import ru.dalvilix.safenote.util.XFile;
import ru.dalvilix.safenote.util.XZip;

public class BackupUtil {
	private static final String TAG = BackupUtil.class.getSimpleName();
	private Activity mContext;
	private List<String> supportedBackupVersions = new ArrayList<>();

	public BackupUtil(Activity host) {
		this.mContext = host;
		supportedBackupVersions.add("1");

		// readBackups uses this helper, so the folder is resolved again on each call and reflects
		// later changes to the preference.
		helper = new Helper();
	}

	public List<BackupContainer> readBackups() throws Exception {
		final List<BackupContainer> result = new ArrayList<>();

		File file = helper.getBackupFolder();

		XDir.forEachFile(file, new XDir.IAction() {
			@Override
			public boolean process(File file) throws Exception {
				// Only files ending in the backup extension become containers; other files in the
				// folder are skipped.
				if (file.getName().endsWith(BACKUP_FILE_EXTENSION)) {
					BackupContainer container = new BackupContainer();
					container.setFile(file);

					String fileName = XFile.getFileNameWithoutExtension(file);
					// The first 19 characters of the name must match the timestamp pattern. A
					// shorter name throws StringIndexOutOfBoundsException, and a name that does
					// not match throws ParseException.
					container.setDate(helper.getDateFromUniqueName(fileName));
					result.add(container);
				}
				return true;
			}
		});

		return result;
	}

	public static final String BACKUP_FILE_EXTENSION = ".nsafe";
	public static final String BACKUP_OUTER_ZIP_PASSWORD = "333";

	public File createBackup(Activity activity, String insideZipPassword,
							 String comment) throws Exception {
		File zipFile = null;

		try {
			Helper helper = new Helper();
			// The name is the timestamp pattern plus the extension, so each backup name encodes
			// its creation time down to the millisecond.
			zipFile = new File(helper.getBackupFolder(), helper.getUniqueName("") + BACKUP_FILE_EXTENSION);
			File folderToAdd = App.getApp(activity).getPrefs().getNotesDir();
			
			
			// The temporary folder is created if needed, and the inner archive is written there as
			// "data" before being wrapped.
			File temp = new BackupUtil(activity).helper.forceTempFolder();
			File data = new File(temp,"data");
			
			// There are two layers: the notes folder is zipped with the caller's password, and
			// that file is zipped again with the fixed outer password.
			new XZip().addFolder(folderToAdd, data, insideZipPassword);
			new XZip().addFile(data, zipFile, BACKUP_OUTER_ZIP_PASSWORD);
		} catch (Exception e) {
			L.e(TAG, e);
			// A backup that could not be written is a failure for the caller, not a path.
			throw e;
		}

		return zipFile;
	}



	public void removeBackup(BackupContainer mCurBackup) throws Exception {
		XFile.delete(mCurBackup.getFile());
	}
	
	
	public void restoreBackup(Activity activity,
			final BackupContainer backupContainer, final String password,
			final ActionCallback2 callback) throws Exception {

		File zipFile = backupContainer.getFile();
		// The restore target is the archive's name without its extension, placed inside the notes
		// folder and created before extraction starts.
		File folderForRestoredData = new File(App.getApp(activity).getPrefs().getNotesDir(),
				XFile.getFileNameWithoutExtension(zipFile));
		XDir.create(folderForRestoredData);

		BackupExtractor extractor = new BackupExtractor(activity,
				folderForRestoredData, zipFile, password, BACKUP_OUTER_ZIP_PASSWORD,
				callback);
		extractor.extract();
	}

	public Helper helper;
	public class Helper {

		public File getNotesFolder() throws Exception {
			File x = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "snotes");
			XDir.create(x);
			return x;
		}

		public File getBackupFolder() throws Exception {
			String dir = new AppPrefs(mContext).get_backup_dir();
			File x;
			
			 // The preference is used only when it names an existing folder. An empty value or a
			 // path that is not a folder falls back to "backup" under the notes folder. Unlike
			 // getNotesFolder, this method does not create the folder.
			 if (StringUtil.isNullOrEmpty(dir)) {
                 x = new File(getNotesFolder(), "backup");
             }else {
                 if (!XDir.isDirectory(new File(dir))) {
                     x = new File(getNotesFolder(), "backup");
                 } else {
                     x = new File(dir);
                 }
             }
			
			return x;
		}
		
		/**
		 * This creates the temp subfolder as needed, while deleteTempFolder removes it and only
		 * logs any failure.
		 */
		public File forceTempFolder() throws Exception{
			File x = new File(getBackupFolder(),"temp");
			XDir.create(x);
			return x;
		}
		
		public void deleteTempFolder() {
			try {
				XDir.delete(new File(getBackupFolder(),"temp"));
			} catch (Exception e) {
				L.e(TAG, e);
			}			
		}

		public String getUniqueName(String prefix) {
			String ret = prefix;

			// The pattern yyyyMMdd-HHmmss-SSS is exactly 19 characters, and Locale.US keeps the
			// digits in ASCII so getDateFromUniqueName can parse them back.
			SimpleDateFormat sd = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS",
					Locale.US);
			ret += sd.format(new Date());

			return ret;
		}

		public long getDateFromUniqueName(String uniqueName)
				throws ParseException {
			SimpleDateFormat sd = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS",
					Locale.US);
			return sd.parse(uniqueName.substring(0, 19)).getTime();
		}
	}

}
