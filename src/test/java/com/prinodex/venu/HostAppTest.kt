/*
 * Drives the host app the way its Dart side would, through dart() and pay() on MainActivity. It
 * checks the replies, the activities started, the stored locale and the screenshot watcher. The
 * screenshot test puts the Images provider below in place of MediaStore; its inserts notify
 * per-row URIs that the watcher reacts to. Preference and locale tests call PreferenceProperty and
 * LocaleHelper directly.
 */
package com.prinodex.venu

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import androidx.recyclerview.widget.RecyclerView
import app.screenshot.ScreenshotWatcher
import app.settings.LocaleHelper
import app.settings.LocaleSettings
import app.settings.PreferenceProperty
import com.blankj.utilcode.util.SPUtils
import com.dalrotia.amadeuscheckout.views.CheckoutActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HostAppTest {
    @get:Rule
    val backend = StandInBackend()

    @Test
    fun paymentOpensTheCheckoutAndRepliesItsOutcome() {
        // pay() gives both the pending Dart reply and the opened checkout. Waiting for three
        // payment methods lets the page load before backing out.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val (reply, checkout) = pay(main, "PPID-STANDARD")
        waitFor { checkout.activity.findViewById<RecyclerView>(com.dalrotia.amadeuscheckout.R.id.payment_methods)?.adapter?.itemCount == 3 }
        // Backing out, then returning the checkout's result to MainActivity, is what yields the
        // cancellation reply.
        checkout.activity.onBackPressed()
        checkout.returnResult()

        assertEquals("success: Cancellation", reply.reply)
    }

    @Test
    fun paymentWithoutUsablePpidIsRefusedOrReportsTheFetchFailure() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // An empty or missing ppid is refused at once with the same error.
        assertEquals("error: [] the PPID is null", dart(main, "payment", mapOf("ppid" to "")).reply)
        assertEquals("error: [] the PPID is null", dart(main, "payment", emptyMap()).reply)

        // An unknown ppid passes that check. Its failure comes back later as a success reply
        // carrying the FAILURE status and UNEXPECTED error, and no checkout is started.
        val unknown = dart(main, "payment", mapOf("ppid" to "PPID-UNKNOWN"))
        assertEquals("success: FAILURE (1)\nUNEXPECTED", waitFor { unknown.reply })
        assertEquals(null, shadowOf(main).nextStartedActivity)
        // A method the app does not handle answers notImplemented.
        assertEquals("notImplemented", dart(main, "share", emptyMap()).reply)
    }

    @Test
    fun launchUrlOpensACustomTab() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The reply is a success with a null result. The URL goes out as a VIEW intent carrying
        // the custom tabs session extra.
        assertEquals("success: null", dart(main, "launchUrl", mapOf("url" to "https://example.com/help")).reply)

        val intent = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("https://example.com/help"), intent.data)
        assertTrue(intent.hasExtra("android.support.customtabs.extra.SESSION"))
    }

    @Test
    fun changeLanguageStoresAndSwitchesTheLocale() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        // Asking for "fr" ends in Chinese and Taiwan. These are saved as language and country
        // joined by $ under KEY_LOCALE in the Utils preferences, and applied to the application
        // configuration.
        assertEquals("success: null", dart(main, "changeLanguage", mapOf("lang" to "fr")).reply)
        assertEquals("zh" to "TW", LocaleSettings.language to LocaleSettings.country)
        assertEquals("zh\$TW", SPUtils.getInstance("Utils").getString("KEY_LOCALE"))
        assertEquals(Locale("zh", "TW"), main.application.resources.configuration.locale)

        // English switches all three to en and US.
        dart(main, "changeLanguage", mapOf("lang" to "en"))
        assertEquals("en" to "US", LocaleSettings.language to LocaleSettings.country)
        assertEquals("en\$US", SPUtils.getInstance("Utils").getString("KEY_LOCALE"))
        assertEquals(Locale("en", "US"), main.application.resources.configuration.locale)

        // wrapContext follows the default locale rather than the stored en-US, so with Taiwan as
        // the default its context leads with zh-TW.
        Locale.setDefault(Locale.TAIWAN)
        assertEquals(Locale.TAIWAN, LocaleHelper.wrapContext(main).resources.configuration.locales[0])
    }

    @Test
    fun screenshotWatcherReportsNewScreenshotsUntilStopped() {
        // Registers the Images provider under the MediaStore authority, so inserts through the
        // resolver land in it.
        val app = Robolectric.setupContentProvider(Images::class.java, MediaStore.AUTHORITY)
        val resolver = app.context!!.contentResolver
        val reported = mutableListOf<List<String>>()
        // A screenshot inserted before start() is never reported.
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image("Screenshot_old.png", "Pictures/Screenshots/"))
        val watcher = ScreenshotWatcher(app.context!!) { reported.add(it) }
        watcher.start()

        // Of three inserts, the two under Pictures/Screenshots/ are reported, Holiday.png
        // included; the camera image is not. Each report is a one-name list.
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image("Screenshot_20261216.png", "Pictures/Screenshots/"))
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image("IMG_0001.jpg", "DCIM/Camera/"))
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image("Holiday.png", "Pictures/Screenshots/"))
        waitFor { reported.size == 2 }
        assertEquals(listOf(listOf("Screenshot_20261216.png"), listOf("Holiday.png")), reported)
        // A change on the collection URI with no row id reports nothing more.
        resolver.notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null)
        waitFor { true }
        assertEquals(2, reported.size)

        // After stop(), new screenshots go unreported.
        watcher.stop()
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image("Screenshot_2.png", "Pictures/Screenshots/"))
        waitFor { true }
        assertEquals(2, reported.size)
    }

    /**
     * Each property is backed by its own preference key with a default; double is the type the
     * delegate refuses.
     */
    private class Stored {
        var long by PreferenceProperty("long", 1L)
        var int by PreferenceProperty("int", 2)
        var string by PreferenceProperty("string", "")
        var boolean by PreferenceProperty("boolean", false)
        var float by PreferenceProperty("float", 0.5f)
        var double by PreferenceProperty("double", 0.5)
    }

    @Test
    fun preferencesKeepTheirTypesAndRefuseOthers() {
        val stored = Stored()
        // Defaults are returned before anything is written.
        assertEquals(listOf(1L, 2, "", false, 0.5f), listOf(stored.long, stored.int, stored.string, stored.boolean, stored.float))
        stored.long = 10L
        stored.int = 20
        stored.string = "zh"
        stored.boolean = true
        stored.float = 1.5f
        // A new instance reads the written values, so they live in the preferences rather than in
        // the object.
        val again = Stored()
        assertEquals(listOf(10L, 20, "zh", true, 1.5f), listOf(again.long, again.int, again.string, again.boolean, again.float))
        // Both reading and writing the double property throw IllegalArgumentException.
        assertTrue(runCatching { again.double }.exceptionOrNull() is IllegalArgumentException)
        assertTrue(runCatching { again.double = 1.0 }.exceptionOrNull() is IllegalArgumentException)
    }

    @Test
    fun appLocaleKeepsChineseOrEnglishAndTaiwanOrUs() {
        // France falls back to en-US and China becomes zh-US, while Taiwan keeps zh-TW and the US
        // stays en-US.
        val cases = mapOf(Locale.FRANCE to ("en" to "US"), Locale.CHINA to ("zh" to "US"), Locale.TAIWAN to ("zh" to "TW"), Locale.US to ("en" to "US"))
        cases.forEach { (default, expected) ->
            Locale.setDefault(default)
            assertEquals(expected, LocaleHelper.getAppLanguage() to LocaleHelper.getAppCountry())
        }
    }

    /**
     * Content values for one image: the display name and relative path, the two columns the
     * watcher test varies.
     */
    private fun image(name: String, path: String) = ContentValues().apply {
        put(MediaStore.Images.Media.DISPLAY_NAME, name)
        put(MediaStore.Images.Media.RELATIVE_PATH, path)
    }

    /** Plays MediaStore's external images: keeps inserted rows and notifies their URI. */
    class Images : ContentProvider() {
        /**
         * A row's id is its index plus one, the number that insert() appends to the URI.
         */
        private val rows = mutableListOf<ContentValues>()

        override fun onCreate() = true

        /**
         * Stores the values, which must not be null, and notifies the new row's URI so observers
         * of the collection hear of it.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            rows.add(values!!)
            val item = Uri.withAppendedPath(uri, rows.size.toString())
            context!!.contentResolver.notifyChange(item, null)
            return item
        }

        /**
         * A URI ending in a number returns just that row, and the collection URI returns every
         * row. Columns follow the projection, which must not be null; a column a row lacks comes
         * back null.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            val cursor = MatrixCursor(projection)
            val id = uri.lastPathSegment?.toIntOrNull()
            rows.filterIndexed { index, _ -> id == null || id == index + 1 }
                .forEach { row -> cursor.addRow(projection!!.map { row.get(it) }) }
            return cursor
        }

        /**
         * Type, delete and update are unsupported: no type is given and zero rows are affected.
         */
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }
}
