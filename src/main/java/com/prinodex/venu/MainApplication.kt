package com.prinodex.venu

import android.app.Application
import com.tencent.mmkv.MMKV

/**
 * Initializes MMKV before any preference delegate (app.settings) is created.
 */
class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        MMKV.initialize(this)
    }
}
