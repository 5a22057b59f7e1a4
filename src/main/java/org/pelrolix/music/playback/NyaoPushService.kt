package org.pelrolix.music.playback

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.pelrolix.music.data.Repo

/**
 * Получатель FCM data-сообщений:
 *  • интерфейс приложения на экране -> ничего не показываем;
 *  • иначе уведомление показывает [Friends.notifyPush].
 * Новый токен переотправляется на сервер.
 */
class NyaoPushService : FirebaseMessagingService() {

    override fun onNewToken(token: String) = NyaoPush.send(token)

    override fun onMessageReceived(message: RemoteMessage) {
        // The service may run without the app process having started, so Repo and Friends are
        // initialized here before use.
        Repo.init(applicationContext)
        Friends.init(applicationContext)
        // While the UI is visible the message is dropped and no notification is shown.
        if (Live.uiVisible) return
        Friends.notifyPush(message.data)
    }
}
