package org.pelrolix.music

import android.app.Application
import com.google.firebase.FirebaseApp
import org.pelrolix.music.data.Repo
import org.pelrolix.music.playback.Friends

class NyaoApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Runs once per process, before any activity or service is created.
        Repo.init(this)
        Friends.init(this)
        // Push (NyaoPush) needs Firebase; its settings come from res/values.
        FirebaseApp.initializeApp(this)
    }
}
