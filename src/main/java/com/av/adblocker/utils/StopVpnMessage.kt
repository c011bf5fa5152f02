package com.av.adblocker.utils

/**
 * RxBus message asking App to stop the VPN service if it is running.
 */
class StopVpnMessage
