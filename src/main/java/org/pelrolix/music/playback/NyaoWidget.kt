/*
 * Renders the home-screen widget from a State snapshot that the app hands to push. push stores it
 * in the shared last field and redraws every placed instance, while the system-driven onUpdate
 * redraws from that same snapshot. views builds the RemoteViews with title, artist, cover, play
 * icon and click targets. Until the first push in this process, last holds the default State, so
 * the widget shows placeholder text and every tap opens the app.
 */
package org.pelrolix.music.playback

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.widget.RemoteViews
import org.pelrolix.music.MainActivity
import org.pelrolix.music.R

/**
 * Виджет рабочего стола (домашний экран). Показывает текущий трек; кнопки
 * play / next / prev шлют команды в [PlaybackService].
 *
 * Данные приложение толкает через [push]. [AppWidgetProvider]
 * сам не читает плеер — он только рендерит в [onUpdate].
 */
class NyaoWidget : AppWidgetProvider() {

    override fun onUpdate(context: Context, manager: AppWidgetManager, ids: IntArray) {
        // Any failure in the update is swallowed, leaving the widget as it was.
        runCatching { manager.updateAppWidget(ids, views(context, last)) }
    }

    companion object {
        const val ACTION_TOGGLE = "org.pelrolix.music.widget.TOGGLE"
        const val ACTION_NEXT = "org.pelrolix.music.widget.NEXT"
        const val ACTION_PREV = "org.pelrolix.music.widget.PREV"

        /**
         * Written by push and read by onUpdate, so an update requested by the system shows the
         * latest pushed track rather than the defaults.
         */
        @Volatile private var last = State()

        private fun openApp(ctx: Context): PendingIntent {
            val i = Intent(ctx, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // Every open-app target reuses request code 10 with the same intent, so they all share
            // one PendingIntent.
            return PendingIntent.getActivity(
                ctx, 10, i,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        }

        private fun command(ctx: Context, action: String, code: Int): PendingIntent {
            val i = Intent(ctx, PlaybackService::class.java).setAction(action)
            // Codes 11, 12 and 13 give each action its own PendingIntent; PlaybackService learns
            // which button was tapped from the intent action.
            return PendingIntent.getService(
                ctx, code, i,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        }

        private fun views(ctx: Context, s: State): RemoteViews {
            val v = RemoteViews(ctx.packageName, R.layout.widget_player)
            v.setTextViewText(R.id.w_title, s.title)
            v.setTextViewText(R.id.w_artist, s.artist)
            // With no cover bitmap, the launcher foreground drawable is shown instead.
            if (s.cover != null) v.setImageViewBitmap(R.id.w_cover, s.cover)
            else v.setImageViewResource(R.id.w_cover, R.drawable.ic_launcher_foreground)
            // The icon shows what a tap will do, so a playing track shows pause.
            v.setImageViewResource(
                R.id.w_play,
                if (s.playing) R.drawable.ic_w_pause else R.drawable.ic_w_play,
            )
            v.setContentDescription(
                R.id.w_play, if (s.playing) "Пауза" else "Играть"
            )

            // Всё, что не кнопки, открывает приложение.
            v.setOnClickPendingIntent(R.id.w_root, openApp(ctx))
            v.setOnClickPendingIntent(R.id.w_cover, openApp(ctx))

            // live false, as in the default State, means there is no player to command, so the
            // controls fall back to opening the app.
            if (s.live) {
                v.setOnClickPendingIntent(R.id.w_play, command(ctx, ACTION_TOGGLE, 11))
                v.setOnClickPendingIntent(R.id.w_next, command(ctx, ACTION_NEXT, 12))
                v.setOnClickPendingIntent(R.id.w_prev, command(ctx, ACTION_PREV, 13))
            } else {
                // Плеер не запущен — кнопки просто открывают приложение.
                for (id in listOf(R.id.w_play, R.id.w_next, R.id.w_prev)) {
                    v.setOnClickPendingIntent(id, openApp(ctx))
                }
            }
            return v
        }

        /** Обновить все размещённые экземпляры виджета указанным состоянием. */
        fun push(ctx: Context, s: State) {
            // Stored before the empty check, so a widget placed later still gets this state
            // through onUpdate.
            last = s
            val mgr = AppWidgetManager.getInstance(ctx)
            val ids = mgr.getAppWidgetIds(ComponentName(ctx, NyaoWidget::class.java))
            // With no placed widgets, nothing is built.
            if (ids.isEmpty()) return
            runCatching { mgr.updateAppWidget(ids, views(ctx, s)) }
        }

        data class State(
            val title: String = "Nyao Music",
            val artist: String = "Нажми, чтобы открыть",
            val playing: Boolean = false,
            val cover: Bitmap? = null,
            val live: Boolean = false,
        )
    }
}
