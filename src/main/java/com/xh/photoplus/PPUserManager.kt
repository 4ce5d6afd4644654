package com.xh.photoplus

object PPUserManager {

    /** Set by the SDK's caller when it runs in production. */
    var isProduction = false

    fun isNotProduction(): Boolean = !isProduction
}
