/*
 * Builds AES-256 encrypted zip archives with zip4j and extracts them. addFolder_Matreshka nests
 * two archives: it zips the folder into an inner archive named "data" inside a randomly named
 * temporary directory beside the outer archive, then adds that inner archive to the outer one
 * under a second password. addFolder and addFile use the same deflate and AES settings.
 * unzipFileToFolder applies the password only when the archive reports encryption.
 */
package ru.dalvilix.safenote.util;

import java.io.File;
import java.util.UUID;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class XZip
{
	private static final String TAG = XZip.class.getSimpleName();

	public void addFolder_Matreshka(File folderToAdd, File zipOuter, String insideZipPassword, String outerZipPassword) throws Exception
	{
		File folder = null;
		try
		{
			File parentDir = zipOuter.getParentFile();
			// A random UUID name keeps the temporary directory from colliding with anything
			// already beside the outer archive.
			folder = new File(parentDir, UUID.randomUUID().toString());
			XDir.create(folder);
			File zipInner = new File(folder, "data");
			XZip xZip = new XZip();
			xZip.addFolder(folderToAdd, zipInner, insideZipPassword);
			xZip.addFile(zipInner, zipOuter, outerZipPassword);
		}
		finally
		{
			try
			{
				// Runs whether zipping succeeded or failed. Delete errors are logged and
				// swallowed, so they never replace an exception thrown by the zipping steps.
				XDir.delete(folder);
			}
			catch (Exception e)
			{
				L.e(TAG, e);
			}
		}
	}

	public void addFolder(File folderToAdd, File zipPath, String password) throws ZipException
	{
		ZipFile zipFile = new ZipFile(zipPath);

		ZipParameters parameters = new ZipParameters();
		parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
		parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
		parameters.setEncryptFiles(true);
		parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
		parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
		parameters.setPassword(password);

		zipFile.addFolder(folderToAdd, parameters);
	}

	public void addFile(File fileToAdd, File zipPath, String password) throws ZipException
	{
		ZipFile zipFile = new ZipFile(zipPath);

		ZipParameters parameters = new ZipParameters();
		parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
		parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
		parameters.setEncryptFiles(true);
		parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
		parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
		parameters.setPassword(password);

		zipFile.addFile(fileToAdd, parameters);
	}

	public void unzipFileToFolder(File zipFile, File folder, String password) throws ZipException
	{
		ZipFile zip = new ZipFile(zipFile.getAbsolutePath());
		// An unencrypted archive is extracted without setting any password.
		if (zip.isEncrypted())
			zip.setPassword(password);
		zip.extractAll(folder.getAbsolutePath());
	}
}
