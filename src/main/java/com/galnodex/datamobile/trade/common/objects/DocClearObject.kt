/*
 * Plain holder pairing a document's numeric id with its document type.
 */
package com.galnodex.datamobile.trade.common.objects

import com.galnodex.datamobile.trade.common.helpers.DMEnums

class DocClearObject(var id: Int, var type: DMEnums.DocType)
