/*
 * Extracts a zip archive entry by entry into a directory, creating directories as needed and
 * copying each file through one shared 8 KB buffer. Before anything is written, each entry's
 * resolved canonical path is compared with the canonical output directory, and a mismatch ends
 * extraction with an IOException.
 */
package com.aldemex.general.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压 zip
 */
public final class ZipUtils {

    private ZipUtils() {
    }

    /**
     * 把 zip 解压到 outPath 目录，保留其中的目录结构，同名文件被覆盖
     */
    public static void UnZipFolder(String zipFileString, String outPathString) throws Exception {
        File outDir = new File(outPathString);
        // The trailing separator keeps a sibling from passing the prefix test; e.g. for /data/out,
        // a target /data/out2/a does not start with /data/out/.
        String outCanonical = outDir.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFileString))) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(outDir, entry.getName());
                // 条目路径不能跳出目标目录
                if (!target.getCanonicalPath().startsWith(outCanonical)) {
                    throw new IOException("非法的压缩条目：" + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Creates parent folders for file entries that come without their own directory
                // entry.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int len;
                    // read returns -1 at the end of the current entry, not of the archive;
                    // getNextEntry then moves to the next one.
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            }
        }
    }
}
