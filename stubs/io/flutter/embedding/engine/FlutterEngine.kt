// Stand-in for Flutter's engine (it cannot run here): it only carries the messenger through which
// a run plays the Dart side of the method channels.
package io.flutter.embedding.engine

import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine {
    val dartExecutor = DartExecutor()

    class DartExecutor {
        val binaryMessenger = BinaryMessenger()
    }
}
