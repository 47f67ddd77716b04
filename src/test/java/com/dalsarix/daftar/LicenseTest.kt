/*
 * Checks licence state straight through License.load and License.activate against the "license"
 * shared preferences and a license.txt file in the external files directory. The cases cover trial
 * expiry, plan lengths and an expired yearly plan recorded only in that file.
 */
package com.dalsarix.daftar

import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(AndroidJUnit4::class)
class LicenseTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val prefs = ctx.getSharedPreferences("license", 0)
    private val day = 86_400_000L
    private val now = System.currentTimeMillis()

    @Test fun trialEndsSevenDaysAfterTheEarliestFirstRun() {
        prefs.edit().putLong("firstRun", now - 8 * day).commit()
        assertEquals("locked", License.load(ctx).status)
        // After clearing preferences the status must stay locked, so the earlier first-run time
        // has to be found somewhere other than these preferences.
        prefs.edit().clear().commit()
        assertEquals("locked", License.load(ctx).status)
    }

    @Test fun plansLastThirtyOrThreeHundredSixtyFiveDays() {
        License.activate(ctx, "M")
        // The expected state carries an empty device code for this test environment.
        assertEquals(LicenseState("active", 30, ""), License.load(ctx))
        License.activate(ctx, "Y")
        assertEquals(365, License.load(ctx).remainingDays)
        // A yearly plan activated 366 days ago has run out, so loading with cleared preferences
        // must still report locked.
        File(ctx.getExternalFilesDir(null), "license.txt").writeText("firstRun=${now - 400 * day}\nplan=Y\nactivatedAt=${now - 366 * day}\n")
        prefs.edit().clear().commit()
        assertEquals("locked", License.load(ctx).status)
    }
}
