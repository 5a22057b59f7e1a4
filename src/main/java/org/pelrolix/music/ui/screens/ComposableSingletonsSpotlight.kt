/*
 * Holds composable lambdas that are built once for a search-style screen. They cover a muted
 * placeholder text, a muted search icon, two LazyItemScope headers that pass their labels to
 * Section, and a small centred progress spinner for list items. Because they are object
 * properties, callers reuse the same lambda instances instead of creating new ones on each
 * recomposition.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.pelrolix.music.ui.components.NyaoIcons
import org.pelrolix.music.ui.theme.NyaoColors

internal object ComposableSingletonsSpotlight {
  val trackTitlePlaceholder: @Composable () -> Unit = {
      Text("Название трека", color = NyaoColors.muted)
  }

  val searchIcon: @Composable () -> Unit = {
      Icon(NyaoIcons.search, null, tint = NyaoColors.muted)
  }

  val libraryHeader: @Composable LazyItemScope.() -> Unit = {
      Section("В медиатеке")
  }

  val servicesHeader: @Composable LazyItemScope.() -> Unit = {
      Section("В сервисах")
  }

  /**
   * The spinner is 24 dp with a 2.5 dp stroke. It sits centred in a full-width box with 16 dp
   * padding on every side, so the row is about 56 dp tall.
   */
  val loadingIndicator: @Composable LazyItemScope.() -> Unit = {
      Box(
          Modifier.fillMaxWidth().padding(16.dp),
          contentAlignment = Alignment.Center,
      ) { CircularProgressIndicator(
          Modifier.size(24.dp),
          color = NyaoColors.lavender,
          strokeWidth = 2.5.dp,
      ) }
  }
}
