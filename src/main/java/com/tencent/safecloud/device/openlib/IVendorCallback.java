package com.tencent.safecloud.device.openlib;

/** The app's callback for getDeviceId; passed to the core unchanged. */
public interface IVendorCallback {
}
