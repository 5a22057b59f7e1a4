/*
 * Each emitted pair joins the shared snapshot list under a nanoTime id, and a coroutine launched
 * in the given scope removes that entry 2600 ms later.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class TogetherFlyingCollector(
  private val flying: SnapshotStateList<Triple<Long, String, String>>,
  private val scope: CoroutineScope,
) : FlowCollector<Pair<String, String>> {
  override suspend fun emit(
    value: Pair<String, String>,
  ) {
    val id = System.nanoTime()
    flying.add(Triple(id, value.first, value.second))
    scope.launch { removeFlyingAfterDelay(flying, id) }
  }
}

private suspend fun removeFlyingAfterDelay(
  flying: SnapshotStateList<Triple<Long, String, String>>,
  id: Long,
) {
  delay(2600)
  // Matching by id rather than index, since other entries may have been added or removed
  // meanwhile.
  flying.removeAll { it.first == id }
}
