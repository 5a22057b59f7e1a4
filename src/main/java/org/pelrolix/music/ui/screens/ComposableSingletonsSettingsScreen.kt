/*
 * Holds the fixed composable pieces a settings screen reuses: text labels for buttons, a
 * back-arrow icon and a small rounded badge. Each is a lambda stored in a val of one object, so it
 * is built once when the object initializes and every caller gets that same instance. The labels
 * take a RowScope receiver and show hard-coded Russian text.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import org.pelrolix.music.ui.components.NyaoIcons

internal object ComposableSingletonsSettingsScreen {
  /**
   * The RowScope receiver lets these lambdas fill Row-based content slots, such as the content
   * parameter of Material 3 buttons.
   */
  internal val cancelLoginButton: @Composable RowScope.() -> Unit = @Composable {
    Text("Отменить вход")
  }

  internal val telegramLoginButton: @Composable RowScope.() -> Unit = @Composable {
    Text("Войти через Telegram")
  }

  // Small rounded badge with the "fm" label
  internal val lastFmIcon: @Composable () -> Unit = @Composable {
    // Clipping comes before background so the fill follows the 8.dp corners; swapping the two
    // would paint a square.
    Box(
      modifier = Modifier
          .size(26.dp)
          .clip(RoundedCornerShape(8.dp))
          .background(Color(0xFFD51007)),
      contentAlignment = Alignment.Center
    ) {
      // Explicit color and fontWeight take precedence over the matching values in the labelSmall
      // style.
      Text(
        text = "fm",
        color = Color.White,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelSmall
      )
    }
  }

  internal val backIcon: @Composable () -> Unit = @Composable {
    // The description is what screen readers announce, since the icon has no visible text.
    Icon(NyaoIcons.arrowBack,
        contentDescription = "Назад")
  }

  internal val showWelcomeAgainButton: @Composable RowScope.() -> Unit = @Composable {
    Text("Показать приветствие снова")
  }

  internal val logoutButton: @Composable RowScope.() -> Unit = @Composable {
    Text("Выйти")
  }

  internal val playlistReportButton: @Composable RowScope.() -> Unit = @Composable {
    Text("Плейлисты не открываются? Отчёт")
  }

  internal val reportProblemButton: @Composable RowScope.() -> Unit = @Composable {
    Text("Что-то не работает?")
  }

  internal val copyButton: @Composable RowScope.() -> Unit = @Composable {
    Text("Скопировать")
  }

  internal val closeButton: @Composable RowScope.() -> Unit = @Composable {
    Text("Закрыть")
  }

  internal val saveButton: @Composable RowScope.() -> Unit = @Composable {
    Text("Сохранить")
  }

  internal val cancelButton: @Composable RowScope.() -> Unit = @Composable {
    Text("Отмена")
  }

  internal val disconnectButton: @Composable RowScope.() -> Unit = @Composable {
    Text("Отключить")
  }

  internal val connectButton: @Composable RowScope.() -> Unit = @Composable {
    Text("Подключить")
  }

  internal val clearCacheButton: @Composable RowScope.() -> Unit = @Composable {
    Text("Очистить кэш")
  }

  /**
   * This label reads only "Check", so the surrounding row must supply the context that it refers
   * to updates.
   */
  internal val checkUpdateButton: @Composable RowScope.() -> Unit = @Composable {
    Text("Проверить")
  }

  internal val releasesButton: @Composable RowScope.() -> Unit = @Composable {
    Text("Релизы")
  }
}
