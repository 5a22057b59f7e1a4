/*
 * Pairs a user card with a relation string that is not interpreted here.
 */
package org.pelrolix.music.data

data class SearchUser(val user: UserCard, val relation: String)
