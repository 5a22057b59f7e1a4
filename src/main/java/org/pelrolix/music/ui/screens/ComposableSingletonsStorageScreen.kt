/*
 * Holds composable lambdas, each allocated once and shared, for a prompt about deleting downloaded
 * tracks: a title, a body text, and two RowScope button labels for delete and cancel.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsStorageScreen {
  val deleteButton: @Composable RowScope.() -> Unit = { Text(text = "Удалить") }

  val cancelButton: @Composable RowScope.() -> Unit = { Text(text = "Отмена") }

  val deleteDownloadsTitle: @Composable () -> Unit = { Text(text = "Удалить скачанное?") }

  val deleteDownloadsText: @Composable () -> Unit = {
      Text(text = "Все скачанные треки пропадут с телефона — без интернета они играть не будут. Лайки и плейлисты останутся.")
  }
}
