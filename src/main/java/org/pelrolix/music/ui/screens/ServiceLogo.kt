package org.pelrolix.music.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.pelrolix.music.ui.theme.NyaoColors

/** Круглый значок сервиса [source] диаметром [size] dp в его фирменном цвете. */
@Composable
internal fun ServiceLogo(source: String, size: Int) {
    val (bg, label) = when (source) {
        "ya" -> NyaoColors.Ya to "Я"
        "yt" -> NyaoColors.YtBadge to "▶"
        "sc" -> NyaoColors.Sc to "SC"
        "vk" -> NyaoColors.Vk to "VK"
        else -> NyaoColors.s3 to source.take(2).uppercase()
    }
    Box(Modifier.size(size.dp).clip(CircleShape).background(bg), contentAlignment = Alignment.Center) {
        Text(label, color = if (source == "ya") NyaoColors.Ink else Color.White,
            fontSize = (size * 0.36f).sp, fontWeight = FontWeight.Bold)
    }
}
