package org.pelrolix.music.playback

import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.pelrolix.music.data.Repo

/**
 * Регистрация FCM-токена устройства на сервере. [sentToken] хранит последнее
 * успешно отправленное значение, чтобы не отправлять дубль.
 * Входящие сообщения обрабатывает [NyaoPushService].
 */
object NyaoPush {

    @Volatile private var sentToken: String? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Сбросить запомненный отправленный токен. */
    fun reset() { sentToken = null }

    /**
     * Зарегистрировать токен на сервере; на новые FCM-токены реагирует
     * [NyaoPushService.onNewToken]. Молча ничего не делает, если не залогинены.
     */
    fun register() {
        if (!Repo.cloud.loggedIn) return
        // Errors from obtaining the FCM token are swallowed, so registration fails silently.
        runCatching {
            FirebaseMessaging.getInstance().token.addOnSuccessListener { send(it) }
        }
    }

    fun send(token: String) {
        // Skipped when logged out or when this token is already the last one sent. A token resent
        // after a failure is not skipped, because sentToken changes only on success.
        if (!Repo.cloud.loggedIn || token == sentToken) return
        scope.launch {
            runCatching {
                Repo.cloud.setPushToken(token)
                // Set only after setPushToken returns, so a failed upload leaves sentToken unchanged
                // and the next call retries.
                sentToken = token
            }
        }
    }
}
