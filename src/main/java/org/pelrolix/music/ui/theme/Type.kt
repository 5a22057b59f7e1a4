package org.pelrolix.music.ui.theme

import androidx.compose.ui.text.TextStyle

/** The same style with tabular (equal-width) digits, for numbers that change in place. */
val TextStyle.tabular: TextStyle get() = copy(fontFeatureSettings = "tnum")
