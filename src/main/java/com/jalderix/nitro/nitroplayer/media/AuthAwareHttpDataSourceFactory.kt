package com.jalderix.nitro.nitroplayer.media

import android.net.Uri
import android.util.Base64

import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource

/**
 * HTTP sources for the player. A url that carries credentials (`https://user:password@host/...`) is
 * opened without them, with the matching Basic `Authorization` header instead.
 */
@OptIn(UnstableApi::class)
class AuthAwareHttpDataSourceFactory : HttpDataSource.Factory {

	private val delegate = DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true)

	override fun createDataSource(): HttpDataSource = AuthAwareHttpDataSource(delegate.createDataSource())

	override fun setDefaultRequestProperties(defaultRequestProperties: Map<String, String>): HttpDataSource.Factory {
		delegate.setDefaultRequestProperties(defaultRequestProperties)
		return this
	}

	private class AuthAwareHttpDataSource(private val source: HttpDataSource) : HttpDataSource by source {
		override fun open(dataSpec: DataSpec): Long {
			val userInfo = dataSpec.uri.userInfo ?: return source.open(dataSpec)
			val authority = dataSpec.uri.authority.orEmpty().substringAfter('@')
			val credentials = Base64.encodeToString(Uri.decode(userInfo).toByteArray(), Base64.NO_WRAP)
			return source.open(
				dataSpec.buildUpon()
					.setUri(dataSpec.uri.buildUpon().encodedAuthority(authority).build())
					.setHttpRequestHeaders(dataSpec.httpRequestHeaders + ("Authorization" to "Basic $credentials"))
					.build()
			)
		}
	}
}
