/*
 * Copies the app's database files and shared preferences to and from a "wakeupwell" folder on
 * external storage, deletes files and creates folders while reporting failures to Crashlytics,
 * reads the installed version name and builds a feedback e-mail. Backup and restore first check
 * the storage write permission. When it is missing they request it and return at once, so the user
 * has to start the action again after granting it. The file work runs in an AsyncTask, and every
 * outcome comes back as one string that a Toast shows on the UI thread. Copies go through
 * FileCopier, which calls back into ensureDirectory and deleteFileReportingFailure here.
 */
package ch.pete.wakeupwell;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ch.pete.wakeupwell.library.WearException;
import ch.pete.wakeupwell.library.WearHelper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;

public class AppUtils {

    /**
     * Backup the whole database to SD card.
     */
    public static void backupToSdCard(final Activity activity) {
        // Checks against WRITE_EXTERNAL_STORAGE; the request below is asynchronous, so this method
        // never waits for the user's answer.
        int permissionCheck = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // The activity gets 1000 back as the request code in its permission result callback.
            ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1000);
            Toast.makeText(activity, "SD card permission requested, try again. Permission in Manifest?", Toast.LENGTH_LONG).show();
            return;
        }

        // The folder checks and copying run in doInBackground, off the UI thread. The returned
        // message is the only result, and onPostExecute displays it.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                File backupDir = new File(android.os.Environment.getExternalStorageDirectory(), "wakeupwell");
                if (!backupDir.exists()) {
                    // mkdirs also creates missing parent folders. If it returns false, nothing was
                    // created and the backup stops before any copy.
                    boolean created = backupDir.mkdirs(); // or mkdir() to create just the one folder
                    if (!created) {
                        return "Could not create directory, missing permission?";
                    }
                } else if (!backupDir.isDirectory()) {
                    return "Could not create directory, it is a file!";
                } else if (!backupDir.canWrite()) {
                    return "Could not write to directory, missing permission?";
                }
                // getDatabasePath gives the path a database named "dummy" would have. No such file
                // has to exist, because only its parent, the app's database directory, is used.
                File dummyFile = activity.getDatabasePath("dummy");
                File databaseDir = dummyFile.getParentFile();
                // No database folder yet: there is no database to copy.
                File[] databaseFiles = databaseDir.listFiles();
                // listFiles returns null for a missing or unreadable folder, and the empty array
                // makes the loop skip it. Each file keeps its name in the backup folder, so an
                // older backup of the same name is overwritten. The first failed copy ends the
                // backup with the exception message, and files already copied stay in place.
                for (File aFile : databaseFiles != null ? databaseFiles : new File[0]) {
                    try {
                        FileCopier.copyFile(aFile, new File(backupDir, aFile.getName()));
                    } catch (IOException e) {
                        return e.getMessage();
                    }
                }

                // backup preferences as well
                File dataDir = dummyFile.getParentFile().getParentFile();
                // The database folder's parent is the app data directory, and its shared_prefs
                // folder holds the preference XML files. They land in the same flat backup folder
                // beside the database files.
                File[] prefsFiles = new File(dataDir, "shared_prefs").listFiles();
                if (prefsFiles != null) {
                    for (File aFile : prefsFiles) {
                        try {
                            FileCopier.copyFile(aFile, new File(backupDir, aFile.getName()));
                        } catch (IOException e) {
                            return "Copy failed: " + e.getMessage();
                        }
                    }
                }
                // Reached only when every listed file was copied, which includes the case where
                // there were none.
                return "Copy finished.";
            }

            @Override
            protected void onPostExecute(String s) {
                // onPostExecute runs on the UI thread, which Toast needs.
                Toast toast = Toast.makeText(activity, s, Toast.LENGTH_LONG);
                toast.show();
            }
        }.execute(null, null);
    }

    /**
     * Copies one named file from the backup folder into the database directory and overwrites any
     * file of that name. Only fileName is restored, so preference files written by backupToSdCard
     * are not brought back.
     */
    public static void restoreFromSdCard(final String fileName, final Activity activity) {
        int permissionCheck = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1000);
            Toast.makeText(activity, "SD card permission requested, try again", Toast.LENGTH_LONG).show();
            return;
        }

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                File backupDir = new File(android.os.Environment.getExternalStorageDirectory(), "wakeupwell");
                if (!backupDir.exists()) {
                    // Without the backup folder there is nothing to restore, so the method returns
                    // before it touches the database directory.
                    return "Could not create directory, missing permission?";
                }
                File dummyFile = activity.getDatabasePath("dummy");
                File databaseDir = dummyFile.getParentFile();
                try {
                    // FileCopier creates the database directory if needed. If the copy fails, it
                    // deletes the partly written target.
                    FileCopier.copyFile(new File(backupDir, fileName), new File(databaseDir, fileName));
                } catch (IOException e) {
                    return "Copy failed: " + e.getMessage();
                }
                return "Copy finished.";
            }

            @Override
            protected void onPostExecute(String s) {
                Toast toast = Toast.makeText(activity, s, Toast.LENGTH_LONG);
                toast.show();
            }
        }.execute(null, null);
    }

    /**
     * Delete a file/directory
     */
    public static void deleteFileReportingFailure(File file) {
        // File.delete returns false instead of throwing, so a failure becomes a WearException
        // recorded in Crashlytics and the caller carries on. A directory is removed only when it
        // is empty.
        boolean delete = file.delete();
        if (!delete) {
            FirebaseCrashlytics.getInstance().recordException(new WearException("Could not delete file/dir: " + file.getAbsolutePath()));
        }
    }

    /**
     * Returns the versionName of this app's own package. If the package lookup fails, it reports
     * the exception and returns "unknown".
     */
    public static String getAppVersion(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        if (packageInfo != null) {
            return packageInfo.versionName;
        } else {
            return "unknown";
        }
    }

    /**
     * An existing path is left as it is, even when it is a file. A failed mkdirs is only recorded,
     * and the caller is not told.
     */
    public static void ensureDirectory(File dir) {
        if (!dir.exists()) {
            boolean dirCreated = dir.mkdirs();
            if (!dirCreated) {
                FirebaseCrashlytics.getInstance().recordException(new WearException("Could not mkdirs: " + dir.getAbsolutePath()));
            }
        }
    }

    /**
     * Fills the contact_email_text format with the app version, the WearHelper device id, the
     * device name, the Android release and the current locale. It addresses the e-mail to the
     * contact string and lets the user pick a mail app through a chooser.
     */
    public static void sendFeedbackEmail(Context context) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        String subject = context.getString(R.string.feedback_wake_up_well);
        String to = context.getString(R.string.contact_email);

        // The five arguments must match the placeholders of contact_email_text in this order.
        String body = String.format(context.getString(R.string.contact_email_text)
                , getAppVersion(context)
                , WearHelper.getDeviceId()
                , android.os.Build.DEVICE
                , android.os.Build.VERSION.RELEASE
                , "" + context.getResources().getConfiguration().locale
        );

        // This MIME type decides which apps the chooser offers.
        sendIntent.setType("plain/text");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);

        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.send_email_)));
    }
}
