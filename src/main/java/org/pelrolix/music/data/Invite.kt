/*
 * Holds an invite code, its URL and an expiry time stored as a Long.
 */
package org.pelrolix.music.data

data class Invite(val code: String, val url: String, val expiresAt: Long)
