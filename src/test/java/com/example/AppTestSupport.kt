package com.example

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.data.ClientPreferencesRepository
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Shared by the app's tests: the device network, stored preferences and the launcher start. */
val appContext: Context get() = ApplicationProvider.getApplicationContext()

private val connectivity get() = appContext.getSystemService(ConnectivityManager::class.java)!!

/** Connects or drops the device network and tells every registered callback, as the system does. */
fun setNetworkConnected(connected: Boolean) {
    val network = shadowOf(connectivity).run {
        setDefaultNetworkActive(true)
        connectivity.activeNetwork
    }!!
    val capabilities = ShadowNetworkCapabilities.newInstance()
    if (connected) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(connectivity).setNetworkCapabilities(network, capabilities)
    shadowOf(connectivity).networkCallbacks.toList().forEach {
        if (connected) it.onAvailable(network) else it.onLost(network)
    }
}

/** Stores [seed]'s settings through the app's repository, then starts the app from the launcher intent. */
fun launchApp(seed: suspend ClientPreferencesRepository.() -> Unit = {}): ActivityScenario<MainActivity> {
    // The lifecycle library keeps the first test's Application in a static factory; each test has its own.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").run {
        isAccessible = true
        set(null, null)
    }
    setNetworkConnected(true)
    runBlocking { ClientPreferencesRepository(appContext).seed() }
    val launcher = appContext.packageManager.getLaunchIntentForPackage(appContext.packageName)
        ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(appContext, MainActivity::class.java)
    return ActivityScenario.launch(launcher)
}

/** The WebView that the app composed, or null before Play was entered. */
fun ActivityScenario<MainActivity>.webView(): WebView? {
    var found: WebView? = null
    onActivity { found = findWebView(it.window.decorView) }
    return found
}

private fun findWebView(view: View): WebView? = when (view) {
    is WebView -> view
    is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
    else -> null
}
