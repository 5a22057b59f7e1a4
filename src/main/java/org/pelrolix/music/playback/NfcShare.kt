package org.pelrolix.music.playback

import android.app.Activity
import android.content.ComponentName
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.nfc.cardemulation.CardEmulation

/**
 * «Приложить телефон»: пока открыт лист добавления друга, телефон сам
 * становится NFC-меткой со ссылкой-приглашением ([NfcInviteService]).
 * Другой телефон читает её системой — ссылка приходит в MainActivity, а оттуда в [onRead].
 */
object NfcShare {
    /** Ссылка, которую сейчас отдаёт [NfcInviteService]; null — не отдаём ничего. */
    @Volatile internal var link: String? = null

    /** Ссылка, прочитанная с другого телефона (зовёт MainActivity на главном потоке); null — в inviteLinks. */
    @Volatile var onRead: ((String) -> Unit)? = null

    /** Предложить [link] по NFC, пока не позовут [end]/[stop]. */
    fun start(activity: Activity, link: String) {
        this.link = link
        setEnabled(activity, true)
    }

    /** Включить или выключить эмуляцию метки (и предпочесть её, пока активити на экране). */
    fun setEnabled(activity: Activity, on: Boolean) {
        runCatching {
            val c = ComponentName(activity, NfcInviteService::class.java)
            activity.packageManager.setComponentEnabledSetting(
                c,
                if (on) PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                else PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP,
            )
            val ce = CardEmulation.getInstance(NfcAdapter.getDefaultAdapter(activity) ?: return)
            if (on) ce.setPreferredService(activity, c) else ce.unsetPreferredService(activity)
        }
    }

    fun end(activity: Activity) {
        stop()
        setEnabled(activity, false)
    }

    fun stop() {
        link = null
    }
}
