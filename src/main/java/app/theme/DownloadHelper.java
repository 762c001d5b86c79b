/*
 * Collects file, stream and download helpers: stream copying and reading, directory creation,
 * sizing and recursive deletion, file name and MIME type guessing, and clipboard copy. The
 * instance part works through the held Context and ConfigDatabase. saveToDownloads reads the
 * "download.location" setting and lets resolveDownloadLocation turn it into a document tree folder
 * or the public Downloads directory. It then picks a free numbered name with buildFileName, copies
 * on a background thread and reports the new location or null through DownloadCallback. openSource
 * turns a stored path or content URI into an openable object, and shareFile uses that object to
 * build a send intent.
 */
package app.theme;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import app.bookmarks.ConfigDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadHelper {

    public final Context context;
    /**
     * Source of the "download.location" value that saveToDownloads passes to
     * resolveDownloadLocation.
     */
    public final ConfigDatabase settings;

    /**
     * Receives the saved location as a string, or null when nothing was saved; saveToDownloads
     * calls it on its worker thread.
     */
    public interface DownloadCallback {
        void onComplete(String url);
    }

    public DownloadHelper(Context c, ConfigDatabase settings) {
        context = c;
        this.settings = settings;
    }

    /**
     * True only for an existing directory that the process can both read and write.
     */
    public static boolean isWritableDirectory(File dir) {
        return dir.isDirectory() && dir.canRead() && dir.canWrite();
    }

    /**
     * Flushes after every chunk and closes both streams, also when the copy fails. Any exception
     * yields false.
     */
    public static boolean copyStream(InputStream source, OutputStream target) {
        // Reads in 16 KiB chunks until read returns -1; a read of 0 bytes simply loops again.
        byte[] buffer = new byte[16384];
        int size;
        try {
            while ((size = source.read(buffer)) > -1) {
                target.write(
                    buffer,
                    0,
                    size
                );
                target.flush();
            }
            source.close();
            target.close();
            return true;
        }
        catch (Exception ignored) {
            try { source.close(); target.close(); } catch (Exception alsoIgnored) {}
            return false;
        }
    }

    public static boolean copyToClipboard(Context context, String label, String text) {
        try {
            // A missing clipboard service, or any failure while setting the clip, is caught and
            // turned into false instead of an exception.
            ClipboardManager cm = (ClipboardManager) context.getSystemService(
                Context.CLIPBOARD_SERVICE
            );
            cm.setPrimaryClip(ClipData.newPlainText(
                label, text
            ));
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns true at once for an existing directory, and a plain file at that path is deleted
     * first. Only the last level is created with mkdir, so a missing parent makes the call return
     * false.
     */
    public static boolean ensureDirectory(File dir) {
        if (dir == null) return false;
        if (dir.exists() && dir.isDirectory()) {
            return true;
        }
        else if (dir.exists()) {
            deleteRecursively(dir);
        }

        return dir.mkdir();
    }

    /**
     * Returns how many entries could not be deleted, so 0 means full success; a null or missing
     * file also gives 0. Example: a directory with two files where one delete fails counts 1, and
     * the directory, now not empty, fails too, giving 2.
     */
    public static long deleteRecursively(File file) {
        long total = 0;
        if (file == null || !file.exists()) {
            return total;
        }
        if (file.isDirectory()) {
            // listFiles gives null when the directory cannot be listed; its children are then
            // skipped and only the directory's own delete is tried.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    total += child.isFile() ? (child.delete() ? 0 : 1) : deleteRecursively(child);
                }
            }
        }
        return (file.delete() ? 0 : 1) + total;
    }

    /**
     * Sums file lengths in bytes across the whole tree, recursing into every entry that is not a
     * plain file; a missing path or a plain file as the argument gives 0.
     */
    public static long directorySize(File dir) {
        long size = 0;
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    size += file.isFile()
                        ? file.length()
                        : directorySize(file);
                }
            }
        }
        return size;
    }

    /**
     * URLUtil.guessFileName falls back to a .bin extension when it finds no better one. The guess
     * is therefore retried without the MIME type and then from the URL alone, each retry running
     * only while the result still ends in .bin. The last result is URL-decoded, so %20 becomes a
     * space.
     */
    public static String guessFileName(String url, String contentDisposition, String mimeType) {
        String result = URLUtil.guessFileName(url, contentDisposition, mimeType);
        if (result.endsWith(".bin")) {
            result = URLUtil.guessFileName(url, contentDisposition, null);
        }
        if (result.endsWith(".bin")) {
            result = URLUtil.guessFileName(url, null, null);
        }

        // Decode the file name.
        return Uri.decode(result);
    }

    public static String resolveMimeType(String url, String expected) {
        // Any given type except application/octet-stream is returned as is. Otherwise the type
        // comes from the URL's extension, so a URL ending in .png gives image/png, and anything
        // unresolved or failing falls back to application/octet-stream.
        if (expected != null && !expected.equals("application/octet-stream")) {
            return expected;
        }
        try {
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            if (extension != null) {
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    extension
                );
                if (type != null) {
                    return type;
                }
            }
        }
        catch (Exception e) {}
        return "application/octet-stream";
    }

    /**
     * Errors are swallowed, so the result holds whatever arrived before the failure. Closing a
     * ByteArrayOutputStream has no effect, so the returned buffer stays readable.
     */
    public static ByteArrayOutputStream readToBytes(InputStream streamToRead) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            byte[] bufferArray = new byte[16384];
            int size;
            while ((size = streamToRead.read(bufferArray)) > -1) {
                buffer.write(
                    bufferArray,
                    0,
                    size
                );
                buffer.flush();
            }
            // Close all streams.
            streamToRead.close();
            buffer.close();
        }
        catch (Exception ignored) {
        }
        return buffer;
    }

    public static String readToString(InputStream streamToRead) {
        // toString() decodes the bytes with the platform default charset.
        return readToBytes(streamToRead).toString();
    }

    /**
     * Overwrites target and reports success only when the file then exists with exactly
     * data.length bytes; any exception gives false.
     */
    public static boolean writeBytes(File target, byte[] data) {
        try {
            try (FileOutputStream fileOutputStream = new FileOutputStream(target)) {
                fileOutputStream.write(data);
            }

            // Confirm writing.
            return target.exists() && target.length() == data.length;
        }
        catch (Exception ignored) {
            return false;
        }
    }

    @SuppressLint("WrongConstant")
    public static Object resolveDownloadLocation(Context context, String userChoiceKey) {
        Object downloadPath = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS
        );
        if (!userChoiceKey.equals("default")) {
            DocumentFile documentFile = null;
            try {
                if (context != null && userChoiceKey.matches("^content\\:\\/\\/.+$")) {
                    Uri folderTreeUri = Uri.parse(userChoiceKey);
                    if (DocumentsContract.isDocumentUri(context, folderTreeUri)) {
                        documentFile = DocumentFile.fromTreeUri(context, folderTreeUri);
                        if (!(documentFile.exists() && documentFile.isDirectory())) {
                            documentFile = null;
                        }

                        if (documentFile != null) {
                            if (!(documentFile.canRead() && documentFile.canWrite())) {
                                documentFile = null;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                documentFile = null;
            }

            if (documentFile != null) {
                downloadPath = documentFile;
            }
        }
        return downloadPath;
    }

    /**
     * Returns a descriptor opened "rw", a DocumentFile, an existing File, or null. Any exception gives
     * null.
     */
    public Object openSource(String downloadedFile) {
        Object file = null;
        try {
            if (downloadedFile != null) {
                if (downloadedFile.startsWith("content://")) {
                    Uri downloadedFileUri = Uri.parse(downloadedFile);
                    // A non-document content URI yields an open ParcelFileDescriptor that the
                    // caller owns and must close, as shareFile does.
                    if (!DocumentsContract.isDocumentUri(context, downloadedFileUri)) {
                        file = context
                            .getContentResolver()
                            .openFileDescriptor(
                                downloadedFileUri,
                                "rw"
                            );
                    }
                    else {
                        // If the download is stored in a folder.
                        DocumentFile source = DocumentFile.fromSingleUri(
                            context,
                            downloadedFileUri
                        );
                        if (source.exists() && source.isFile()) {
                            file = source;
                        }
                    }
                }
                else {
                    // Normal download file.
                    File f_download = new File(downloadedFile);
                    if (f_download.exists() && f_download.isFile()) {
                        file = f_download;
                    }
                }
            }
        } catch (Exception ignored) {}
        return file;
    }

    /**
     * Moves sourceFile into the user's save location on a new thread and returns at once.
     * callback.onComplete runs on that thread, never on the caller's, and gets a content URI
     * string, an absolute path (for a File location below API 29) or null. The source is deleted
     * only after a successful copy.
     */
    @SuppressLint("WrongConstant")
    public void saveToDownloads(
        File sourceFile,
        String suggestedName,
        String fileType,
        DownloadCallback callback) {
        // Save to downloads.
        Thread processor = new Thread() {
            @Override
            public void run() {
                super.run();
                // A null or empty fileType becomes application/octet-stream for the new entry and
                // for DownloadManager.
                String resultValue = null,
                    currentFileType = TextUtils.
                    isEmpty(fileType) ? "application/octet-stream" : fileType;
                // A missing, unreadable or empty source skips all work, so the callback receives
                // null and the source stays.
                if (sourceFile.exists() && sourceFile.isFile() &&
                    (sourceFile.canRead() && sourceFile.length() > 0)) {
                    // Read the preferred download location.
                    Context applicationContext = context.getApplicationContext();
                    String userDownloadPref = settings.get(
                        "download.location"
                    );
                    final Object downloads = resolveDownloadLocation(
                        applicationContext,
                        userDownloadPref == null ? "default" : userDownloadPref
                    );

                    // Split the suggested name into base name and extension.
                    String fName = null, fType = null;
                    // Splits at the last dot: "report.tar.gz" gives "report.tar" and "gz".
                    // ".hidden" and "name." do not match, so the whole string is kept as the name
                    // with no extension. suggestedName must not be null.
                    Matcher matcher = Pattern.compile("^(.+)\\.([^\\.]+)$").matcher(suggestedName);
                    if (matcher.find()) {
                        fName = matcher.group(1);
                        fType = matcher.group(2);
                    }
                    else {
                        fName = suggestedName;
                    }
                    if (fName == null) {
                        fName = "";
                    }
                    if (fType == null) {
                        fType = "";
                    }
                    // Replaces backslashes, slashes, pipes, colons, question marks, asterisks,
                    // angle brackets and both quote marks with spaces, then collapses whitespace
                    // and trims. A name made only of such characters ends up empty, and nothing is
                    // saved.
                    fName = fName.replaceAll(
                        // Remove typical not preferred chars.
                        "[\\\\\\/\\|\\:\\?\\*\\<\\>\\\"\\']", " "
                    ).replaceAll(
                        "\\s+", " "
                    ).trim();

                    if (fName.length() > 0) {
                        // Probes names with buildFileName from counter 0 upward until findFile
                        // finds no entry, giving "a.txt", then "a (1).txt", "a (2).txt" and so on.
                        if (downloads instanceof DocumentFile) {
                            DocumentFile folder = (DocumentFile) downloads;
                            int counter = 0;
                            String new_name = null;
                            DocumentFile f_removeOnFailure = null;
                            while (true) {
                                new_name = buildFileName(DownloadHelper.this, fName, fType, counter);
                                if (folder.findFile(new_name) == null) {
                                    break;
                                }
                                counter++;
                            }
                            // createFile may return null, which leaves the result null. If the
                            // copy fails, the new entry is deleted so no partial file stays in the
                            // folder.
                            f_removeOnFailure = folder.createFile(
                                currentFileType, new_name
                            );
                            if (f_removeOnFailure != null) {
                                try {
                                    OutputStream stream = context.getContentResolver().
                                        openOutputStream(f_removeOnFailure.getUri());
                                    resultValue = copyStream(
                                        new FileInputStream(sourceFile),
                                        stream
                                    ) ? f_removeOnFailure.getUri().toString() : null;
                                }
                                catch (Exception ignored) {
                                    resultValue = null;
                                }
                                if (resultValue == null) f_removeOnFailure.delete();
                            }
                        }

                        if (downloads instanceof File) {
                            // Below API 29 the public Downloads directory is written with plain
                            // file I/O and the copy is then registered with DownloadManager; from
                            // API 29 the entry is created through MediaStore instead.
                            if (Build.VERSION.SDK_INT < 29) {
                                File folder = (File) downloads;
                                int counter = 0;
                                String expected;
                                do {
                                    // The post-increment makes the first probe use counter 0, the
                                    // bare name, and each existing file moves on to the next
                                    // number.
                                    expected = buildFileName(DownloadHelper.this, fName, fType, counter++);
                                } while (new File(folder, expected).exists());

                                // Copy file.
                                File file = new File(
                                    folder, expected
                                );
                                try {
                                    resultValue = copyStream(
                                        new FileInputStream(sourceFile),
                                        new FileOutputStream(file)
                                    ) ? file.getAbsolutePath() : null;
                                }
                                catch (Exception e) {
                                    resultValue = null;
                                }
                                if (resultValue != null) {
                                    // Register the copy with the system downloads list.
                                    if (context != null && file.exists()) {
                                        DownloadManager manager = (DownloadManager) context.getSystemService(
                                            Context.DOWNLOAD_SERVICE
                                        );
                                        if (manager != null) {
                                            // Uses the file name as both title and description,
                                            // lets the media scanner index the file, and shows no
                                            // notification.
                                            manager.addCompletedDownload(file.getName(), file.getName(), true,
                                                currentFileType, file.getAbsolutePath(), file.length(), false);
                                        }
                                    }
                                }
                            }
                            else {
                                int counter = 0;
                                ContentResolver resolver = context.getContentResolver();
                                Uri location = null;
                                // Each failed insert moves on to the next numbered name, so a name
                                // clash leads to the next candidate. After 100 failed names the
                                // save fails.
                                do {
                                    try {
                                        String newFile = buildFileName(DownloadHelper.this, fName, fType, counter++);
                                        ContentValues values = new ContentValues();
                                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, newFile);
                                        values.put(MediaStore.MediaColumns.MIME_TYPE, currentFileType);
                                        values.put(
                                            MediaStore.MediaColumns.RELATIVE_PATH,
                                            Environment.DIRECTORY_DOWNLOADS
                                        );
                                        // The row gets the display name, the MIME type and the
                                        // Downloads relative path; insert returning null and
                                        // insert throwing both count as a failed name.
                                        location = resolver.insert(
                                            MediaStore.Files.getContentUri("external"),
                                            values
                                        );
                                    }
                                    catch (Exception e) {
                                        location = null;
                                    }
                                }
                                while (location == null && counter < 100);
                                try {
                                    // The && short-circuits, so when no entry could be inserted no
                                    // stream is opened and the result stays null.
                                    resultValue = location != null && copyStream(
                                        new FileInputStream(sourceFile),
                                        resolver.openOutputStream(
                                            location
                                        )
                                    ) ? location.toString() : null;
                                } catch (Exception e) {
                                    resultValue = null;
                                }
                            }
                        }
                    }
                }

                if (resultValue != null) {
                    // Clear original.
                    sourceFile.delete();
                }
                // Invoke the callback.
                callback.onComplete(resultValue);
            }
        };
        // Dispatch the operation.
        processor.start();
    }

    /**
     * Does nothing when openSource finds no file. FLAG_ACTIVITY_NEW_TASK lets the send start from
     * a non-activity Context, and FLAG_GRANT_READ_URI_PERMISSION gives the receiving app read
     * access to the stream URI.
     */
    public void shareFile(String title, String text, String mimeType, String downloadedFile) {
        Object file = openSource(downloadedFile);
        if (file != null) {
            Intent s_intent = new Intent(Intent.ACTION_SEND);
            s_intent.setType(mimeType);
            s_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            s_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            s_intent.putExtra(Intent.EXTRA_TEXT, text);
            s_intent.putExtra(Intent.EXTRA_SUBJECT, title);
            // Plain files go through FileProvider.getUriForFile with the authority "<package>.provider". Any other
            // source is shared by parsing downloadedFile as a URI.
            s_intent.putExtra(
                Intent.EXTRA_STREAM,
                file instanceof File
                    ? FileProvider.getUriForFile(
                        context,
                        context.getPackageName() + ".provider",
                        (File) file
                    )
                    : Uri.parse(downloadedFile)
            );
            if (file instanceof ParcelFileDescriptor) {
                // The descriptor was opened only to see that the download exists.
                try { ((ParcelFileDescriptor) file).close(); } catch (Exception ignored) {}
            }
            context.startActivity(s_intent);
        }
    }

    /**
     * Counter 0 gives the bare name, and any other counter puts " (n)" before the extension; an
     * empty extension drops the dot. So ("photo", "jpg", 2) gives "photo (2).jpg" and ("notes",
     * "", 0) gives "notes".
     */
    public static String buildFileName(DownloadHelper obj, String fName, String fType, int counter) {
        return new StringBuilder().append(fName).append(counter == 0 ? "" : " (" + counter + ")").
            append(fType.isEmpty() ? "" : ".").append(fType).toString();
    }
}
