// Stand-in for the crash library's core (no registry serves it), written from its callers.
package com.crashlytics.android;

import java.io.File;
import java.io.FilenameFilter;

final class n {
    /** The report files' extension. */
    static final String b = ".report";

    /** Picks the report files. */
    static final FilenameFilter a = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            return name.endsWith(b);
        }
    };
}
