/*
 * Empty subclass of the androidx FileProvider; all file-sharing behaviour is inherited unchanged.
 */
package com.aldemex.general.plugin.photo.utils;

import androidx.core.content.FileProvider;

public class PhotoFileProvider extends FileProvider {
}
