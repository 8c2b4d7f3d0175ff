/*
 * Exercises small SDK helpers on the Robolectric application: device id migration between two
 * preference files, Android id filtering, the OAID lookup without its vendor classes, colour
 * arithmetic and a drawable overlay on an ImageView. Each test builds its helper directly on the
 * application context or on preference files, so no SDK setup is needed.
 */
package com.taptap.sdk.common

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.provider.Settings
import android.widget.ImageView
import org.robolectric.RuntimeEnvironment
import com.taptap.sdk.common.device.DeviceIdStorage
import com.taptap.sdk.common.device.generator.AndroidIdGenerator
import com.taptap.sdk.common.oaid.strategy.OAIDStrategy1
import com.taptap.sdk.common.utils.ColorUtils
import com.taptap.sdk.common.utils.GradientOverlayUtils
import com.taptap.sdk.common.utils.addGradientOverlay
import com.taptap.sdk.common.utils.removeGradientOverlay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommonFragmentsTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun deviceIdStorageMigratesALegacyIdOnce() {
        val defaults = context.getSharedPreferences("defaults", Context.MODE_PRIVATE)
        val private = context.getSharedPreferences("tap_private", Context.MODE_PRIVATE)
        // Seeds the legacy keys in the defaults file that migrateDeviceId reads; the migrated id
        // is then also written to the private file under its new key.
        defaults.edit().putInt("__game_mobile__0__n", 5).putString("__game_mobile__0__abc", "legacy-id").commit()

        assertEquals("legacy-id", DeviceIdStorage(defaults, private).migrateDeviceId())
        assertEquals("legacy-id", private.getString("tapdb_game_mobile_identify", null))

        // cleared ids are not migrated again, even by a new instance
        val storage = DeviceIdStorage(defaults, private)
        storage.clearDeviceId()
        assertNull(storage.migrateDeviceId())
        // Saving an id ends the cleared state: a fresh instance over the same files returns the
        // saved id from migrateDeviceId.
        storage.saveDeviceId("new-id")
        assertEquals("new-id", DeviceIdStorage(defaults, private).migrateDeviceId())
    }

    @Test
    fun androidIdGeneratorPadsAndExcludes() {
        fun generate(androidId: String): String? {
            // Robolectric's secure settings hold the value, so the generator reads it through the
            // normal Settings API.
            Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, androidId)
            return AndroidIdGenerator(context).generate()
        }
        // An 8-digit id is left-padded with zeros to 16 digits and a 16-digit one is kept. The two
        // fixed values below, a 7-character id and an id with a dash all give null.
        assertEquals("000000001a2b3c4d", generate("1a2b3c4d"))
        assertEquals("1234567890abcdef", generate("1234567890abcdef"))
        assertNull(generate("00000000"))
        assertNull(generate("ffffffffffffffff"))
        assertNull(generate("1a2b3c4"))
        assertNull(generate("1a2b-3c4d"))
    }

    @Test
    fun oaidStrategyReportsFailureWithoutTheVendorSdk() {
        // These vendor classes are not on the test classpath, so loading them by reflection fails
        // and the lookup is expected to throw.
        val strategy = OAIDStrategy1("com.bun.miitmdid.core.MdidSdkHelper", "com.bun.miitmdid.interfaces.IIdentifierListener", "com.bun.miitmdid.interfaces.IdSupplier")
        assertFalse(strategy.loadClassesByReflect())
        try {
            runBlocking { strategy.tryGetOAIDByReflect(context, null) }
            fail()
        } catch (expected: Exception) {
        }
    }

    @Test
    fun colorUtilsWorkOnRealColours() {
        // Spaces are trimmed and six hex digits get full alpha. An alpha factor of 0.5 gives 255 ×
        // 0.5 = 127.5, which ends as 0x7F. An explicit alpha of 16 replaces the 0x7F already in
        // the string with 0x10, and a factor of 2 stays at 0xFF.
        assertEquals(0xFFFF0000.toInt(), ColorUtils.parseColor(" ff0000 "))
        assertEquals(0x7F00FF00, ColorUtils.parseColor("00FF00", 0.5f))
        assertEquals(0x1000FF00, ColorUtils.parseColor("7F00FF00", 16))
        assertEquals(128, ColorUtils.getAlpha(0x80FF0000.toInt()))
        assertEquals(0xFF123456.toInt(), ColorUtils.rgbToArgb(0x123456, 2f))
        assertEquals(0x123456, ColorUtils.getRgb(0x80123456.toInt()))
    }

    @Test
    fun gradientOverlayWrapsAndUnwrapsRealViews() {
        val image = ColorDrawable(0xFF00FF00.toInt())
        val view = ImageView(context).apply { setImageDrawable(image) }
        // The original drawable becomes layer 0 under the overlay at layer 1, and removing the
        // overlay puts back the very same instance.
        view.addGradientOverlay(0x000000)
        val layers = view.drawable as LayerDrawable
        assertSame(image, layers.getDrawable(0))
        assertTrue(layers.getDrawable(1) is GradientOverlayUtils.GradientOverlayDrawable)
        view.removeGradientOverlay()
        assertSame(image, view.drawable)

        val empty = ImageView(context)
        // With no image drawable the overlay goes into the background instead, and removing it
        // leaves no background.
        empty.addGradientOverlay(0x000000, 0)
        assertTrue(empty.background is GradientOverlayUtils.GradientOverlayDrawable)
        empty.removeGradientOverlay()
        assertNull(empty.background)
    }
}
