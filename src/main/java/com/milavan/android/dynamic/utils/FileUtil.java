/*
 * Static helpers for local file work: building unique or joined paths, splitting names, creating,
 * deleting, copying and renaming files, reading or writing whole files as bytes or text, and
 * reading or copying Android assets. The copy and read methods share one chunk loop over a
 * BUFFER_SIZE byte buffer. copyDirectory calls copyFile(String, String) for each file and calls
 * itself for each subdirectory. copyAssetsFile hands an opened asset stream to
 * copyFile(InputStream, String). Most methods report failure through a false or null return and
 * print the stack trace rather than throwing; getFileSize instead passes its errors to the caller.
 */
package com.milavan.android.dynamic.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.text.format.DateFormat;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 文件操作工具类
 *
 */
public class FileUtil {
    private static final String TAG = "FileUtil";
    /**
     * Chunk size in bytes for every copy and read loop in this class; each read call moves at most
     * this many bytes.
     */
    private static int BUFFER_SIZE = 4096;

    /**
     * 获取唯一的文件名
     *
     * @param dirPath   路径
     * @param namePreFix 文件名前缀
     * @param extension 文件扩展名
     * @return 文件名
     */
    public static String makeFileName(String dirPath, String namePreFix, String extension) {
        if (dirPath == null) {
            return null;
        }

        // Guarantees a separator between directory and name, e.g. "/sdcard/pic" becomes
        // "/sdcard/pic/".
        if (!dirPath.endsWith(File.separator)) {
            dirPath += File.separator;
        }

        // The timestamp pattern stops at seconds, so two calls within the same second produce the
        // same base name and fall into the suffix loop below.
        String format = "yyyyMMddkkmmss";
        CharSequence sourceTime = DateFormat.format(format, System.currentTimeMillis());
        String time = sourceTime.toString();

        // extension is appended as given, so it must carry its own dot: prefix "IMG_" with ".jpg"
        // gives "/sdcard/pic/IMG_<time>.jpg".
        String fileName = dirPath + namePreFix + time + extension;

        File file = new File(fileName);
        int i = 0;
        // Tries suffixes _1, _2 and so on until no file has that name; existence is only checked
        // at this moment, and nothing is created.
        while (file.exists()) {
            i++;
            fileName = dirPath + namePreFix + time + "_" + i + extension;
            file = new File(fileName);
        }
        return fileName;
    }

    /**
     * 根据根目录及文件名称组装成完整的url
     *
     * @param rootdirUrl 跟目录
     * @param fileName   文件名
     * @return 路径
     */
    public static String formatFilePath(String rootdirUrl, String fileName) {
        if (null == rootdirUrl || null == fileName) {
            return null;
        }

        // An empty root is left empty so the result stays relative, e.g. ("", "/a.txt") gives
        // "a.txt".
        if (!rootdirUrl.isEmpty() && !rootdirUrl.endsWith(File.separator)) {
            rootdirUrl += File.separator;
        }

        // Only one leading separator is dropped: ("/root", "/a.txt") gives "/root/a.txt", while
        // "//a.txt" keeps one separator because indexOf finds index 0 and substring(1) follows it.
        if (!fileName.isEmpty() && fileName.startsWith(File.separator)) {
            int startIndex = fileName.indexOf(File.separator);
            fileName = fileName.substring(startIndex + 1);
        }

        return rootdirUrl + fileName;
    }

    /**
     * 获取文件名（包含扩展名）
     *
     * @param fullPath 路径
     * @return 文件名
     */
    public static String getFileName(String fullPath) {
        // Returns everything after the last separator: "a/b.txt" gives "b.txt". A path with no
        // separator, or whose only separator is at index 0 such as "/b.txt", gives an empty
        // string, and null throws NullPointerException.
        int pos = fullPath.lastIndexOf(File.separator);
        if (pos > 0) {
            return fullPath.substring(pos + 1);
        }
        return "";
    }

    /**
     * 获取文件名后缀
     *
     * @param filename 文件名
     * @return 文件名后缀
     */
    public static String getExtension(String filename) {
        if ((filename == null) || (filename.isEmpty())) {
            return null;
        }
        // The last dot decides: "a.tar.gz" gives "gz" and ".bashrc" gives "bashrc", while a name
        // ending in a dot such as "name." or a name with no dot gives null.
        int extensionPos = filename.lastIndexOf('.');
        if (extensionPos >= 0 && extensionPos < filename.length() - 1) {
            return filename.substring(extensionPos + 1);
        }
        return null;
    }

