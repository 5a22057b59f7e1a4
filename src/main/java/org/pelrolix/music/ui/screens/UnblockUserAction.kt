/*
 * Unblocks the profile's user through the cloud repository, then calls onChanged.
 */
package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.PublicProfile
import org.pelrolix.music.data.Repo

class UnblockUserAction(
    private val onChanged: () -> Unit,
    private val profile: PublicProfile
) {
    suspend fun invoke() {
        // Any failure is caught and dropped, so onChanged runs either way.
        runCatching { Repo.cloud.unblock(profile.user.id) }
        onChanged()
    }
}
