package cn.telmelia.sdk.utils;

import cn.telmelia.sdk.logs.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static boolean isFileReadable(File file) {
        return file != null && file.isFile() && file.canRead();
    }

    /**
     * Writes the stream to the file and closes it. A write that fails or gives other than size
     * bytes leaves no file behind, so a partial download is never taken for a cached one.
     */
    public static boolean writeFileToDisk(InputStream inputStream, long size, File file) {
        long written = 0;
        try (InputStream in = inputStream; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                written += read;
            }
        } catch (IOException e) {
            Logger.e("error writing file " + file + ": " + e.getMessage());
            written = -1;
        }
        if (written != size) {
            Logger.e("wrote " + written + " of " + size + " bytes to " + file);
            file.delete();
            return false;
        }
        return true;
    }
}
