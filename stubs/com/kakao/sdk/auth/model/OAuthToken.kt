// Stand-in for the Kakao SDK's OAuthToken (only the access token).
package com.kakao.sdk.auth.model

class OAuthToken(val accessToken: String)
