/*
 * Converts a Bluetooth device, and its Bluetooth class, into JSON objects, returning null for null
 * input. The device form nests the class conversion and a reflective connection check.
 */
package uts.sdk.modules.wrsUtsEarphone

import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO

fun BluetoothDeviceToJSON(model: BluetoothDevice?): UTSJSONObject? {
  if (model !== null) {
    // isConnected is stored as null when the reflection in isDeviceConnected fails, so readers see
    // three possible values.
    val obj = _uO()
    // 设备的名称
    obj["name"] = model.name
    // 设备的MAC地址
    obj["address"] = model.address
    // 设备的别名
    obj["alias"] = model.alias
    // 设备的配对状态：未配对、配对中、已配对
    obj["bondState"] = model.bondState
    // 设备的类型
    obj["type"] = model.type
    // 设备的蓝牙类
    obj["bluetoothClass"] = BluetoothClassToJSON(model.bluetoothClass)
    // 设备的蓝牙连接状态：true 已连接，false 未连接
    obj["isConnected"] = isDeviceConnected(model)
    return obj
  }
  return null
}

fun BluetoothClassToJSON(model: BluetoothClass?): UTSJSONObject? {
  if (model !== null) {
    val obj = _uO()
    // 设备类
    obj["deviceClass"] = model.deviceClass
    // 主要设备类别
    obj["majorDeviceClass"] = model.majorDeviceClass
    return obj
  }
  return null
}
