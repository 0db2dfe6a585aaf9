/*
 * Picks the folder for disk caching, preferring an app-specific folder on mounted external storage
 * and falling back to internal cache. getDiskCacheDirectoryImage builds on getDiskCacheDirectory,
 * which checks getExternalStorageState before trying getExternalCacheDir, and missing folders are
 * created on demand.
 */
package com.ixronia.hunt

import android.content.Context
import android.os.Environment

import java.io.File

private const val DISK_CACHE_DIR_NAME_IMAGE = "image"

/**
 * 图片缓存地址
 */
fun getDiskCacheDirectoryImage(context: Context): File {
    val file = File(getDiskCacheDirectory(context), DISK_CACHE_DIR_NAME_IMAGE)
    if (!file.exists()) {
        file.mkdirs()
    }
    return file
}

fun getDiskCacheDirectory(context: Context): File {
    var file: File? = null
    //getExternalStorageState()方法返回一个String字符串，表示SD卡的状态。如果返回值为Environment.MEDIA_MOUNTED,表示SD卡正常使用。
    if (Environment.MEDIA_MOUNTED == getExternalStorageState()) {
        file = getExternalCacheDir(context)
    }

    // The fallback order is the external folder, then context.cacheDir, then a path built from the
    // package name; that last path is only built, never created here.
    return file ?: context.cacheDir ?: File("/data/data/${context.packageName}/cache/")
}

private fun getExternalStorageState(): String {
    return try {
        Environment.getExternalStorageState()
    } catch (e: NullPointerException) {
        // 获取SD卡状态抛出NullPointerException时按空状态处理
        ""
    }
}

private fun getExternalCacheDir(context: Context): File? {
    //getExternalFilesDir("Cache")取得SD卡上应用程序专用的Cache目录。
    val dataDir = context.getExternalFilesDir("Cache")
    // isExist is null only when getExternalFilesDir gave null, and that ends the lookup with null.
    val isExist = dataDir?.exists()
    if(isExist == null) {
        return null
    } else if (isExist) {
        return dataDir
    } else {
        dataDir?.let {
            val isMkdirs = it.mkdirs()
            if (isMkdirs) return it
        }
        return null
    }
}
