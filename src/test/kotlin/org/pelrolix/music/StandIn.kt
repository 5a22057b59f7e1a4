package org.pelrolix.music

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.pelrolix.music.stubs.StubServer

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

/** Every text on screen, from the semantics tree. */
fun texts(v: View): List<String> {
    val out = mutableListOf<String>()
    fun walk(n: SemanticsNode) {
        n.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
        n.children.forEach(::walk)
    }
    walk((composeRoot(v) ?: error("no compose root")).semanticsOwner.unmergedRootSemanticsNode)
    return out
}
