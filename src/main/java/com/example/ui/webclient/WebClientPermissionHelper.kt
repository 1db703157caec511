/*
 * Provides stateless checks for web permission requests: whether the origin is trusted, whether
 * the app holds RECORD_AUDIO, and narrowing the requested resources to audio capture only.
 */
package com.example.ui.webclient

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.PermissionRequest
import androidx.core.content.ContextCompat
import java.util.Locale

object WebClientPermissionHelper {
    fun isTrustedOrigin(origin: Uri?, configuredUrl: String): Boolean {
        val host = origin?.host?.lowercase(Locale.ROOT) ?: return false
        if (origin.scheme?.lowercase(Locale.ROOT) != "https") return false
        val configuredHost = runCatching { Uri.parse(configuredUrl).host?.lowercase(Locale.ROOT) }.getOrNull()
        return host == "northgame.example" ||
            host.endsWith(".northgame.example") ||
            configuredHost != null && host == configuredHost
    }

    fun hasRecordAudioPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.RECORD_AUDIO,
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun filterGrantableAudioResources(resources: Array<String>): Array<String> {
        return resources.filter { it == PermissionRequest.RESOURCE_AUDIO_CAPTURE }.toTypedArray()
    }
}
