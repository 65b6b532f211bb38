/*
 * Builds one shared xUtils ImageOptions on the first request and returns the same instance on
 * later calls. It sizes images to 90dp square with radius 15, centres them inside, and shows
 * ic_default while loading and on failure.
 */
package com.solnelin.internbird.widget;

import android.widget.ImageView;

import com.solnelin.internbird.R;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;

/**
 *         通用图片配置文件
 */
public class ImgOptions {

	private static ImageOptions options;

	public static ImageOptions getOptions() {
		if (options == null) {
			options = new ImageOptions.Builder().setSize(DensityUtil.dip2px(90),
					DensityUtil.dip2px(90)).setRadius(15)
					.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
					// 图像缩放类型
					.setLoadingDrawableId(R.drawable.ic_default)// 加载中默认显示图片
					.setFailureDrawableId(R.drawable.ic_default).build();// 加载失败后默认显示图片
		}
		return options;
	}
}
