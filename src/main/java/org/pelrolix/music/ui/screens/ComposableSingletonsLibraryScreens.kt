/*
 * Holds ready-made composable lambdas for the library, search and artist screens: icons, button
 * labels, section titles and hint messages. Each is a top-level value created once, so a screen
 * that passes one into a slot hands Compose the same lambda instance on every recomposition. The
 * receiver type decides where each one fits: LazyItemScope for list items, LazyGridItemScope for
 * grid items, RowScope for button content, and no receiver for plain icon or placeholder slots.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.pelrolix.music.ui.components.Hint
import org.pelrolix.music.ui.components.Loading
import org.pelrolix.music.ui.components.NyaoIcons
import org.pelrolix.music.ui.theme.NyaoColors

// Capture-free composable lambdas shared by the library screens
internal val backArrowIcon: @Composable () -> Unit = { Icon(NyaoIcons.arrowBack, "Назад", tint = NyaoColors.text) }

/**
 * Unlike mutedSearchIcon below, this search icon has a content description and uses the regular
 * text tint.
 */
internal val searchIcon: @Composable () -> Unit = { Icon(NyaoIcons.search, "Поиск", tint = NyaoColors.text) }

internal val favoritesHint: @Composable LazyItemScope.() -> Unit = { Hint("Здесь будут любимые исполнители. Открой исполнителя и нажми ♥ — его треки станут чаще попадать в «Мою волну».") }

internal val loadingIndicator: @Composable LazyItemScope.() -> Unit = { Loading() }

internal val emptyHint: @Composable LazyItemScope.() -> Unit = { Hint("Пока пусто. Лайкай треки — они появятся здесь из обоих сервисов.") }

/**
 * Shows the same Loading content as loadingIndicator. It needs its own value because a grid item
 * lambda has a LazyGridItemScope receiver, not LazyItemScope.
 */
internal val gridLoading: @Composable LazyGridItemScope.() -> Unit = { Loading() }

internal val playlistsEmptyHint: @Composable LazyGridItemScope.() -> Unit = { Hint("Плейлистов нет или сервисы не подключены.") }

internal val transferIcon: @Composable () -> Unit = { Icon(NyaoIcons.swapHoriz, "Перенести в другой сервис", tint = NyaoColors.text) }

internal val deleteMixText: @Composable (RowScope.() -> Unit) = { Text("Удалить микс") }

internal val deleteAllDownloadedText: @Composable (RowScope.() -> Unit) = { Text("Удалить всё скачанное") }

internal val cancelText: @Composable (RowScope.() -> Unit) = { Text("Отменить") }

/**
 * The icon has no content description because the text beside it already names the button. An 18
 * dp icon and an 8 dp spacer come before the label.
 */
internal val downloadedButtonContent: @Composable (RowScope.() -> Unit) = {
            Icon(NyaoIcons.downloadDone, null, Modifier.size(18.dp))
            Spacer(Modifier.size(8.dp))
            Text("Скачано · удалить")
        }

internal val trackOrArtistText: @Composable () -> Unit = { Text("Трек или исполнитель", color = NyaoColors.muted) }

/**
 * Decorative variant with a null description and the same muted tint as the placeholder text in
 * trackOrArtistText.
 */
internal val mutedSearchIcon: @Composable () -> Unit = { Icon(NyaoIcons.search, null, tint = NyaoColors.muted) }

internal val clearIcon: @Composable () -> Unit = { Icon(NyaoIcons.close, "Очистить", tint = NyaoColors.muted) }

internal val searchHint: @Composable LazyItemScope.() -> Unit = { Hint("Ищет сразу в Яндекс Музыке, YouTube Music, SoundCloud и VK (если вошёл). YouTube и SoundCloud работают и без входа.") }

/**
 * The artists and albums titles share the same padding and titleLarge style, so the two section
 * headers line up.
 */
internal val artistsTitle: @Composable LazyItemScope.() -> Unit = { Text("Исполнители", modifier = Modifier.padding(start = 20.dp, top = 16.dp, end = 0.dp, bottom = 10.dp), style = MaterialTheme.typography.titleLarge) }

internal val albumsTitle: @Composable LazyItemScope.() -> Unit = { Text("Альбомы", modifier = Modifier.padding(start = 20.dp, top = 16.dp, end = 0.dp, bottom = 10.dp), style = MaterialTheme.typography.titleLarge) }

internal val nextText: @Composable (RowScope.() -> Unit) = { Text("Следующими") }

internal val atEndText: @Composable (RowScope.() -> Unit) = { Text("В конец") }

internal val nothingFoundHint: @Composable LazyItemScope.() -> Unit = { Hint("Ничего не нашлось.") }

/**
 * Differs from nothingFoundHint: this one reports that loading the artist failed, not that the
 * results were empty.
 */
internal val loadFailedHint: @Composable LazyItemScope.() -> Unit = { Hint("Не получилось загрузить исполнителя.") }

internal val popularTitle: @Composable LazyItemScope.() -> Unit = { Text("Популярное", modifier = Modifier.padding(start = 20.dp, top = 14.dp, end = 0.dp, bottom = 10.dp), style = MaterialTheme.typography.titleMedium) }

internal val allTracksText: @Composable (RowScope.() -> Unit) = { Text("Все треки") }

/**
 * Same padding as popularTitle except for a top of 22 dp instead of 14 dp, which gives this second
 * section a wider gap above it.
 */
internal val albumsAndSinglesTitle: @Composable LazyItemScope.() -> Unit = { Text("Альбомы и синглы", modifier = Modifier.padding(start = 20.dp, top = 22.dp, end = 0.dp, bottom = 10.dp), style = MaterialTheme.typography.titleMedium) }

internal val artistNothingFoundHint: @Composable LazyItemScope.() -> Unit = { Hint("У этого исполнителя ничего не нашлось.") }
