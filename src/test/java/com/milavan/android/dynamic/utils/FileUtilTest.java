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
        assertTrue(FileUtil.copyFile(src, dst));
        assertEquals("line1line2", FileUtil.getStringFromFile(dst));
        assertFalse(FileUtil.copyFile(tmp.getRoot() + "/missing", dst));
        assertFalse(FileUtil.copyFile(tmp.getRoot().getPath(), dst));

        String renamed = tmp.getRoot() + "/c.txt";
        assertTrue(FileUtil.rename(dst, renamed));
        assertFalse(FileUtil.isFileOrDirectoryExist(dst));
        assertFalse(FileUtil.rename(dst, renamed));
        assertFalse(FileUtil.rename("", renamed));

        FileUtil.deleteFileOrDirectory(tmp.getRoot() + "/sub");
        assertFalse(new File(tmp.getRoot(), "sub").exists());
        assertNull(FileUtil.getStringFromFile(tmp.getRoot() + "/sub/dir/b.txt"));
        assertEquals("txt", FileUtil.getExtension("c.txt"));
        assertEquals("c.txt", FileUtil.getFileName(renamed));
    }
}
