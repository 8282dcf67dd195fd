// Replacement for the Play APK expansion zip library, which Maven Central does not serve: it lists
// the entries of expansion zip files and gives a descriptor over an entry's stored bytes.
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ZipResourceFile {
    public static final class ZipEntryRO {
        public final String mFileName;
        private final File zipFile;
        private final boolean stored;
        private final long offset, length;

        ZipEntryRO(File zipFile, ZipArchiveEntry entry) {
            this.zipFile = zipFile;
            mFileName = entry.getName();
            stored = entry.getMethod() == ZipArchiveEntry.STORED;
            offset = entry.getDataOffset();
            length = entry.getCompressedSize();
        }

        /** A descriptor over the entry's bytes inside the zip file; null for a compressed entry. */
        public AssetFileDescriptor getAssetFileDescriptor() throws IOException {
            if (!stored)
                return null;
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(zipFile, ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(fd, offset, length);
        }
    }

    private final List<ZipEntryRO> entries = new ArrayList<>();

    void addPatchFile(File file) throws IOException {
        try (ZipFile zip = ZipFile.builder().setFile(file).get()) {
            for (ZipArchiveEntry entry : Collections.list(zip.getEntries())) {
                if (!entry.isDirectory())
                    entries.add(new ZipEntryRO(file, entry));
            }
        }
    }

    public ZipEntryRO[] getAllEntries() {
        return entries.toArray(new ZipEntryRO[0]);
    }
}
