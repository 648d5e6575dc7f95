package com.alrovik.common

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import java.io.FileOutputStream

object FileUtil {
    /** Copies what [uri] points at into a file of the cache folder that keeps its display name. */
    fun from(context: Context, uri: Uri): File {
        val resolver = context.contentResolver
        // The display name comes from the provider. If the cursor is empty, the URI's last segment
        // is used instead, then "image".
        val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment ?: "image"
        // A file of the same name in the cache is overwritten.
        val file = File(context.cacheDir, name)
        // If the stream can't be opened, the returned file is not written to.
        resolver.openInputStream(uri)?.use { input -> FileOutputStream(file).use { input.copyTo(it) } }
        return file
    }

    /** Lets the media scanner add the photo at [path] to the gallery. */
    fun refreshGallery(context: Context, path: String?) {
        MediaScannerConnection.scanFile(context, arrayOf(path), null, null)
    }

    /** Writes [bitmap], scaled to at most 1024 px a side, as a JPEG next to [path]; null on failure. */
    fun saveScaledPhotoToFile(context: Context?, bitmap: Bitmap, path: String?): File? {
        if (context == null || path == null) return null
        // Only shrinks, never enlarges. For example, 4000×3000 gives a scale of 0.256, so
        // 1024×768. A 800×600 photo keeps scale 1.
        val scale = minOf(1f, 1024f / maxOf(bitmap.width, bitmap.height))
        val scaled = Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)
        // Written beside the source with a prefix: "a.jpg" becomes "scaled_a.jpg".
        val file = File(File(path).parentFile, "scaled_" + File(path).name)
        return try {
            FileOutputStream(file).use { scaled.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            file
        } catch (e: Exception) {
            null
        }
    }
}
