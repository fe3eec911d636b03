// Stand-in for the registrant Flutter's tool generates: this app uses no Flutter plug-ins, so
// there is nothing to register.
package io.flutter.plugins

import io.flutter.embedding.engine.FlutterEngine

object GeneratedPluginRegistrant {
    @JvmStatic
    fun registerWith(flutterEngine: FlutterEngine) {}
}
