/*
 * Holds one quick-access entry's title, source, icon, optional cover and click action.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

internal data class Quick(val title: String, val source: String, val icon: ImageVector, val cover: String?, val onClick: () -> Unit)
