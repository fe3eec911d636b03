package app.screenshot

import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore

/**
 * Watches external images and calls onScreenshot with the new matches for each change; the list holds
 * display names on API 29+ and full paths below.
 */
class ScreenshotWatcher(
    private val context: Context,
    private val onScreenshot: (List<String>) -> Unit
) {
    private val contentResolver: ContentResolver = context.contentResolver
    private var observer: ContentObserver? = null
    // Names already stored or reported; a change for the whole collection re-reads every row.
    private val reported = mutableSetOf<String>()

    fun start() {
        // Keeps start() idempotent; a second registration would leak the first observer, which
        // stop() could no longer remove.
        if (observer != null) return
        reported.addAll(queryScreenshots(MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
        observer = registerObserver(contentResolver)
    }

    fun stop() {
        observer?.let { contentResolver.unregisterContentObserver(it) }
        observer = null
    }

    private fun registerObserver(resolver: ContentResolver): ContentObserver {
        // The main looper runs onChange, so each query and the callback run on the main thread.
        val obs = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                super.onChange(selfChange, uri)
                val u = uri ?: return
                handleChange(u)
            }
        }
        // Descendants are included so changes to single item URIs under the collection also
        // notify.
        resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, obs)
        return obs
    }

    private fun handleChange(uri: Uri) {
        val recent = queryScreenshots(uri).filter { reported.add(it) }
        if (recent.isNotEmpty()) onScreenshot(recent)
    }

    private fun queryScreenshots(uri: Uri): List<String> {
        return try {
            // RELATIVE_PATH exists from API 29. Any exception, such as a missing column index of -1,
            // yields an empty list, so nothing is reported.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) queryByRelativePath(uri) else queryByData(uri)
        } catch (e: Exception) {
            emptyList()
        }
    }

    private fun queryByRelativePath(uri: Uri): List<String> {
        val result = mutableListOf<String>()
        val projection = arrayOf(MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.RELATIVE_PATH)
        // Queries the changed URI itself, which may be one row or the whole collection.
        val cursor = contentResolver.query(uri, projection, null, null, null)
        cursor?.use { c ->
            val pathIdx = c.getColumnIndex(MediaStore.Images.Media.RELATIVE_PATH)
            val nameIdx = c.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)
            while (c.moveToNext()) {
                // A row without a name (such as a pending item) is skipped; a null path does not match.
                val name = c.getString(nameIdx) ?: continue
                val path = c.getString(pathIdx) ?: ""
                val isShot = name.contains("screenshot", ignoreCase = true) or path.contains("screenshot", ignoreCase = true)
                if (isShot) result.add(name)
            }
        }
        return result
    }

    private fun queryByData(uri: Uri): List<String> {
        val result = mutableListOf<String>()
        val dataColumn = MediaStore.Images.Media.DATA
        val cursor = contentResolver.query(uri, arrayOf(dataColumn), null, null, null)
        cursor?.use { c ->
            val idx = c.getColumnIndex(dataColumn)
            while (c.moveToNext()) {
                val pathVal = c.getString(idx) ?: continue
                if (pathVal.contains("screenshot", ignoreCase = true)) result.add(pathVal)
            }
        }
        return result
    }
}
