/*
 * Checks whether a server URL answers a HEAD request, and how fast. The check runs on the IO
 * dispatcher. The outcome becomes an Online or Offline status for the UI.
 */
package com.example.data

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

class ServerStatusRepository {
    private val client = OkHttpClient.Builder()
        .connectTimeout(6, TimeUnit.SECONDS)
        .readTimeout(6, TimeUnit.SECONDS)
        .followRedirects(true)
        .build()

    suspend fun probeServer(url: String): ServerStatusUiState = withContext(Dispatchers.IO) {
        val startedAt = System.nanoTime()

        try {
            val request = Request.Builder()
                .url(url)
                .head()
                .header("User-Agent", "SnowRSPS-Android-Client/1.0")
                .build()

            client.newCall(request).execute().use { response ->
                val elapsedMillis = ((System.nanoTime() - startedAt) / 1_000_000L).coerceAtLeast(1L)
                // Redirect codes and codes up to 405 count as reachable, so a server that refuses
                // HEAD with 405 still counts as online.
                if (response.isSuccessful || response.code in 300..405) {
                    ServerStatusUiState.Online(
                        latencyMs = elapsedMillis,
                        httpCode = response.code,
                        targetUrl = url
                    )
                } else {
                    ServerStatusUiState.Offline(
                        reason = "HTTP ${response.code}",
                        targetUrl = url
                    )
                }
            }
        } catch (error: Exception) {
            ServerStatusUiState.Offline(
                reason = error.localizedMessage ?: "Connection unavailable",
                targetUrl = url
            )
        }
    }
}
