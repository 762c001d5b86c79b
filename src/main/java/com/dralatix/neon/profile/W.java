/*
 * Pairs a BrowserActivity with a DownloadService: both nested classes answer getServiceClass with
 * S and getActivityClass with Main, so either side can name its partner class.
 */
package com.dralatix.neon.profile;

import app.browser.BrowserActivity;
import app.download2.DownloadService;

/**
 * Profile W: its browser window and its download service, both in process ":W".
 */
public final class W {

    public static final class Main extends BrowserActivity {
        @Override
        public Class<?> getServiceClass() {
            return S.class;
        }

        @Override
        public Class<?> getActivityClass() {
            return Main.class;
        }
    }

    /**
     * Main gives these same two answers, so renaming either class means editing all four
     * overrides.
     */
    public static final class S extends DownloadService {
        @Override
        public Class<?> getServiceClass() {
            return S.class;
        }

        @Override
        public Class<?> getActivityClass() {
            return Main.class;
        }
    }
}
