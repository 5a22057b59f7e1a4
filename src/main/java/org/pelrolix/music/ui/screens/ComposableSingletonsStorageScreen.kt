package org.pelrolix.music.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsStorageScreen {
  /**
   * The RowScope receiver lets this label be a button's content.
   */
  val `lambda$823024082`: @Composable RowScope.() -> Unit = { Text(text = "Удалить") }

  val `lambda$-2082649200`: @Composable RowScope.() -> Unit = { Text(text = "Отмена") }

  val `lambda$1952852843`: @Composable () -> Unit = { Text(text = "Удалить скачанное?") }

  /**
   * This text says likes and playlists survive, so it must match what deletion actually removes.
   */
  val `lambda$-1647467446`: @Composable () -> Unit = {
      Text(text = "Все скачанные треки пропадут с телефона — без интернета они играть не будут. Лайки и плейлисты останутся.")
  }
}
