/*
 * Flow collector that copies each emitted banner, null included, into Compose state, so readers of
 * that state recompose.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector
import org.pelrolix.music.playback.SocialBanner

internal class SocialBannerCollector(
    private val banner: MutableState<SocialBanner?>,
) : FlowCollector<SocialBanner?> {
    override suspend fun emit(value: SocialBanner?) {
        banner.value = value
    }
}
