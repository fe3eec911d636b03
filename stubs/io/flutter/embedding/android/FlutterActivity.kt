// Stand-in for Flutter's FlutterActivity (the Flutter engine cannot run here): an Activity and a
// LifecycleOwner that hands its engine to configureFlutterEngine when created.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity(), LifecycleOwner {
    private val registry = LifecycleRegistry(this)

    /** The engine whose messenger carries the Dart side's channel calls. */
    val flutterEngine = FlutterEngine()

    override fun getLifecycle(): Lifecycle = registry

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        configureFlutterEngine(flutterEngine)
    }

    override fun onStart() {
        super.onStart()
        registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun onResume() {
        super.onResume()
        registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onPause() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        super.onPause()
    }

    override fun onStop() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        super.onStop()
    }

    override fun onDestroy() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        super.onDestroy()
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}
}
