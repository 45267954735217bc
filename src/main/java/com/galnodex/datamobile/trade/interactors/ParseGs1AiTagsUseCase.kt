/*
 * Splits a GS1 barcode into application identifiers, each with its data, looked up in the GS1Tags
 * table. The barcode is stripped of symbology markers, split into lines on the group separator
 * character (or on CRLF when none is present), and each line is scanned for prefixes that match a
 * table code. Fixed-length identifiers take that many characters, and zero-length ones take the
 * rest of the line. Any exception, including a substring running past the line end, becomes
 * Gs1ParsingError carrying the original barcode.
 */
package com.galnodex.datamobile.trade.interactors

import com.galnodex.datamobile.trade.common.exception.Failure
import com.galnodex.datamobile.trade.common.functional.Either
import com.galnodex.datamobile.trade.common.functional.toLeft
import com.galnodex.datamobile.trade.common.functional.toRight
import com.galnodex.datamobile.trade.common.helpers.GS1Tags
import com.galnodex.datamobile.trade.common.helpers.Gs1Aii
import com.galnodex.datamobile.trade.common.interactor.UseCase

class ParseGs1AiTagsUseCase : UseCase<List<Gs1Aii>, ParseGs1AiTagsUseCase.Params>() {

    data class Params(var barcode: String)

    override suspend fun run(params: Params): Either<Failure, List<Gs1Aii>> {
        return try {
            val barcode = params.barcode
            val separator = "\u001D"

            val preparedBarcode = checkAndRemoveGs1Symbols(barcode)
            // Group separators survive the symbol removal, so they still split the fields; a
            // barcode with neither separator is handled as a single line.
            val splitBy = if (!preparedBarcode.contains(separator)) "\r\n" else separator
            // The matched table entries themselves are filled and returned, so each match takes
            // its entry from a fresh table.
            val gs1Tags = GS1Tags(true)

            val result = mutableListOf<Gs1Aii>()
            val lines = preparedBarcode.split(splitBy)
            for (line in lines) {
                var startPos = 1
                var endPos = 0

                // Candidate code = line[endPos, startPos), grown one character at a time until it
                // matches. Example: line "1234567" with table code "12" of length 3: "1" misses,
                // "12" hits, data "345", endPos 5, startPos 6.
                while (startPos < line.length) {
                    val code = line.substring(endPos, startPos)
                    val gs1Aii = gs1Tags.data.firstOrNull { it.code == code }
                        ?.let { GS1Tags(true).data.firstOrNull { fresh -> fresh.code == code } }

                    if (gs1Aii != null) {
                        // A three-character code flagged asQty is widened to four characters, so
                        // its data starts one character later.
                        if (gs1Aii.asQty && (gs1Aii.code.length == 3)) {
                            startPos += 1
                            gs1Aii.code = line.substring(endPos, startPos)
                        }

                        if (gs1Aii.length == 0) {
                            gs1Aii.data = line.substring(startPos)
                            endPos = line.length
                            startPos = endPos + 1
                            result.add(gs1Aii)
                            break
                        }

                        gs1Aii.data = line.substring(startPos, startPos + gs1Aii.length)
                        endPos = startPos + gs1Aii.length
                        startPos = endPos + 1
                        result.add(gs1Aii)
                    } else {
                        // With no match, only startPos advances; if no prefix ever matches, the
                        // rest of the line yields nothing.
                        startPos += 1
                    }
                }
            }

            result.toRight()
        } catch (ex: Exception) {
            Failure.Barcode.Gs1ParsingError(params.barcode, ex).toLeft()
        }
    }

    /**
     * The barcode is returned unchanged unless it has a group separator or one of the three
     * markers; the separator itself is never removed here.
     */
    private fun checkAndRemoveGs1Symbols(barcode: String): String {
        // Checking and removing service symbols
        return if (
            barcode.indexOf('\u001D') == -1 &&
            (!barcode.contains("<FNC1>") && !barcode.contains("]C1") && !barcode.contains("]d2"))
        ) {
            barcode
        } else {
            barcode.replace("<FNC1>", "")
                .replace("]C1", "")
                .replace("]d2", "")
        }
    }

}
