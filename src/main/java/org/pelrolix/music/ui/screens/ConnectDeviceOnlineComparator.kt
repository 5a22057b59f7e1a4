package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.ConnectDevice

// Descending by online, so online devices come first.
internal class ConnectDeviceOnlineComparator : Comparator<ConnectDevice> { override fun compare(a: ConnectDevice, b: ConnectDevice) = compareValues(b.online, a.online) }
