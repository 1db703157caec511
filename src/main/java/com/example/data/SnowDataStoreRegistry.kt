/*
 * Hands out one Preferences DataStore per backing file, keyed by the file's canonical path, so
 * that repeated get calls share a single instance.
 */
package com.example.data

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.preferencesDataStoreFile

import java.util.concurrent.ConcurrentHashMap

internal object SnowDataStoreRegistry {

    private val stores = ConcurrentHashMap<String, DataStore<Preferences>>()

    fun get(context: Context): DataStore<Preferences> {
        // The application context keeps the cached store from holding an Activity.
        val appContext = context.applicationContext
        val prefsFile = appContext.preferencesDataStoreFile("snowrsps_client_prefs")
        val key = prefsFile.canonicalPath
        val existingStore = stores[key]
        if (existingStore != null) {
            return existingStore
        }

        val createdStore = PreferenceDataStoreFactory.create {
            prefsFile
        }
        // If two threads miss the lookup at once, putIfAbsent keeps the first stored instance and
        // both return it.
        return stores.putIfAbsent(key, createdStore) ?: createdStore
    }
}
