/*
 * Works out whether the app is in a seven-day trial, on an active paid plan or locked, from state
 * kept both in SharedPreferences and in an external marker file. load merges the two copies,
 * keeping the earliest firstRun and the plan with the latest activatedAt. It writes the merged
 * result back to both places and then derives the days left. activate writes a new plan and the
 * current time to both places.
 */
package com.dalsarix.daftar

import android.content.Context
import android.provider.Settings
import java.io.File
import kotlin.math.ceil

object License {
    private const val DAY = 24L * 60 * 60 * 1000
    private const val TRIAL_MS = 7 * DAY

    /** Read the license state, persisted in two places:
     *   1) SharedPreferences
     *   2) a marker file in the app's external files dir */
    fun load(context: Context): LicenseState {
        val prefs = context.getSharedPreferences("license", Context.MODE_PRIVATE)
        val marker = File(context.getExternalFilesDir(null), "license.txt")
        val now = System.currentTimeMillis()

        // Keep the EARLIEST firstRun seen and the plan with the latest activation.
        var firstRun = Long.MAX_VALUE
        var plan: String? = null
        var activatedAt = 0L
        // parse only lowers firstRun, and only replaces plan when its activatedAt is strictly
        // newer. The order of sources therefore matters only on ties, where the source parsed
        // first (prefs) wins.
        fun parse(map: Map<String, String>) {
            map["firstRun"]?.toLongOrNull()?.let { if (it < firstRun) firstRun = it }
            map["plan"]?.let {
                // An empty plan saved with activatedAt 0 is never taken, since 0 is not greater
                // than the starting 0.
                val at = map["activatedAt"]?.toLongOrNull() ?: 0L
                if (at > activatedAt) { plan = it; activatedAt = at }
            }
        }

        // Prefs values are turned into strings so Long and String entries parse alike.
        parse(prefs.all.mapValues { it.value.toString() })
        if (marker.exists()) {
            val m = HashMap<String, String>()
            for (line in marker.readLines()) {
                val i = line.indexOf('=')
                // Lines with no '=' or starting with '=' are skipped, and only the first '='
                // splits the key from the value.
                if (i > 0) m[line.substring(0, i)] = line.substring(i + 1)
            }
            parse(m)
        }

        // No firstRun recorded yet → record now.
        if (firstRun == Long.MAX_VALUE) firstRun = now

        // Rewrite the marker with the merged values.
        try {
            marker.parentFile?.mkdirs()
            marker.writeText(
                "firstRun=$firstRun\n" +
                "plan=${plan ?: ""}\n" +
                "activatedAt=$activatedAt\n"
            )
        } catch (_: Exception) {}

        // Store the merged values in prefs as well.
        prefs.edit()
            .putLong("firstRun", firstRun)
            .putString("plan", plan ?: "")
            .putLong("activatedAt", activatedAt)
            .apply()

        val code = deviceCodeRaw(context)
        val trialEnd = firstRun + TRIAL_MS

        if (plan != null && activatedAt > 0L) {
            // Any plan other than "Y" counts as 30 days.
            val durDays = if (plan == "Y") 365L else 30L
            val licEnd = activatedAt + durDays * DAY
            if (now < licEnd) {
                // Rounds up, so 1.2 days left shows as 2.
                val days = ceil((licEnd - now).toDouble() / DAY).toInt()
                return LicenseState("active", days, code)
            }
        }
        if (now < trialEnd) {
            val days = ceil((trialEnd - now).toDouble() / DAY).toInt()
            return LicenseState("trial", days, code)
        }
        return LicenseState("locked", 0, code)
    }

    fun activate(context: Context, plan: String) {
        val prefs = context.getSharedPreferences("license", Context.MODE_PRIVATE)
        // Keeps the stored firstRun, or uses the current time if none is stored.
        val firstRun = prefs.getLong("firstRun", System.currentTimeMillis())
        val now = System.currentTimeMillis()
        prefs.edit()
            .putLong("firstRun", firstRun)
            .putString("plan", plan)
            .putLong("activatedAt", now)
            .apply()
        // Mirror to the external marker.
        try {
            val marker = File(context.getExternalFilesDir(null), "license.txt")
            marker.parentFile?.mkdirs()
            marker.writeText("firstRun=$firstRun\nplan=$plan\nactivatedAt=$now\n")
        } catch (_: Exception) {}
    }

    /** This device's ANDROID_ID, or "" where the platform gives none. */
    fun deviceCodeRaw(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
