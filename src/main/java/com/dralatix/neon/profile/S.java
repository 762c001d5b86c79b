/*
 * Pairs a BrowserActivity with a DownloadService: both nested classes answer getServiceClass with
 * Service and getActivityClass with Main, so either side can name its partner class.
 */
package com.dralatix.neon.profile;

import app.browser.BrowserActivity;
import app.download2.DownloadService;

/**
 * Profile S: its browser window and its download service, both in process ":S". A member
 * class cannot share the name S of its outer class, so this service is S$Service.
 */
public final class S {

    public static final class Main extends BrowserActivity {
        @Override
        public Class<?> getServiceClass() {
            return Service.class;
        }

        @Override
        public Class<?> getActivityClass() {
            return Main.class;
        }
    }

    /**
     * Inside this file S names the outer class, not a DownloadService, so all four overrides must
     * say Service.
     */
    public static final class Service extends DownloadService {
        @Override
        public Class<?> getServiceClass() {
            return Service.class;
        }

        @Override
        public Class<?> getActivityClass() {
            return Main.class;
        }
    }
}
