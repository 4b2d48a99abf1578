package br.com.mivolin.messenger.core.update

/** Uma versão mais nova que a instalada, lida do manifesto de atualização. */
data class UpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val mandatory: Boolean,
    val message: String?,
)
