package com.tencent.ysdk.framework.web;

import androidx.core.content.FileProvider;

/**
 * Gives the system installer read access to the APK that ApkInstaller copies to external storage.
 * Declared in the manifest with the authority "<package name>.installfileprovider"; its own class
 * so that it does not clash with a FileProvider of the game.
 */
public class YYBInstallFileProvider extends FileProvider {
}
