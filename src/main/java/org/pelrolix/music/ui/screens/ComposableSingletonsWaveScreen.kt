/*
 * Holds two shared composable lambdas: emptyIcon renders nothing, and backIcon draws the back
 * arrow with a content description and the text tint.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import org.pelrolix.music.ui.components.NyaoIcons
import org.pelrolix.music.ui.theme.NyaoColors

internal object ComposableSingletonsWaveScreen {
  val emptyIcon: @Composable () -> Unit = {
  }

  val backIcon: @Composable () -> Unit = {
      Icon(NyaoIcons.arrowBack, "Назад", tint = NyaoColors.text)
  }
}
