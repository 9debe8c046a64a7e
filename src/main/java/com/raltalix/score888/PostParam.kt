/*
 * One name/value pair, serialized into postSend's JSON array.
 */
package com.raltalix.score888

import kotlinx.serialization.Serializable

@Serializable
data class PostParam (
    val name: String,
    val value: String,
)
