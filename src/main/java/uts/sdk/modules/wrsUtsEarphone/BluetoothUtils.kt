/*
 * Asks a Bluetooth device whether it is connected by reflectively calling its declared isConnected
 * method; any exception is printed, logged, and turned into a null result.
 */
package uts.sdk.modules.wrsUtsEarphone

import android.bluetooth.BluetoothDevice

import io.dcloud.uts.console

fun isDeviceConnected(device: BluetoothDevice): Boolean? {
  try {
    val isConnectedMethod = BluetoothDevice::class.java.getDeclaredMethod("isConnected")
    isConnectedMethod.isAccessible = true
    return isConnectedMethod.invoke(device) as Boolean
  } catch (e: Exception) {
    e.printStackTrace()
    console.log(e)
    return null
  }
}
