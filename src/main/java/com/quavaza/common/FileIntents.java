/*
 * Opens a single file or shares several files by starting activities through implicit intents,
 * with a MIME type guessed from the path. openFile exposes the file through a FileProvider content
 * URI and grants read access to the receiving app, while shareFiles sends the given URIs
 * unchanged. Both catch any failure and show a toast instead of throwing.
 */
package com.quavaza.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.quavaza.R;

import java.io.File;
import java.util.ArrayList;

public class FileIntents
{
    private static String mimeTypeOf (File file) {

        String fileType = "*/*";

        if (file.toString().contains(".doc") || file.toString().contains(".docx"))
        {
            fileType = "application/msword";
        }
        else if (file.toString().contains(".pdf"))
        {
            fileType = "application/pdf";
        }
        else if (file.toString().contains(".ppt") || file.toString().contains(".pptx"))
        {
            fileType = "application/vnd.ms-powerpoint";
        }
        else if (file.toString().contains(".xls") || file.toString().contains(".xlsx"))
        {
            fileType = "application/vnd.ms-excel";
        }
        else if (file.toString().contains(".zip") || file.toString().contains(".rar"))
        {
            fileType = "application/zip";
        }
        else if (file.toString().contains(".rtf"))
        {
            fileType = "application/rtf";
        }
        else if (file.toString().contains(".wav") || file.toString().contains(".mp3") || file.toString().contains(".aac") || file.toString().contains(".opus") || file.toString().contains(".m4a") || file.toString().contains (".amr"))
        {
            fileType = "audio/x-wav";
        }
        else if (file.toString().contains(".gif"))
        {
            fileType = "image/gif";
        }
        else if (file.toString().contains(".jpg") || file.toString().contains(".jpeg") || file.toString().contains(".png"))
        {
            fileType = "image/jpeg";
        }
        else if (file.toString().contains(".txt"))
        {
            fileType = "text/plain";
        }
        else if (file.toString().contains(".3gp") || file.toString().contains(".mpg") || file.toString().contains(".mpeg") || file.toString().contains(".mpe") || file.toString().contains(".mp4") || file.toString().contains(".avi"))
        {
            fileType = "video/*";
        }

        return fileType;
    }

    public static void openFile (Context context, File file) {

        try {
            // The authority string must match the FileProvider declared in the manifest. A file
            // outside the provider's configured paths makes getUriForFile throw, and that
            // exception lands in the catch below.
            Uri uri = FileProvider.getUriForFile(context, "com.quavaza.provider", file);
            Intent intent = new Intent (Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimeTypeOf(file));
            // Without this flag the viewer app could not read the content URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);

        } catch (Exception e) {
            // Shown for any exception, including a missing viewer (ActivityNotFoundException) or a
            // URI failure.
            Toast.makeText(context, context.getResources().getString(R.string.no_apps_to_handle), Toast.LENGTH_LONG).show();
        }
    }

    public static void shareFiles (Context context, ArrayList<Uri> files) {

        try {
            Intent intent = new Intent();
            intent.setAction (Intent.ACTION_SEND_MULTIPLE);

            // The type for the whole batch comes from the first URI only, which is wrapped in a
            // File just so mimeTypeOf can read its string. An empty list throws here and ends in
            // the error toast.
            Uri uri = files.get(0);
            File file = new File (uri.toString());
            intent.setType (mimeTypeOf (file));

            intent.putParcelableArrayListExtra (Intent.EXTRA_STREAM, files);
            context.startActivity (intent);

        } catch (Exception e) {
            Toast.makeText (context, context.getResources().getString(R.string.error_while_sharing), Toast.LENGTH_SHORT).show();
        }
    }
}
