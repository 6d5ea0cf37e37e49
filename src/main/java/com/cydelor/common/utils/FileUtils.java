/*
 * Path-string helpers over java.io.File: existence checks, folder creation, recursive deletion,
 * file recreation and taking a name from a path or URL. Empty or null paths short-circuit, so
 * checks answer false and deletes answer true as if nothing were there. getPath turns a Uri into a
 * filesystem path: file uris directly, media and download document uris by querying their
 * provider, and other content uris through getDataColumn, the shared query of the _data column.
 */
package com.cydelor.common.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

public class FileUtils {
    /** The end of an unpacking: path is the archive. */
    public interface UnzipListener {
        void onSuccess(String path);

        void onFail(String path, String error);
    }

    public static boolean isFileExist(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.isFile();
    }

    public static boolean isFolderExist(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.isDirectory();
    }

    public static boolean makeFolders(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        File folder = new File(path);
        // An existing folder counts as success; mkdirs alone would return false when the folder is
        // already there.
        return folder.isDirectory() || folder.mkdirs();
    }

    /** Deletes the file, or the folder with all it holds. */
    public static boolean deleteDir(String path) {
        if (StringUtils.isEmpty(path)) {
            return true;
        }
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        if (!file.exists()) {
            return true;
        }
        // Children go first, depth-first, because File.delete fails on a non-empty directory.
        // Their results are ignored, so a child that cannot be removed shows up only as this
        // folder's delete returning false.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean deleteFile(String path) {
        if (StringUtils.isEmpty(path)) {
            return true;
        }
        File file = new File(path);
        // True when nothing is there. A directory at the path is left in place and gives false.
        return !file.exists() || (file.isFile() && file.delete());
    }

    /** A new empty file at path (its folders made, an old file replaced). */
    public static File createNewFile(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        if (file.exists()) {
            file.delete();
        }
        // The results of mkdirs and delete are ignored; if the folder could not be made,
        // createNewFile throws IOException instead.
        file.createNewFile();
        return file;
    }

    /** The last segment of a path or URL, without its query. */
    public static String getFileName(String path) {
        if (StringUtils.isEmpty(path)) {
            return path;
        }
        String name = path;
        // The query is cut off first, so a '/' inside it is not taken for the last separator:
        // "a/b.png?x=c/d" gives "b.png".
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        int slash = name.lastIndexOf('/');
        return slash >= 0 ? name.substring(slash + 1) : name;
    }

    /** The file path of a file, media or document uri; null when it has none. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.providers.media.documents".equals(authority)) {
                String[] split = docId.split(":");
                // A media docId such as "video:42" is split on ':'. The first part picks the
                // MediaStore table, with anything other than video or audio falling to images, and
                // the second part is the _ID looked up.
                Uri mediaUri = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                return getDataColumn(context, mediaUri,
                        MediaStore.Images.Media._ID + "=?", new String[]{split.length > 1 ? split[1] : docId});
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                try {
                    // A download document id is parsed as a number; any id that parseLong rejects
                    // gives null.
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }
        // Document uris of other authorities are content uris too, so they also end up in this
        // direct query.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    /**
     * Reads the _data column of the first matching row. It gives null when there is no cursor, no
     * row or any query failure, and the cursor is always closed.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
