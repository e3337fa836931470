/*
 * Holds one nullable, reassignable callback returning a Boolean, initially null.
 */
package com.aldadex.seyir.arayuz.ana

class IcerikOdagi {
    var gec: (() -> Boolean)? = null
}
