/*
 * Fetches SVG images over HTTP and caches their bytes in a local SQLite table keyed by a hash of
 * the URL. loadImage checks the cache on a background thread and downloads on a miss. It stores
 * non-empty successful bodies and hands every result to deliverImage, which parses the SVG and
 * calls back on the UI thread. decodeAndShow parses bytes the caller already holds the same way,
 * without touching cache or network.
 */
package app.theme;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;

import java.io.ByteArrayInputStream;

import com.caverock.androidsvg.SVG;
import app.base.BaseActivity;
import app.util.CodecUtil;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ImageLoader extends SQLiteOpenHelper {

    public final BaseActivity activity;
    public final OkHttpClient httpClient;

    public ImageLoader(BaseActivity activity) {

        // Database file at schema version 1. Any version change makes onUpgrade drop and rebuild
        // the cache.
        super(activity.getApplicationContext(), "pic.db", null, 1);

        this.activity = activity;
        this.httpClient = new OkHttpClient();

    }

    public interface DrawableCallback {

        void onDrawable(Drawable drawable);

    }

    /**
     * Parses data on a new thread. The callback then gets a drawable on the UI thread, or null
     * when data is null or not a parseable SVG.
     */
    public static void decodeAndShow(final BaseActivity activity, final byte[] data, final DrawableCallback callback) {

        new Thread() {

            public Drawable drawable;

            @Override
            public void run() {

                super.run();

                if(data != null){

                    try {

                        SVG svgDocument = SVG.getFromInputStream(new ByteArrayInputStream(data));

                        this.drawable = new PictureDrawable(svgDocument.renderToPicture());

                    } catch (Exception e) {

                    }

                }

                final Drawable result = this.drawable;
                // The drawable is copied into a final local so the lambda can capture it for the
                // UI thread.
                activity.runOnUiThread(() -> callback.onDrawable(result));

            }

        }.start();

    }

    public interface LoadCallback {

        void onLoaded(Drawable drawable, byte[] blob, String url);

    }

    public void loadImage(String url, LoadCallback callback) {

        // Null or non-http(s) input skips cache and network and is delivered with a null blob. A
        // null url is passed on as "".
        if(url == null || !url.matches("^https?\\:\\/\\/.+$")){

            this.deliverImage(null, url == null ? "" : url, callback);

            return;

        }

        new Thread() {

            @Override
            public void run() {

                super.run();

                // The cache lookup runs on this worker thread. So does the later SVG parse in
                // deliverImage, on every path below.
                byte[] blob = ImageLoader.this.queryImage(url);

                if(blob == null){

                    try {

                        Request.Builder requestBuilder = new Request.Builder();
                        requestBuilder.url(url);

                        Response response = ImageLoader.this.httpClient.newCall(requestBuilder.build()).execute();
                        ResponseBody body = response.body();

                        // Only a 200 response with a non-empty body is cached. An empty body,
                        // another status or an exception delivers a null blob and stores nothing,
                        // so the next call tries the network again.
                        if (response.code() == 200 && body != null) {

                            blob = body.bytes();

                            body.close();

                            if (blob.length > 0) {

                                // Stored before delivery, so the bytes stay cached even if they
                                // fail to parse as SVG. The callback still receives the raw blob.
                                ImageLoader.this.storeImage(url, blob);
                                ImageLoader.this.deliverImage(blob, url, callback);
                                return;

                            }

                        }

                        response.close();
                        ImageLoader.this.deliverImage(null, url, callback);

                    } catch (Exception e) {

                        ImageLoader.this.deliverImage(null, url, callback);

                    }

                }else{

                    ImageLoader.this.deliverImage(blob, url, callback);

                }

            }

        }.start();

    }

    /**
     * The callback always runs on the UI thread. The drawable is null when blob is empty or not a
     * parseable SVG, and blob and url pass through unchanged.
     */
    public final void deliverImage(final byte[] blob, final String url, final LoadCallback callback) {

        Drawable drawable = null;

        if(blob != null && blob.length > 0){

            try {

                SVG svgDocument = SVG.getFromInputStream(new ByteArrayInputStream(blob));

                drawable = new PictureDrawable(svgDocument.renderToPicture());

            }catch (Exception e) {}

        }

        final Drawable drawable_ = drawable;

        this.activity.runOnUiThread(() -> {

            callback.onLoaded(drawable_, blob, url);

        });

    }

    /**
     * Returns the cached bytes for url, or null on a miss. hash is the primary key, so the loop
     * sees at most one row.
     */
    protected byte[] queryImage(String url) {

        byte[] data = null;

        if(url != null){

            Cursor cursor = this.getReadableDatabase().rawQuery(
                    "SELECT blob FROM pic WHERE hash = ?",
                    new String[] { CodecUtil.hash(url) });

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

                data = cursor.getBlob(0);

            }

            cursor.close();

        }

        return data;

    }

    public boolean storeImage(String url, byte[] blob) {

        if(url != null){

            boolean success = true;

            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            contentValues.put("hash", CodecUtil.hash(url));
            contentValues.put("blob", blob);
            // unix is the store time in seconds and is indexed, which gives each row an age.
            contentValues.put("unix", UiUtils.currentTimeSeconds());

            // CONFLICT_IGNORE ignores an insert on an existing key and returns -1. The row is then
            // updated, which refreshes blob and unix.
            if (database.insertWithOnConflict("pic", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE) == -1L) {

                if (database.update(
                                "pic",
                                contentValues,"hash = ?",
                                new String[] { contentValues.getAsString("hash") }) > -1) {

                } else {

                    success = false;

                }

            }

            return success;

        }

        // A null url stores nothing and reports false.
        return false;

    }

    @Override
    public void onCreate(SQLiteDatabase database) {

        database.execSQL("CREATE TABLE pic (hash VARCHAR(32) NOT NULL PRIMARY KEY, blob BLOB NOT NULL, unix INTEGER NOT NULL)");
        database.execSQL("CREATE INDEX unx ON pic(unix)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        // Discards every cached image. The table is rebuilt empty and refilled from the network.
        database.execSQL("DROP TABLE IF EXISTS pic");
        database.execSQL("DROP INDEX IF EXISTS unx");

        this.onCreate(database);

    }

}
