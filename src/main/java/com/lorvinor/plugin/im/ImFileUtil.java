/*
 * Small file helpers over the plugin's private storage root from ImBasic.getMyStorageRootDir.
 * Files live as root/cat/filename. New files get unique names from doCreateNewFile and are read
 * and written whole in memory. Two copyFileTo forms copy a file to external storage or to a given
 * path.
 */
package com.lorvinor.plugin.im;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

public class ImFileUtil {

    private static void doWriteFile(File file, byte[] data) throws Exception {
        // Creates missing parent folders first; an existing file is truncated and overwritten.
        file.getParentFile().mkdirs();
        try (FileOutputStream outs = new FileOutputStream(file)) {
            outs.write(data);
        }
    }

    private static byte[] doReadFile(File file) throws Exception {
        byte[] data;
        int size;
        int readCb;
        try (FileInputStream ins = new FileInputStream(file)) {
            // Uses available() as the size, which for a plain file is its length; if read returns
            // fewer bytes the array is cut down to what was read. A 0-byte file gives an empty
            // array.
            size = ins.available();
            data = new byte[size];
            readCb = ins.read(data);
        }
        if (readCb != size) {
            data = Arrays.copyOf(data, readCb);
        }
        return data;
    }

    /**
     * Names are "_<millis>.<i>", tried with i = 0, 1, 2, ... until createNewFile succeeds, e.g.
     * "_5000.0" taken gives "_5000.1". createNewFile both checks and reserves the name in one
     * step.
     */
    private static File doCreateNewFile(File pdir) throws Exception {
        pdir.mkdirs();
        long now = System.currentTimeMillis();
        for (int i = 0; i < 0x7FFFFFFF; i += 1) {
            File file = new File(pdir, String.format("_%d.%d", now, i));
            if (file.createNewFile()) {
                return file;
            }
        }
        throw new Exception("file name exceed!");
    }

    /**
     * Returns only the generated name, not a path; pass it back with the same cat to readCatFile
     * or getCatFileFile.
     */
    public static String createNewCatFile(Context context, String cat, byte[] data) throws Exception {
        File pdir = new File(ImBasic.getMyStorageRootDir(context), cat);
        File file = doCreateNewFile(pdir);
        doWriteFile(file, data);
        return file.getName();
    }

    public static void writeCatFile(Context context, String cat, String filename, byte[] data) throws Exception {
        File pdir = new File(ImBasic.getMyStorageRootDir(context), cat);
        File file = new File(pdir, filename);
        doWriteFile(file, data);
    }

    public static byte[] readCatFile(Context context, String cat, String filename) throws Exception {
        File pdir = new File(ImBasic.getMyStorageRootDir(context), cat);
        File file = new File(pdir, filename);
        return doReadFile(file);
    }

    /**
     * Returns the storage root itself, not any category folder under it.
     */
    public static File getCatFilesDir(Context context) {
        return ImBasic.getMyStorageRootDir(context);
    }

    public static File getCatFileFile(Context context, String cat, String filename) {
        File pdir = new File(ImBasic.getMyStorageRootDir(context), cat);
        return new File(pdir, filename);
    }

    /**
     * Copies into "<package name>/im/" on external storage under a fresh unique name; returns null
     * when the source does not exist.
     */
    public static File copyFileTo(Context context, String srcFilePath) throws Exception {
        File srcFile = new File(srcFilePath);
        if (!srcFile.exists()) {
            return null;
        }
        File parentDir = new File(Environment.getExternalStorageDirectory(), context.getPackageName() + "/im/");
        File file = doCreateNewFile(parentDir);
        byte[] data = doReadFile(srcFile);
        doWriteFile(file, data);
        return file;
    }

    /**
     * Returns silently when the source is missing; otherwise the destination is created or
     * overwritten. The context argument is not read.
     */
    public static void copyFileTo(Context context, String srcFilePath, String dstFilePath) throws Exception {
        File srcFile = new File(srcFilePath);
        if (!srcFile.exists()) {
            return;
        }
        File dstFile = new File(dstFilePath);
        byte[] data = doReadFile(srcFile);
        doWriteFile(dstFile, data);
    }

}
