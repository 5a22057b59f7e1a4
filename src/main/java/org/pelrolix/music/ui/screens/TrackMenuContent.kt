package org.pelrolix.music.ui.screens

import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import org.pelrolix.music.data.Repo
import org.pelrolix.music.data.Track

/**
 * Menu entries for one queue item; the move and share entries appear only when they can apply.
 */
internal class TrackMenuContent(
    private val queueIndex: Int,
    private val indexState: State<Int>,
    private val track: Track,
    private val queueState: State<List<Track>>
) : @Composable (() -> Unit, Composer, Int) -> Unit {
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    @Composable
    override fun invoke(
        close: () -> Unit,
        `$composer`: Composer,
        `$changed`: Int
    ) {
        var `$dirty` = `$changed`
        // Only the close callback is a tracked parameter; changedInstance compares it by identity.
        if (`$changed` and 6 == 0) {
            `$dirty` = `$dirty` or if (`$composer`.changedInstance(close)) 4 else 2
        }
        // 18 is the unchanged flag for close with no forced run; any other value runs the body.
        if (`$composer`.shouldExecute(`$dirty` and 19 != 18, `$dirty` and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1357540145,
                    `$dirty`,
                    -1,
                    "org.pelrolix.music.ui.screens.NowPlayingScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (NowPlayingScreen.kt:307)"
                )
            }
            DropdownMenuItem(
                onClick = remember(close, queueIndex, indexState) {
                    CloseAndMoveToNext(
                        close,
                        queueIndex,
                        indexState
                    )
                },
                text = `ComposableSingletons$NowPlayingScreenKt`.`lambda$_820586143`,
            )
            // Only tracks after the next one can move up
            if (queueIndex > indexState.value + 1) {
                `$composer`.startReplaceGroup(-1073970588)
                sourceInformation(`$composer`, "308@17911L62,308@17859L115")
                DropdownMenuItem(
                    onClick = remember(close, queueIndex) { CloseAndMoveUp(close, queueIndex) },
                    text = `ComposableSingletons$NowPlayingScreenKt`.`lambda$_1962832730`,
                )
            } else {
                // Both conditional entries open a group with the same key in the empty branch so
                // the group structure matches either way.
                `$composer`.startReplaceGroup(1048929457)
            }
            `$composer`.endReplaceGroup()
            // The last entry can't move down; with 5 tracks only indices 0 to 3 show it.
            if (queueIndex < queueState.value.size - 1) {
                `$composer`.startReplaceGroup(-1073964444)
                sourceInformation(`$composer`, "309@18103L62,309@18051L115")
                DropdownMenuItem(
                    onClick = remember(close, queueIndex) { CloseAndMoveDown(close, queueIndex) },
                    text = `ComposableSingletons$NowPlayingScreenKt`.`lambda$1042828111`,
                )
            } else {
                `$composer`.startReplaceGroup(1048929457)
            }
            `$composer`.endReplaceGroup()
            DropdownMenuItem(
                onClick = remember(close, queueIndex) { CloseAndRemove(close, queueIndex) },
                text = `ComposableSingletons$NowPlayingScreenKt`.`lambda$_769829558`,
            )
            DropdownMenuItem(
                onClick = remember(close, track) { CloseAndStartRadio(close, track) },
                text = `ComposableSingletons$NowPlayingScreenKt`.`lambda$_845668119`,
            )
            // Sharing is offered only to a logged-in cloud user.
            if (Repo.cloud.loggedIn) {
                `$composer`.startReplaceGroup(-1073948300)
                sourceInformation(`$composer`, "312@18618L67,312@18555L131")
                DropdownMenuItem(
                    onClick = remember(close, track) { CloseAndShare(close, track) },
                    text = `ComposableSingletons$NowPlayingScreenKt`.`lambda$966989550`,
                )
            } else {
                `$composer`.startReplaceGroup(1048929457)
            }
            `$composer`.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            `$composer`.skipToGroupEnd()
        }
    }
}
