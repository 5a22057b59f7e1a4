/*
 * Pairs a route with a label and icons; iconOn defaults to icon.
 */
package org.pelrolix.music.ui

import androidx.compose.ui.graphics.vector.ImageVector

internal data class Tab(
    val route: Route,
    val label: String,
    val icon: ImageVector,
    val iconOn: ImageVector = icon,
)
