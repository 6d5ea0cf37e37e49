/*
 * Packs files into a flat zip and extracts archives into a directory, creating folders as needed.
 * unzip and unzipEx run the same loop and differ only in how the archive is opened: by name in the
 * app's private files directory, or by any path. Every entry path goes through entryPath, which
 * rejects names resolving outside the target directory, and progress goes to UnzipListener.
 */
package com.melmemex.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
	private static final String TAG = "ZipUtil";
	/**
     * 缓冲区大小
     */
    private static final int BUFFER_SIZE = 1024;

    /**
     * Joins by plain concatenation, so targetDir needs a trailing separator: /data/x/ with a/b.txt
     * gives /data/x/a/b.txt, but /data/x with a.txt gives /data/xa.txt, which lies outside and
     * throws, as do names climbing out with ...
     */
    private static String entryPath(String targetDir, String entryName) throws IOException {
        String basePath = new File(targetDir).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        String path = targetDir + entryName;
        String canonical = new File(path).getCanonicalPath();
        if (!canonical.equals(basePath) && !canonical.startsWith(prefix)) {
            throw new IOException("Zip entry outside target directory: " + entryName);
        }
        return path;
    }

    /**
     * 压缩
     *
     * @param files 需要压缩的文件列表
     * @param zipPath 压缩文件路径
     */
    public static void zip(String[] files, String zipPath) throws IOException {
        //声明压缩流对象
        ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipPath)));
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            for (int i = 0; i < files.length; i++) {
                FileInputStream fileInputStream = new FileInputStream(files[i]);
                BufferedInputStream bis = new BufferedInputStream(fileInputStream, BUFFER_SIZE);
                try {
                    // Only the text after the last slash names the entry, so folders are flattened
                    // and base names must be unique; ZipOutputStream throws on a duplicate entry
                    // name.
                    ZipEntry zipEntry = new ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 1));
                    zipOutputStream.putNextEntry(zipEntry);
                    int len = 0;
                    while ((len = bis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                        zipOutputStream.write(buffer, 0, len);
                    }
                } finally {
                    // Each input is closed before the next opens; an exception ends the loop and
                    // the outer finally still closes the archive.
                    bis.close();
                }
            }
        } finally {
            zipOutputStream.close();
        }
    }
    
    /**
     * Receives a percentage computed per entry, not for the whole archive.
     */
    public static interface UnzipListener {
    	public void onProgress(int progress);
    }

    /**
     * 解压
     */
	public static boolean unzip(Context ctx, String zipFilePath, final String targetDir, UnzipListener listener) throws IOException {
        // True only when every entry was written; any exception, including one from entryPath, is
        // logged and gives false.
        boolean isSuccessful = false;
        String strPath, strtemp;
        try {
			File f1 = new File(targetDir);
			if (!f1.isDirectory()) {
				 f1.mkdirs();
			}
            // openFileInput resolves the name inside the app's private files directory, so
            // zipFilePath is a bare file name here.
            FileInputStream fi = ctx.openFileInput(zipFilePath);  
            // Taken before any read, so it approximates the archive's compressed size.
            int total = fi.available();
            ZipInputStream zis = new ZipInputStream(fi);
            ZipEntry ze = null;
            try {
                while ((ze = zis.getNextEntry()) != null) {
                	long len = 0L;
                    if (ze.isDirectory()) {
                        strtemp = entryPath(targetDir, ze.getName());
                        File f = new File(strtemp);
                        if (!f.isDirectory()) {
                            f.mkdirs();
                        }
                        continue;
                    }
                    // Parents are created here because an archive need not list a directory entry
                    // before its files.
                    strPath = entryPath(targetDir, ze.getName());
                    File parent = new File(strPath).getParentFile();
                    if (parent != null && !parent.isDirectory()) {
                        parent.mkdirs();
                    }
                    
                    OutputStream os = new FileOutputStream(strPath, false);
                    int bufferSize = 4096;
                    byte[] buffer = new byte[bufferSize];
                    int readLen = 0;
                    while ((readLen = zis.read(buffer)) != -1) {
                    	// len counts this entry's uncompressed bytes against the archive size: 200
                    	// bytes of a 1000-byte archive reports 20.
                    	len += readLen;
                    	if(total > 0 && listener != null){
                    		listener.onProgress((int) (100 * len / total));
                    	}
                        os.write(buffer, 0, readLen);
                    }
                    zis.closeEntry();
                    os.close();
                }
            } finally {
            	zis.close();
            }
            isSuccessful = true;
        } catch (Exception e) {
        	Log.e(TAG, "Unzip exception", e);
        }
        return isSuccessful;
    }
    
    
	/**
	 * Same extraction as unzip, but zipFilePath is opened as an ordinary path.
	 */
	public static boolean unzipEx(Context ctx, String zipFilePath, final String targetDir, UnzipListener listener) throws IOException {
        boolean isSuccessful = false;
        String strPath, strtemp;
        try {
			File f1 = new File(targetDir);
			if (!f1.isDirectory()) {
				 f1.mkdirs();
			}
            FileInputStream fi = new FileInputStream(zipFilePath);  
            ZipInputStream zis = new ZipInputStream(fi);
            // Read before the first getNextEntry, so nothing is consumed yet and it still reflects
            // the whole file.
            int total = fi.available();
            ZipEntry ze = null;
            try {
                while ((ze = zis.getNextEntry()) != null) {
                	long len = 0L;
                    if (ze.isDirectory()) {
                        strtemp = entryPath(targetDir, ze.getName());
                        File f = new File(strtemp);
                        if (!f.isDirectory()) {
                            f.mkdirs();
                        }
                        continue;
                    }
                    strPath = entryPath(targetDir, ze.getName());
                    File parent = new File(strPath).getParentFile();
                    if (parent != null && !parent.isDirectory()) {
                        parent.mkdirs();
                    }
                    
                    OutputStream os = new FileOutputStream(strPath, false);
                    int bufferSize = 4096;
                    byte[] buffer = new byte[bufferSize];
                    int readLen = 0;
                    while ((readLen = zis.read(buffer)) != -1) {
                    	len += readLen;
                    	if(total > 0 && listener != null){
                    		listener.onProgress((int) (100 * len / total));
                    	}
                        os.write(buffer, 0, readLen);
                    }
                    zis.closeEntry();
                    os.close();
                }
            } finally {
            	zis.close();
            }
            isSuccessful = true;
        } catch (Exception e) {
        	Log.e(TAG, "Unzip exception", e);
        }
        return isSuccessful;
    }
    
}
