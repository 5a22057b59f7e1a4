package org.pelrolix.music.stubs

/** Stand-in routes; not written yet. */
object LyricsStub : Stub() {
    override fun handle(c: Call): Reply = notFound(c)
}
