package com.alrovik.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream

/** Downscales the image in [file] (to about 1024 px a side) and writes it back as a JPEG; null on failure. */
fun saveBitmapToFile(file: File): File? = try {
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(file.path, bounds)
    var sample = 1
    // Halves while both sides stay at least 1024: 4000×3000 gives sample 2 and decodes at
    // 2000×1500, since 4000/4 = 1000 stops the loop.
    while (bounds.outWidth / (sample * 2) >= 1024 && bounds.outHeight / (sample * 2) >= 1024) sample *= 2
    val bitmap = BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = sample })
    // Overwrites the original file at JPEG quality 90.
    FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    file
} catch (e: Exception) {
    null
}