    /**
     * 获取文件的路径，例如:/home/user/data.txt
     * 返回/home/user
     *
     * @param fullPath 路径
     * @return 文件路径
     */
    public static String getDirName(String fullPath) {
        // Returns the text before the last separator; "/data.txt" (separator at index 0) and names
        // with no separator give null, and null input throws NullPointerException.
        int pos = fullPath.lastIndexOf(File.separator);
        if (pos > 0) {
            return fullPath.substring(0, pos);
        }
        return null;
    }

    /**
     * 检测文件或目录是否存在
     *
     * @param fileOrDirectoryPath
     * @return
     */
    public static boolean isFileOrDirectoryExist(String fileOrDirectoryPath) {
        if (null == fileOrDirectoryPath) {
            return false;
        }
        File file = new File(fileOrDirectoryPath);
        return file.exists();
    }

    /**
     * 删除文件或删除文件夹（及其子目录和子文件）
     *
     * @param fileOrDirectory
     */
    public static void deleteFileOrDirectory(String fileOrDirectory) {
        if (null == fileOrDirectory) {
            return;
        }

        File file = new File(fileOrDirectory);
        // Works depth-first, removing the children before the directory itself, because
        // File.delete only removes an empty directory; failures of individual deletes are not
        // reported.
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] childFiles = file.listFiles();
                for (int i = 0; i < childFiles.length; i++) {
                    deleteFileOrDirectory(childFiles[i].getAbsolutePath());
                }
            }
            file.delete();
        }
    }

    /**
     * 创建目录（同时创建其父目录）
     *
     * @param path
     */
    public static boolean mkdirs(String path) {
        File f = new File(path);
        // An existing directory counts as success without calling mkdirs, which would return false
        // for it.
        if (f.exists() && f.isDirectory()) {
            return f.exists() && f.isDirectory();
        }
        // Gives false when the path exists as a regular file or the directories could not be
        // created.
        return f.mkdirs();
    }

    /**
     * 创建空文件
     *
     * @param filePath
     * @return
     */
    public static boolean createEmptyFile(String filePath) {
        if (null == filePath) {
            return false;
        }
        File file = new File(filePath);

        // Returns true only when the path did not exist beforehand and createNewFile did not
        // throw; an existing file or directory yields false.
        if (!file.exists()) {
            if (file.isDirectory()) {
                return false;
            }
            // Missing parent directories are created first, otherwise createNewFile would throw
            // IOException.
            file.getParentFile().mkdirs();
            try {
                File tempFile =
                        new File(file.getParent(), file.getName());
                tempFile.createNewFile();
                return true;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }


    /**
     * 复制文件
     *
     * @param srcInputStr 源数据流
     * @param dstFilePath 目的文件路径
     * @return true:复制成功
     * false:复制失败
     */
    public static boolean copyFile(InputStream srcInputStr, String dstFilePath) {
        if (null == srcInputStr || null == dstFilePath) {
            return false;
        }

        //创建目标文件，如果存在则删除
        File dstFile;
        try {
            dstFile = new File(dstFilePath);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        // Parent directories are created and any existing destination is deleted before writing,
        // so the file ends up holding only the stream's bytes.
        if (!dstFile.getParentFile().exists()) {
            dstFile.getParentFile().mkdirs();
        }
        if (dstFile.exists()) {
            dstFile.delete();
        }


        try {
            //读取数据并写入文件
            int byteread = 0;
            FileOutputStream fs = new FileOutputStream(dstFilePath);
            byte[] buffer = new byte[BUFFER_SIZE];
            // Copies in BUFFER_SIZE chunks until read returns -1 at the end of the stream.
            while ((byteread = srcInputStr.read(buffer)) != -1) {
                fs.write(buffer, 0, byteread);
            }
            // The caller's stream is closed here on success, so it must not be reused after this
            // call.
            srcInputStr.close();
            fs.flush();
            fs.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 复制文件
     *
     * @param contentResolver
     * @param srcUri          源文件
     * @param dstFilePath     目的文件路径
     * @return true:复制成功
     * false:复制失败
     */
    public static boolean copyFile(ContentResolver contentResolver, Uri srcUri, String dstFilePath) {
        if(null == contentResolver || null == srcUri || null == dstFilePath) {
            return false;
        }

        //创建目标文件，如果存在则删除
        File dstFile;
        try {
            dstFile = new File(dstFilePath);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        if (!dstFile.getParentFile().exists()) {
            dstFile.getParentFile().mkdirs();
        }
        if (dstFile.exists()) {
            dstFile.delete();
        }


        try {
            //读取数据并写入文件
            int byteread = 0;
            InputStream inStream = contentResolver.openInputStream(srcUri);
            FileOutputStream fs = new FileOutputStream(dstFilePath);
            byte[] buffer = new byte[BUFFER_SIZE];
            while ((byteread = inStream.read(buffer)) != -1) {
                fs.write(buffer, 0, byteread);
            }
            inStream.close();
            fs.flush();
            fs.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 复制文件
     *
     * @param srcFilePath 源文件路径
     * @param dstFilePath 目的文件路径
     * @return true:复制成功
     * false:复制失败
     */
    public static boolean copyFile(String srcFilePath, String dstFilePath) {
        File srcFile = null;
        File dstFile = null;
        //创建源文件
        try {
            srcFile = new File(srcFilePath);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        //创建目标文件
        try {
            dstFile = new File(dstFilePath);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        //校验原文件是可读的普通文件
        if (!srcFile.exists()) {
            return false;
        }
        if (!srcFile.isFile()) {
            return false;
        }
        if (!srcFile.canRead()) {
            return false;
        }

        // The source checks above run before the destination is touched, so a missing, non-regular
        // or unreadable source returns false and leaves any existing destination in place.
        if (!dstFile.getParentFile().exists()) {
            dstFile.getParentFile().mkdirs();
        }
        //校验目的文件
        if (dstFile.exists()) {
            dstFile.delete();
        }

        try {
            //读取数据并写入文件
            int byteread = 0;
            InputStream inStream = new FileInputStream(srcFile);
            FileOutputStream fs = new FileOutputStream(dstFile);
            byte[] buffer = new byte[BUFFER_SIZE];
            // The loop ends on a read of 0 or -1; a FileInputStream only returns 0 for a
            // zero-length buffer, so this amounts to end of file.
            while ((byteread = inStream.read(buffer)) > 0) {
                fs.write(buffer, 0, byteread);
            }
            inStream.close();
            fs.flush();
            fs.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 复制目录
     *
     * @param srcDir 源目录
     * @param dstDir 目的目录
     * @return true:复制成功
     * false:复制失败
     */
    public static boolean copyDirectory(String srcDir, String dstDir) {
        //源目录
        File scrFileFolder = new File(srcDir);
        // A missing source, or a source that is not a directory, returns false before anything at
        // the destination changes.
        if (!scrFileFolder.exists()) {
            return false;
        }
        if (!scrFileFolder.isDirectory()) {
            return false;
        }
        // A trailing separator lets child paths be built as dstDir + name, e.g. "/b" and "x.txt"
        // give "/b/x.txt".
        if (!dstDir.endsWith(File.separator)) {
            dstDir += File.separator;
        }

        //创建/删除目的目录
        File dstFileFolder = new File(dstDir);
        if (dstFileFolder.exists()) {
            new File(dstDir).delete();
        } else {
            boolean ret = dstFileFolder.mkdirs();
            if (!ret) {
                return false;
            }
        }

        //文件拷贝
        boolean bRet = true;
        File[] files = scrFileFolder.listFiles();
        // Each file goes through copyFile and each subdirectory recurses. The first failure stops
        // the loop and returns false, leaving entries already copied in place. Entries that are
        // neither files nor directories are skipped.
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                bRet = copyFile(files[i].getAbsolutePath(), dstDir + files[i].getName());
                if (!bRet) {
                    break;
                }
            } else if (files[i].isDirectory()) {
                bRet = copyDirectory(files[i].getAbsolutePath(), dstDir + files[i].getName());
                if (!bRet) {
                    break;
                }
            }
        }
        if (!bRet) {
            return false;
        }

        return true;
    }

    /**
     * 更换文件名称
     *
     * @param oldPath 旧路径
     * @param newPath 新路径
     * @return
     */
    public static boolean rename(String oldPath, String newPath) {
        // Null or empty paths, a missing source and a refused renameTo all return false.
        if (null == oldPath || null == newPath || oldPath.isEmpty() || newPath.isEmpty()) {
            return false;
        }

        File file = new File(oldPath);
        if (file.exists()) {
            File newFile = new File(newPath);
            if (!file.renameTo(newFile)) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * 将文件转换为字节数组
     *
     * @param filePath
     * @return
     */
    public static byte[] getByteArrayFromFile(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Missing, non-regular or unreadable files return null without opening a stream.
        if (null == file || !file.exists()
                || !file.isFile() || !file.canRead()) {
            return null;
        }

        byte[] ret = null;
        try {
            //读取数据并写入文件
            int byteread = 0;
            InputStream inStream = new FileInputStream(file);
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            while ((byteread = inStream.read(buffer)) > 0) {
                bs.write(buffer, 0, byteread);
            }
            // ret is only set once the whole file has been read, so a read error before this point
            // leaves the result null.
            ret = bs.toByteArray();
            inStream.close();
            bs.flush();
            bs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 将字节数组存储到文件
     *
     * @param filePath
     * @param byteArray
     */
    public static boolean saveByteArrayToFile(final String filePath, final byte[] byteArray) {
        if (null == filePath) {
            return false;
        }

        File file = new File(filePath);
        int index = 0;
        // Never overwrites: when the path exists, a counter is appended to the whole path, e.g.
        // "a.bin" becomes "a.bin1" and then "a.bin2", so callers must not rely on the exact name
        // written.
        while (file.exists()) {
            index++;
            String newFilePath = filePath + index;
            file = new File(newFilePath);
        }
        // Creates the parent directories of the chosen path so that FileOutputStream can open it.
        file.getParentFile().mkdirs();

        boolean ret = false;
        try {

            FileOutputStream fos = new FileOutputStream(file);
            fos.write(byteArray);
            fos.close();
            ret = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 将文件转换为字符串
     *
     * @param filePath
     * @return
     */
    public static String getStringFromFile(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (null == file || !file.exists()
                || !file.isFile() || !file.canRead()) {
            return null;
        }

        StringBuffer contents = new StringBuffer();

        try {
            // FileReader decodes with the platform default charset.
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String text = null;
            // readLine strips line endings and none are added back, so "a\nb" is returned as "ab".
            while ((text = reader.readLine()) != null) {
                contents.append(text);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // After an IOException the text read so far is still returned rather than null.
        return contents.toString();
    }

    /**
     * 将字符串存储到文件
     *
     * @param filePath
     * @param content
     */
    public static boolean saveStringToFile(String filePath, String content) {
        if (null == filePath) {
            return false;
        }

        File file = new File(filePath);
        int index = 0;
        // Uses the same non-overwriting naming as saveByteArrayToFile: if "note.txt" exists,
        // "note.txt1" is tried next.
        while (file.exists()) {
            index++;
            String newFilePath = filePath + index;
            file = new File(newFilePath);
        }
        file.getParentFile().mkdirs();

        boolean ret = false;
        try {
            // FileWriter encodes with the platform default charset.
            FileWriter writer = new FileWriter(file);
            writer.write(content);
            writer.close();
            ret = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 读取Asset目录下的文件
     *
     * @param context Context
     * @param fileName 文件名称
     * @return Asset目录下的文件
     */
    public static String loadAssetAsString(Context context,String fileName) {
        BufferedReader in = null;
        try {
            StringBuilder buf = new StringBuilder();
            // A missing asset makes open throw IOException, and the method returns null.
            InputStream is = context.getAssets().open(fileName);
            in = new BufferedReader(new InputStreamReader(is));
            String str;
            boolean isFirst = true;
            // Lines are rejoined with '\n' only between them, so "a\r\nb\n" comes back as "a\nb":
            // the final line break is dropped and line endings become '\n'.
            while ((str = in.readLine()) != null) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    buf.append('\n');
                }
                buf.append(str);
            }
            return buf.toString();
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        finally {
            // The finally block closes the reader on both the success and the error path; in stays
            // null if open failed.
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * 将asset目录下的文件copy到内部存储区
     *
     * @param context   Context
     * @param assetPath assets目录下的文件相对路径
     * @param filePath  存储文件整全路径
     * @return true:copy成功 false:copy失败
     */
    public static boolean copyAssetsFile(Context context, String assetPath, String filePath) {
        if (null == context || null == assetPath || null == filePath) {
            return false;
        }
        boolean result = true;
        AssetManager am = context.getAssets();
        try {
            // Ownership of the asset stream passes to copyFile, which closes it after a full copy.
            InputStream in = am.open(assetPath);
            result = FileUtil.copyFile(in, filePath);
        }
        catch (IOException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Takes the size from available() on a fresh stream and returns 0 for a missing file; any I/O
     * error propagates to the caller.
     */
    public static long getFileSize(File f) throws Exception
    {
        long size = 0;
        if (f.exists())
        {
            FileInputStream fis = null;
            fis = new FileInputStream(f);
            size = fis.available();
            fis.close();
        }
        return size;
    }
}
