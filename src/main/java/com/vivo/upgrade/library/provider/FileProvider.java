package com.vivo.upgrade.library.provider;

/**
 * The SDK's own FileProvider (authority "<package>.upgrade", paths xml/vivo_upgrade_file_paths),
 * a class of its own so that it can be declared beside the app's other providers. It hands the
 * downloaded apk to the package installer.
 */
public class FileProvider extends android.support.v4.content.FileProvider {
}
