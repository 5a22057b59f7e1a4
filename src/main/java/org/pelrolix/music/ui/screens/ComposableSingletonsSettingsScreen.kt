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

/**
 * Each lambda is an object-level val, built once, so every caller shares the same instance.
 */
internal object ComposableSingletonsSettingsScreen {
  /**
   * The RowScope receiver lets these labels fill a Row-based content slot, such as a button's.
   */
  internal val `lambda$476883517`: @Composable RowScope.() -> Unit = @Composable {
    Text("Отменить вход")
  }

  internal val `lambda$-1287837994`: @Composable RowScope.() -> Unit = @Composable {
    Text("Войти через Telegram")
  }

  // Small rounded badge with the "fm" label
  internal val `lambda$-1029614598`: @Composable () -> Unit = @Composable {
    // clip comes before background so the fill is painted inside the rounded shape; swapped, the
    // corners would show square.
    Box(
      modifier = Modifier
          .size(26.dp)
          .clip(RoundedCornerShape(8.dp))
          .background(Color(4292153351L)),
      contentAlignment = Alignment.Center
    ) {
      Text(
        text = "fm",
        color = Color.White,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelSmall
      )
    }
  }

  internal val `lambda$82917418`: @Composable () -> Unit = @Composable {
    // The content description is what accessibility services announce for this icon-only control.
    Icon(NyaoIcons.arrowBack,
        contentDescription = "Назад")
  }

  internal val `lambda$-8367218`: @Composable RowScope.() -> Unit = @Composable {
    Text("Показать приветствие снова")
  }

  internal val `lambda$390566955`: @Composable RowScope.() -> Unit = @Composable {
    Text("Выйти")
  }

  internal val `lambda$1464417146`: @Composable RowScope.() -> Unit = @Composable {
    Text("Плейлисты не открываются? Отчёт")
  }

  internal val `lambda$-1171980468`: @Composable RowScope.() -> Unit = @Composable {
    Text("Что-то не работает?")
  }

  internal val `lambda$957038267`: @Composable RowScope.() -> Unit = @Composable {
    Text("Скопировать")
  }

  internal val `lambda$293045949`: @Composable RowScope.() -> Unit = @Composable {
    Text("Закрыть")
  }

  internal val `lambda$-209255480`: @Composable RowScope.() -> Unit = @Composable {
    Text("Сохранить")
  }

  internal val `lambda$-323587020`: @Composable RowScope.() -> Unit = @Composable {
    Text("Отмена")
  }

  internal val `lambda$1015176403`: @Composable RowScope.() -> Unit = @Composable {
    Text("Отключить")
  }

  internal val `lambda$-822311726`: @Composable RowScope.() -> Unit = @Composable {
    Text("Подключить")
  }

  internal val `lambda$1717001908`: @Composable RowScope.() -> Unit = @Composable {
    Text("Очистить кэш")
  }

  internal val `lambda$1350938813`: @Composable RowScope.() -> Unit = @Composable {
    Text("Проверить")
  }

  internal val `lambda$962900598`: @Composable RowScope.() -> Unit = @Composable {
    Text("Релизы")
  }
}
