/*
 * Returns the Usage that measure builds for the given context.
 */
package org.pelrolix.music.ui.screens

import android.content.Context

internal fun loadUsage(context: Context): Usage = measure(context)
