/*
 * Holds eleven fixed pieces of tasks-tab UI as composable lambdas, each created once, when the
 * object is first loaded. Each wraps a single Text or Icon through composableLambdaInstance, with
 * its own integer key and the tracking flag set to false. Those that take a RowScope match a
 * button-content slot and ignore the scope.
 */
package com.syvilin.app.ui.tasks

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.work.WorkManager

@Suppress("ObjectPropertyName")
object `ComposableSingletons$TasksTabKt` {
  @JvmField
  val lambda_1: ComposableLambda = composableLambdaInstance(-1574627109,
      false) @Composable {
    Text("Everyone")
  }

  @JvmField
  val lambda_2: ComposableLambda = composableLambdaInstance(-1230507068,
      false) @Composable {
    Text("Show done")
  }

  @JvmField
  val lambda_3: ComposableLambda = composableLambdaInstance(1879065351,
      false) @Composable {
    // The second argument is the icon's content description, which accessibility services read
    // aloud.
    Icon(Icons.Default.Edit, "Edit")
  }

  // TextButton content
  @JvmField
  val lambda_4: ComposableLambda = composableLambdaInstance(-541999875,
      false) @Composable { _: RowScope ->
    Text("Save")
  }

  @JvmField
  val lambda_5: ComposableLambda = composableLambdaInstance(-1634635077,
      false) @Composable { _: RowScope ->
    Text("Cancel")
  }

  @JvmField
  val lambda_6: ComposableLambda = composableLambdaInstance(2026716310,
      false) @Composable {
    Text("Edit action item")
  }

  @JvmField
  val lambda_7: ComposableLambda = composableLambdaInstance(166891237,
      false) @Composable {
    Text("Task")
  }

  @JvmField
  val lambda_8: ComposableLambda = composableLambdaInstance(-588840434,
      false) @Composable {
    Text("Owner")
  }

  @JvmField
  val lambda_9: ComposableLambda = composableLambdaInstance(989209731,
      false) @Composable { _: RowScope ->
    Text("Clear")
  }

  @JvmField
  val lambda_10: ComposableLambda = composableLambdaInstance(-1448029300,
      false) @Composable { _: RowScope ->
    Text("OK")
  }

  /**
   * This shows the same text as lambda_5 but is a separate instance with its own key.
   */
  @JvmField
  val lambda_11: ComposableLambda = composableLambdaInstance(-49075698,
      false) @Composable { _: RowScope ->
    Text("Cancel")
  }
}
