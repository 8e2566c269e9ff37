package com.aldemex.ibp.widget.banner.other;

import android.content.Context;
import android.widget.ImageView;

/**
 * Banner 的图片加载：Banner 为每页创建 ImageView，并把 setImages 里的元素原样作为 path 传入。
 */
public abstract class BannerImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
