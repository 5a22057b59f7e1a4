package org.pelrolix.music.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import org.pelrolix.music.data.Friend
import org.pelrolix.music.ui.AppModel
import org.pelrolix.music.ui.Route
import org.pelrolix.music.ui.components.Cover
import org.pelrolix.music.ui.components.bouncy
import org.pelrolix.music.ui.theme.NyaoColors

@Composable
fun TogetherScreen(model: AppModel) {
    FriendsHub(model)
}

/** Друг в хабе: аватар с точкой «в сети», имя и что он слушает; тап открывает его страницу. */
@Composable
internal fun FriendTile(model: AppModel, friend: Friend) {
    val now = friend.now
    Row(
        Modifier.fillMaxWidth().bouncy().clickable { model.go(Route.UserPage(friend.user.id)) }
            .padding(horizontal = 20.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Box(contentAlignment = Alignment.BottomEnd) {
            Cover(friend.user.picture, Modifier.size(48.dp), CircleShape)
            if (friend.online) Box(Modifier.size(12.dp).clip(CircleShape).background(NyaoColors.lavender))
        }
        Column(Modifier.weight(1f)) {
            Text(friend.user.display, style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(
                if (now == null) "@${friend.user.nick}"
                else "${if (now.playing) "▶ " else ""}${now.track.title} — ${now.track.artist}",
                style = MaterialTheme.typography.bodySmall, color = NyaoColors.muted,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
