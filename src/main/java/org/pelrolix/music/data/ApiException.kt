/*
 * IOException carrying an optional numeric code, zero when none is given.
 */
package org.pelrolix.music.data

import java.io.IOException

class ApiException(message: String, val code: Int = 0) : IOException(message)
