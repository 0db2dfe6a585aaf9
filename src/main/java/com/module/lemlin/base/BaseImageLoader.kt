/*
 * Adds ImageView extensions that load an image through Glide with a chosen scaling or shape. Each
 * one resolves its drawables the same way. An explicit resource id wins. Without one, the
 * ImageLoaderConfig default is used only while showDefault is true, and otherwise nothing is set.
 * Placeholder and error are resolved separately, so one can be explicit while the other falls
 * back.
 */
package com.module.lemlin.base

import android.graphics.Color
import android.widget.ImageView

import androidx.annotation.ColorInt

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import jp.wasabeef.glide.transformations.CropCircleWithBorderTransformation
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * Center-crops the image so it fills the view, trimming whichever sides overflow.
 */
fun ImageView.loadCropImage(src: Any, placeholder: Int? = null, error: Int? = null) {
    Glide.with(this).asDrawable().centerCrop().load(src).apply {
        if (placeholder != null) {
            placeholder(placeholder);
        } else {
            // For example, with placeholder null and showDefault false, no placeholder is set.
            if (ImageLoaderConfig.showDefault) {
                placeholder(ImageLoaderConfig.placeholder)
            }
        }
        if (error != null) {
            error(error);
        } else {
            if (ImageLoaderConfig.showDefault) {
                error(ImageLoaderConfig.error)
            }
        }
    }.into(this)
}

/**
 * Scales the whole image to fit inside the view, keeping its aspect ratio, so nothing is cropped.
 */
fun ImageView.loadCenterImage(src: Any, placeholder: Int? = null, error: Int? = null) {
    Glide.with(this).asDrawable().fitCenter().load(src).apply {
        if (placeholder != null) {
            placeholder(placeholder);
        } else {
            if (ImageLoaderConfig.showDefault) {
                placeholder(ImageLoaderConfig.placeholder)
            }
        }
        if (error != null) {
            error(error);
        } else {
            if (ImageLoaderConfig.showDefault) {
                error(ImageLoaderConfig.error)
            }
        }
    }.into(this)
}

/**
 * Decodes the source as an animated GIF, center-cropped to fill the view.
 */
fun ImageView.loadGif(src: Any, placeholder: Int? = null, error: Int? = null) {
    Glide.with(this).asGif().centerCrop().load(src).apply {
        if (placeholder != null) {
            placeholder(placeholder);
        } else {
            if (ImageLoaderConfig.showDefault) {
                placeholder(ImageLoaderConfig.placeholder)
            }
        }
        if (error != null) {
            error(error);
        } else {
            if (ImageLoaderConfig.showDefault) {
                error(ImageLoaderConfig.error)
            }
        }
    }.into(this)
}

/**
 * Crops the image to a circle with a border of borderSize pixels in borderColor. With the defaults
 * of 0 and transparent, the result is a plain circle.
 */
fun ImageView.loadCircleImage(
    src: Any,
    borderSize: Int = 0,
    @ColorInt borderColor: Int = Color.TRANSPARENT,
    placeholder: Int? = null,
    error: Int? = null
) {
    Glide.with(this).asDrawable().load(src).apply {
        if (placeholder != null) {
            placeholder(placeholder);
        } else {
            if (ImageLoaderConfig.showDefault) {
                placeholder(ImageLoaderConfig.placeholder)
            }
        }
        if (error != null) {
            error(error);
        } else {
            if (ImageLoaderConfig.showDefault) {
                error(ImageLoaderConfig.error)
            }
        }
    }.transform(
        CropCircleWithBorderTransformation(borderSize, borderColor)
    ).into(this)
}

/**
 * Center-crops the image first and then rounds the corners picked by cornerType. The radius is in
 * pixels, so the default of 5 is not scaled for screen density.
 */
fun ImageView.loadRoundImage(
    src: Any,
    radius: Int = 5,
    cornerType: RoundedCornersTransformation.CornerType = RoundedCornersTransformation.CornerType.ALL,
    placeholder: Int? = null,
    error: Int? = null,
) {
    Glide.with(this).asDrawable().apply {
        if (placeholder != null) {
            placeholder(placeholder);
        } else {
            if (ImageLoaderConfig.showDefault) {
                placeholder(ImageLoaderConfig.placeholder)
            }
        }
        if (error != null) {
            error(error);
        } else {
            if (ImageLoaderConfig.showDefault) {
                error(ImageLoaderConfig.error)
            }
        }
    }.transform(
        MultiTransformation(CenterCrop(), RoundedCornersTransformation(
            radius, 0, cornerType
        ))
    )
        .load(src)
        .into(this)
}
