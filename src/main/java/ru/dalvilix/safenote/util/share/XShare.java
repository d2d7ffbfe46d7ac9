package ru.dalvilix.safenote.util.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Hands text and files to other apps through intents; files go as content:// uris of the app's
 * FileProvider with read permission granted.
 */
public class XShare {
    /**
     * getUriForFile looks the provider up by this authority; BackupTest checks that a mailed
     * backup's uri carries it.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "ru.dalvilix.safenote.fileprovider";
    private static final String GOOGLE_DRIVE_PACKAGE = "com.google.android.apps.docs";

    public static void share(Activity a, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A null title gives the chooser the platform's default heading.
        a.startActivity(Intent.createChooser(intent, null));
    }

    public static void shareTextToPackage(Activity a, String text, String pkg) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Limited to one package, so no chooser appears, and startActivity throws
        // ActivityNotFoundException when that app is missing.
        intent.setPackage(pkg);
        a.startActivity(intent);
    }

    public static void email(Activity a, String[] to, String subject, String body) {
        email(a, to, subject, body, null);
    }

    /**
     * A null attachment sends the text alone.
     */
    public static void email(Activity a, String[] to, String subject, String body, File attachment) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the choice to mail apps.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // Stream and grant are added together, since a uri without the read grant could not be
        // opened by the mail app.
        if (attachment != null) {
            intent.putExtra(Intent.EXTRA_STREAM, getUri(a, attachment));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        a.startActivity(Intent.createChooser(intent, null));
    }

    public static void sms(Activity a, String to, String body) {
        // The smsto: uri carries the number, and sms_body is the extra that messaging apps read
        // for the text.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + to));
        intent.putExtra("sms_body", body);
        a.startActivity(intent);
    }

    /**
     * Throws ActivityNotFoundException when Google Drive is not installed.
     */
    public static void googleDrive(Activity a, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/octet-stream");
        intent.putExtra(Intent.EXTRA_STREAM, getUri(a, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setPackage(GOOGLE_DRIVE_PACKAGE);
        a.startActivity(intent);
    }

    public static boolean isPackageInstalled(String pkg, Context context) {
        try {
            // Flag 0 asks for no extra details; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The content:// uri of a file under the provider's paths.
     */
    public static Uri getUri(Context context, File file) {
        // FileProvider throws IllegalArgumentException for a file outside its configured paths.
        return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
    }
}
