/*
 * Creates and writes text files directly under the external storage root; writeFile calls
 * createFile and then writes the content.
 */
package com.evvemex.facecam.setting.feedback;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    //路径
    private String mRootDir = Environment.getExternalStorageDirectory()
            + File.separator;

    /**
     * 创建文件
     */
    public File createFile(String fileName) throws java.io.IOException {
        // createNewFile leaves an existing file as it is; the stream opened in writeFile then
        // truncates it.
        File file = new File(mRootDir + fileName);
        file.createNewFile();
        return file;
    }


    /**
     * 将内容写入文件
     */
    public File writeFile(String filename, String content) {
        // Returns null if creation throws; once the file exists, it is returned even if the write
        // failed. Content is encoded with the platform default charset.
        File file = null;
        FileOutputStream fos = null;
        try {
            file = createFile(filename);
            fos = new FileOutputStream(mRootDir + filename);
            fos.write(content.getBytes());
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return file;
    }

}
