package com.galnodex.datamobile.trade.common.helpers

/**
 * Идентификатор применения GS1 (AI): код, длина данных и прочитанные данные.
 *
 * @param length fixed data length; 0 means the data runs to the end of the field.
 * @param asQty a quantity AI whose last code digit (the decimal point position) follows the
 * three-digit code, e.g. 310 + 3.
 */
class Gs1Aii(
    var code: String,
    val length: Int,
    val asQty: Boolean = false
) {
    var data: String = ""
}
