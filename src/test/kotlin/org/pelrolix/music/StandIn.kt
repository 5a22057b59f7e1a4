package org.pelrolix.music

import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.MonotonicFrameClock
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import android.os.Looper
import android.view.Choreographer
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import org.pelrolix.music.stubs.StubServer
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** Starts the stand-in server in this JVM (once) and points the app's one setting at it. */
object StandIn {
    val base: String by lazy { StubServer.start().also { System.setProperty("nyao.server", it) } }
}

/** The Compose root under [v], for reading what the app shows. */
fun composeRoot(v: View): ViewRootForTest? {
    if (v is ViewRootForTest) return v
    if (v is ViewGroup) for (i in 0 until v.childCount) composeRoot(v.getChildAt(i))?.let { return it }
    return null
}

private fun nodes(v: View): List<SemanticsNode> {
    val out = mutableListOf<SemanticsNode>()
    fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
    walk((composeRoot(v) ?: error("no compose root")).semanticsOwner.unmergedRootSemanticsNode)
    return out
}

private fun SemanticsNode.text() = config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text }

/** Every text on screen, from the semantics tree. */
fun texts(v: View): List<String> = nodes(v).mapNotNull { it.text() }

/** Lets the main looper run what is due, frames included. */
fun settle(ms: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Clicks the node showing [text], or its nearest clickable ancestor, then lets the UI settle. */
fun click(v: View, text: String) {
    var n: SemanticsNode? = nodes(v).firstOrNull { it.text() == text } ?: error("no \"$text\" in ${texts(v)}")
    while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
    n!!.config[SemanticsActions.OnClick].action!!.invoke()
    settle()
}

/** Compose keeps the first test's Choreographer in AndroidUiDispatcher.Main; Robolectric makes a new one per test. */
fun freshFrames() {
    val c = Choreographer.getInstance()
    val d = AndroidUiDispatcher.Main[ContinuationInterceptor]!!
    ReflectionHelpers.setField(d, "choreographer", c)
    ReflectionHelpers.setField(d, "scheduledTrampolineDispatch", false)
    ReflectionHelpers.setField(d, "scheduledFrameDispatch", false)
    ReflectionHelpers.setField(AndroidUiDispatcher.Main[MonotonicFrameClock]!!, "choreographer", c)
}
