package com.aldemex.framework.update;

import androidx.core.content.FileProvider;

/**
 * 更新APK文件提供者
 *
 */

public class UpdateFileProvider extends FileProvider {
}
