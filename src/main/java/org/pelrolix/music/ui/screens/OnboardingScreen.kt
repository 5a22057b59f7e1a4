package org.pelrolix.music.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.pelrolix.music.data.Repo
import org.pelrolix.music.ui.AppModel
import org.pelrolix.music.ui.Route
import org.pelrolix.music.ui.components.PolarShape
import org.pelrolix.music.ui.theme.NyaoColors
import org.pelrolix.music.ui.screens.ComposableSingletonsOnboardingScreen as Labels

/** Shapes peeking in from the screen's sides; [EdgeShape.edge] dp of each stays past the edge. */
private val edgeShapes = listOf(
    EdgeShape(left = true, edge = 48, top = 64, w = 168, h = 168, shape = PolarShape(9, 0.06f), tone = 0, rot = -14f),
    EdgeShape(left = false, edge = 40, top = 150, w = 132, h = 132, shape = CircleShape, tone = 1),
    EdgeShape(left = true, edge = 36, top = 300, w = 120, h = 170, shape = RoundedCornerShape(48.dp), tone = 2, rot = 16f),
    EdgeShape(left = false, edge = 60, top = 340, w = 176, h = 120, shape = RoundedCornerShape(40.dp), tone = 3, rot = -8f),
)

/**
 * The first start: what the app is, then sign in to the cloud, start «Моя волна» or go to the
 * player. Each way out marks the app as onboarded.
 */
@Composable
fun OnboardingScreen(model: AppModel) {
    val scope = rememberCoroutineScope()
    val uri = LocalUriHandler.current
    // 0: welcome, 1: waiting for the Telegram confirmation, 2: signed in.
    var step by remember { mutableIntStateOf(0) }
    var login by remember { mutableStateOf<Job?>(null) }
    val edges = remember { edgeShapes.map { Animatable(0f) } }
    val progress = remember { Animatable(0f) }
    LaunchedEffect(Unit) { edges.forEachIndexed { i, a -> launch { animateEdge(i, a) } } }

    fun done(route: Route) {
        Repo.prefs.update { it.copy(onboarded = true) }
        model.go(route)
    }
    // Signed in: a moment to take it in, then on to the player.
    LaunchedEffect(step) {
        if (step == 2) { animateProgress(progress); done(Route.Home) }
    }

    Box(Modifier.fillMaxSize().background(NyaoColors.bg)) {
        edgeShapes.forEachIndexed { i, s -> EdgeBlob(s, edges[i].value) }
        Column(
            Modifier.align(Alignment.BottomCenter).fillMaxWidth().navigationBarsPadding().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("Nyao Music", style = MaterialTheme.typography.displaySmall, color = NyaoColors.text)
            Text(
                when (step) {
                    1 -> "Подтверди вход в Telegram."
                    2 -> "Готово, ты вошёл."
                    else -> "Вся музыка в одном плеере. Войди, чтобы слушать вместе с друзьями."
                },
                style = MaterialTheme.typography.bodyLarge,
                color = NyaoColors.muted,
                modifier = Modifier.padding(bottom = 12.dp),
            )
            val wide = Modifier.fillMaxWidth().height(56.dp)
            when (step) {
                0 -> {
                    Button(
                        onClick = {
                            step = 1
                            login = scope.launch { step = if (model.signIn(uri::openUri)) 2 else 0 }
                        },
                        modifier = wide,
                        colors = ButtonDefaults.buttonColors(NyaoColors.lavender, NyaoColors.onLavender),
                        content = Labels.loginButton,
                    )
                    FilledTonalButton(onClick = { done(Route.Wave); Wave.scope.launch { Wave.play() } }, modifier = wide, content = Labels.startWaveButton)
                    TextButton(onClick = { done(Route.Home) }, modifier = wide, content = Labels.goToPlayerButton)
                }
                1 -> {
                    LinearProgressIndicator(Modifier.fillMaxWidth(), color = NyaoColors.lavender, trackColor = NyaoColors.s3)
                    TextButton(onClick = { login?.cancel(); step = 0 }, modifier = wide, content = Labels.backButton)
                }
                else -> {
                    LinearProgressIndicator({ progress.value }, Modifier.fillMaxWidth(), color = NyaoColors.lavender, trackColor = NyaoColors.s3)
                    TextButton(onClick = { done(Route.Home) }, modifier = wide, content = Labels.goToPlayerAfterLoginButton)
                }
            }
        }
    }
}

/** One edge shape, slid in from its side as [t] goes 0 → 1 (a spring, so a little past). */
@Composable
private fun BoxScope.EdgeBlob(s: EdgeShape, t: Float) {
    val tones = listOf(NyaoColors.lavender, NyaoColors.Ya, NyaoColors.Yt, NyaoColors.tonal)
    Box(
        Modifier
            .align(if (s.left) Alignment.TopStart else Alignment.TopEnd)
            .offset(y = s.top.dp)
            .size(s.w.dp, s.h.dp)
            .graphicsLayer {
                val hidden = (s.w - t * (s.w - s.edge)).dp.toPx()
                translationX = if (s.left) -hidden else hidden
                rotationZ = s.rot * t
            }
            .clip(s.shape)
            .background(tones[s.tone % tones.size]),
    )
}
