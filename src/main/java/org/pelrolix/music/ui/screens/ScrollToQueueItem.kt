/*
 * Suspends while animating a lazy list to the given item index.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollToQueueItem(listState: LazyListState, queueItem: Int) {
    listState.animateScrollToItem(queueItem)
}
