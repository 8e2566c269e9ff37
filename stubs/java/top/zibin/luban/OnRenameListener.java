/*
 * Small working replacement for Luban's OnRenameListener (top.zibin.luban.OnRenameListener), which
 * no registry serves: names each compressed file.
 */
package top.zibin.luban;

public interface OnRenameListener {

    /** Gets the source file's path; returns the compressed file's name. */
    String rename(String filePath);
}
