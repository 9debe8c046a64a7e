/*
 * Stand-in for AndroidX's advertising-id client (androidx.ads.identifier). A provider is an
 * installed service answering the action androidx.ads.identifier.provider.GET_AD_ID (found through
 * the package manager; a Robolectric test registers one with ShadowPackageManager). The id is the
 * name-based UUID of the first provider's package name, UUID.nameUUIDFromBytes(packageName bytes).
 * The future is already complete: failed with IllegalStateException when no provider is installed.
 */
package androidx.ads.identifier

import android.content.Context
import android.content.Intent
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import java.util.UUID

class AdvertisingIdInfo(val id: String)

object AdvertisingIdClient {
    private const val GET_AD_ID = "androidx.ads.identifier.provider.GET_AD_ID"

    private fun providerPackage(context: Context): String? =
        context.packageManager.queryIntentServices(Intent(GET_AD_ID), 0).firstOrNull()?.serviceInfo?.packageName

    @JvmStatic
    fun isAdvertisingIdProviderAvailable(context: Context) = providerPackage(context) != null

    @JvmStatic
    fun getAdvertisingIdInfo(context: Context): ListenableFuture<AdvertisingIdInfo> {
        val provider = providerPackage(context)
            ?: return Futures.immediateFailedFuture(IllegalStateException("no advertising id provider"))
        return Futures.immediateFuture(AdvertisingIdInfo(UUID.nameUUIDFromBytes(provider.toByteArray()).toString()))
    }
}
