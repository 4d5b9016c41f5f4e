/*
 * Exercises FileUtil's helpers inside JUnit temporary folders: saving and reading text, copying
 * into new folders, renaming, deleting, naming and size, plus what each reports on failure. Saving
 * never overwrites; a second save to the same path writes a new file beside it under a numbered
 * name.
 */
package com.milavan.android.dynamic.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void copySaveRenameAndDelete() throws Exception {
        String src = tmp.getRoot() + "/a.txt";
        assertTrue(FileUtil.saveStringToFile(src, "line1\nline2"));
        // readLine drops the line breaks
        assertEquals("line1line2", FileUtil.getStringFromFile(src));

        String dst = tmp.getRoot() + "/sub/dir/b.txt";
        // The missing sub/dir folders are created by the copy.
        assertTrue(FileUtil.copyFile(src, dst));
        assertEquals("line1line2", FileUtil.getStringFromFile(dst));
        // A missing source and a directory used as the source both give false.
        assertFalse(FileUtil.copyFile(tmp.getRoot() + "/missing", dst));
        assertFalse(FileUtil.copyFile(tmp.getRoot().getPath(), dst));

        String renamed = tmp.getRoot() + "/c.txt";
        assertTrue(FileUtil.rename(dst, renamed));
        assertFalse(FileUtil.isFileOrDirectoryExist(dst));
        // Renaming a path that no longer exists, or an empty path, gives false.
        assertFalse(FileUtil.rename(dst, renamed));
        assertFalse(FileUtil.rename("", renamed));

        FileUtil.deleteFileOrDirectory(tmp.getRoot() + "/sub");
        assertFalse(new File(tmp.getRoot(), "sub").exists());
        // Reading a deleted file gives null rather than throwing.
        assertNull(FileUtil.getStringFromFile(tmp.getRoot() + "/sub/dir/b.txt"));
        assertEquals("txt", FileUtil.getExtension("c.txt"));
        assertEquals("c.txt", FileUtil.getFileName(renamed));
    }

    @Test
    public void savingToAnExistingPathKeepsThatFileAndWritesBesideIt() {
        String path = tmp.getRoot() + "/a.txt";
        assertTrue(FileUtil.saveStringToFile(path, "first"));
        assertTrue(FileUtil.saveStringToFile(path, "second"));
        assertTrue(FileUtil.saveByteArrayToFile(path, "third".getBytes()));
        assertEquals("first", FileUtil.getStringFromFile(path));
        // Each further save appends the next number directly to the path, with no dot before it:
        // a.txt1, then a.txt2.
        assertEquals("second", FileUtil.getStringFromFile(path + "1"));
        assertEquals("third", FileUtil.getStringFromFile(path + "2"));
    }

    @Test
    public void failedCopiesAndRenamesReportFalseAndEmptyFoldersCopy() throws Exception {
        String src = tmp.getRoot() + "/a.txt";
        assertTrue(FileUtil.saveStringToFile(src, "data"));
        // a folder that is not empty stays, so nothing can be written under its name
        File folder = tmp.newFolder("folder");
        assertTrue(new File(folder, "x").createNewFile());
        // The path form and the stream form of copyFile both fail on that folder.
        assertFalse(FileUtil.copyFile(src, folder.getPath()));
        assertFalse(FileUtil.copyFile(new FileInputStream(src), folder.getPath()));
        // Renaming into a folder that does not exist fails, and the source file is kept.
        assertFalse(FileUtil.rename(src, tmp.getRoot() + "/missing/b.txt"));
        assertTrue(new File(src).exists());

        File dir = tmp.newFolder("src");
        assertTrue(new File(dir, "empty").mkdir());
        // An empty subdirectory is copied as a directory rather than dropped.
        assertTrue(FileUtil.copyDirectory(dir.getPath(), tmp.getRoot() + "/dst"));
        assertTrue(new File(tmp.getRoot(), "dst/empty").isDirectory());
    }

    @Test
    public void getFileSizeClosesTheFile() throws Exception {
        File file = tmp.newFile("a.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[5]);
        }
        // /proc/self/fd lists this process's open descriptors on Linux. If each getFileSize left
        // its file open, the 50 calls would add about 50 entries, above the margin of 25.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 50; i++) {
            assertEquals(5, FileUtil.getFileSize(file));
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 25);
    }
}
