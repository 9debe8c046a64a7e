// Stand-in for the Facebook SDK's LoginButton: a plain Button, inflatable from layout XML.
package com.facebook.login.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

class LoginButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Button(context, attrs)
