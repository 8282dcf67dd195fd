// Replacement for the Play APK expansion zip library, which Maven Central does not serve: it opens
// the app's expansion files from its expansion folder.
package com.android.vending.expansion.zipfile;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class APKExpansionSupport {
    /** The main expansion file, and the patch file when patchVersion > 0, of those that exist. */
    public static ZipResourceFile getAPKExpansionZipFile(Context context, int mainVersion, int patchVersion)
            throws IOException {
        File obbDir = context.getObbDir();
        String packageName = context.getPackageName();
        List<File> files = new ArrayList<>();
        files.add(new File(obbDir, "main." + mainVersion + "." + packageName + ".obb"));
        if (patchVersion > 0)
            files.add(new File(obbDir, "patch." + patchVersion + "." + packageName + ".obb"));
        ZipResourceFile zipResourceFile = new ZipResourceFile();
        for (File file : files) {
            if (file.isFile())
                zipResourceFile.addPatchFile(file);
        }
        return zipResourceFile;
    }
}
