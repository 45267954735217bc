/*
 * Runs the GS1 AI tag parser on a barcode and flattens the parsed tags into one string; a parse
 * failure is passed through unchanged.
 */
package com.galnodex.datamobile.trade.interactors

import com.galnodex.datamobile.trade.common.exception.Failure
import com.galnodex.datamobile.trade.common.functional.Either
import com.galnodex.datamobile.trade.common.functional.map
import com.galnodex.datamobile.trade.common.interactor.UseCase

class ParseGs1TagsToStringUseCase(private val parseGs1AiTagsUseCase: ParseGs1AiTagsUseCase):
    UseCase<String, ParseGs1TagsToStringUseCase.Params>() {

    data class Params(val barcode: String)

    override suspend fun run(params: Params) : Either<Failure, String> {
        val either = parseGs1AiTagsUseCase.run(ParseGs1AiTagsUseCase.Params(params.barcode))
        /**
         * Tags are joined with no separator: tags (01, "123") and (10, "AB") give "[01]123[10]AB",
         * and an empty list gives "".
         */
        return either.map { result ->  result.joinToString("") { "[${it.code}]${it.data}" } }
    }
}
