/*
 * Carries a tag plus optional id, title, message and button text; the secondary constructors fill
 * progressively more of these fields, leaving the rest null.
 */
package com.galnodex.datamobile.trade.common

class CoroutineData(val tag: String) {
    var id: String? = null
    var title: String? = null
    var message: String? = null
    var button: String? = null

    constructor(tag: String, title: String): this(tag){
        this.title = title
    }

    constructor(tag: String, title: String?, message: String): this(tag) {
        this.title = title
        this.message = message
    }

    constructor(tag: String, title: String?, message: String, button: String): this(tag) {
        this.title = title
        this.message = message
        this.button = button
    }
}
