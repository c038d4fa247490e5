package com.branelor.modules.scphotoprintingservice.util;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * content:// URIs of the app's files, through the FileProvider declared in the manifest.
 */
public class FileProviderUtils {

    public static Uri getUriForFile(File file, Context context) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
