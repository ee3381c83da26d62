package com.quasavex.util;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Accepts the decoder license files: plain files whose name ends in ".v2c", in any letter case.
 */
public class LicenseFileFilter implements FileFilter {

    private static final String LICENSE_EXTENSION = ".v2c";

    @Override
    public boolean accept(File file) {
        // With the root locale, ".V2C" matches on every device; a directory named like a license
        // file is refused.
        return file.isFile() && file.getName().toLowerCase(Locale.ROOT).endsWith(LICENSE_EXTENSION);
    }
}
