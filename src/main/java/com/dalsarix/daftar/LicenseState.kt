package com.dalsarix.daftar

/** Trial/license state. status ∈ {"trial","active","locked"}. */
data class LicenseState(val status: String, val remainingDays: Int, val deviceCode: String)
