package com.aldemex.ibp.provider;

import androidx.core.content.FileProvider;

/**
 * 用于以 content 类型的 uri 分享文件，需要在 AndroidManifest 注册
 */
public class GenericFileProvider extends FileProvider {

}
