package br.com.mivolin.messenger.core.update

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build

import br.com.mivolin.messenger.core.network.ApiClient

/**
 * Busca o manifesto de atualização no mesmo servidor da API e compara o versionCode com o
 * instalado. Qualquer falha conta como "sem atualização".
 */
object AppUpdateChecker {
    const val MANIFEST_PATH = "api/mobile/android/update-manifest"

    suspend fun checkForUpdate(context: Context): UpdateInfo? = runCatching {
        val manifest = ApiClient.createUpdateApi(context)
            .fetchManifest(ApiClient.baseUrl.trimEnd('/') + "/" + MANIFEST_PATH)
        if (manifest.versionCode <= installedVersionCode(context)) return null
        UpdateInfo(manifest.versionCode, manifest.versionName, manifest.apkUrl, manifest.mandatory, manifest.message)
    }.getOrNull()

    private fun installedVersionCode(context: Context): Long {
        val info: PackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        @Suppress("DEPRECATION")
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else info.versionCode.toLong()
    }
}
