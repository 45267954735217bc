/*
 * Holds several enums that pair a stored integer code with a localized title read from string
 * resources, and for payment states a color too. Each enum's companion maps an integer back to a
 * constant by scanning values() in order and returning null when nothing matches. Four of them
 * also look up by declaration position, and the view-type enum looks up by its displayed title.
 * Titles, colors and title lookup all need an Android Context to resolve resources.
 */
package com.galnodex.datamobile.trade.common.helpers

import android.content.Context
import android.support.v4.content.ContextCompat

import com.galnodex.datamobile.trade.R

object Enums {
    /**
     * The id codes equal the ordinals as declared, so getById and getByOrdinal now return the same
     * constant for the same number; renumbering or reordering would make them differ.
     */
    enum class TypeOfSale(val id: Int){
        AMOUNT(0),
        PERCENT(1);

        /**
         * The when is used as an expression, so it must cover every constant: adding a constant
         * without a branch fails to compile.
         */
        fun toTitleString(context: Context): String{
            return when(this){
                AMOUNT -> context.getString(R.string.sale_sum)
                PERCENT -> context.getString(R.string.sale_percent)
            }
        }

        companion object{
            /**
             * A linear scan over all constants; an unknown id such as 5 yields null, which callers
             * must handle.
             */
            fun getById(id: Int): TypeOfSale? {
                for (e in values()) {
                    if (e.id == id) return e
                }
                return null
            }
            /**
             * Matches the declaration position, not the stored id, so reordering the constants
             * changes what a given number returns.
             */
            fun getByOrdinal(ordinal: Int): TypeOfSale? {
                for (e in values()) {
                    if (e.ordinal == ordinal) return e
                }
                return null
            }
        }
    }

    enum class TypeNavigationService(val value: Int){
        YANDEX_MAPS(0),
        YANDEX_NAVIGATION(1),
        GOOGLE(2),
        GIS2(3);

        fun toTitleString(context: Context): String{
            return when(this){
                YANDEX_MAPS -> context.getString(R.string.navigation_service_yandex_maps)
                YANDEX_NAVIGATION -> context.getString(R.string.navigation_service_yandex_navigator)
                GOOGLE -> context.getString(R.string.navigation_service_google)
                GIS2 -> context.getString(R.string.navigation_service_2gis)
            }
        }

        companion object{
            /**
             * The same scan over the stored value, for example getById(2) returns GOOGLE and
             * getById(4) returns null.
             */
            fun getById(id: Int): TypeNavigationService? {
                for (e in values()) if (e.value == id) return e
                return null
            }
            fun getByOrdinal(ordinal: Int): TypeNavigationService? {
                for (e in values()) if (e.ordinal == ordinal) return e
                return null
            }
        }
    }

    enum class DeliveriesOrderBy(val value: Int){
        PRIORITY(0),
        DATE_FROM(1);

        fun toTitleString(context: Context): String{
            return when(this){
                PRIORITY -> context.getString(R.string.deliveries_order_by_priority)
                DATE_FROM -> context.getString(R.string.deliveries_order_date_from)
            }
        }

        companion object{
            /**
             * Scans the stored value; for example 1 gives DATE_FROM.
             */
            fun getById(id: Int): DeliveriesOrderBy? {
                for (e in values()) {
                    if (e.value == id) return e
                }
                return null
            }
            fun getByOrdinal(ordinal: Int): DeliveriesOrderBy? {
                for (e in values()) {
                    if (e.ordinal == ordinal) return e
                }
                return null
            }
        }
    }

    enum class SettingsCreateOrderWithFiscalTags(val value: Int){
        USUAL(0),
        ASK(1),
        AGENT(2);

        fun toTitleString(context: Context): String{
            return when(this){
                USUAL -> context.getString(R.string.type_create_doc_with_fiscal_tags_usual)
                ASK -> context.getString(R.string.type_create_doc_with_fiscal_tags_ask)
                AGENT -> context.getString(R.string.type_create_doc_with_fiscal_tags_agent)
            }
        }

        companion object{
            /**
             * For example getById(1) returns ASK; anything outside 0 to 2 returns null.
             */
            fun getById(id: Int): SettingsCreateOrderWithFiscalTags? {
                for (e in values()) {
                    if (e.value == id) return e
                }
                return null
            }
            fun getByOrdinal(ordinal: Int): SettingsCreateOrderWithFiscalTags? {
                for (e in values()) {
                    if (e.ordinal == ordinal) return e
                }
                return null
            }
        }
    }

    /**
     * Each constant carries a column count as well as its id: TILE has 2 and LIST has 1.
     */
    enum class ArtsViewType(val id: Int, val columnCount: Int){
        TILE(0,2),
        LIST(1,1);

        /** Call form of columnCount, as some callers use it. */
        @JvmName("getColumnCountAlias") fun getColumnCount(): Int = columnCount

        fun toTitleString(context: Context): String{
            return when(this){
                TILE ->  context.getString(R.string.arts_view_type_tile)
                LIST -> context.getString(R.string.arts_view_type_list)
            }
        }

        companion object{
            fun getById(id: Int): ArtsViewType? {
                for (e in values()) {
                    if (e.id == id) return e
                }
                return null
            }
            /**
             * Compares against the localized title for the given Context, so a title saved under
             * another language returns null. If two titles were equal, the earlier constant would
             * win.
             */
            fun getByTitle(context: Context, title: String): ArtsViewType? {
                for (e in values()) {
                    if (e.toTitleString(context) == title) return e
                }
                return null
            }
        }
    }

    enum class PaymentStates(val id: Int) {
        NOT_PAID(0),
        PARTIALLY_PAID(1),
        FULLY_PAID(2);

        fun toTitleString(context: Context): String{
            // The when only picks the resource id, and a single getString call resolves it.
            return context.getString(when(this){
                NOT_PAID -> R.string.delivery_not_paid
                PARTIALLY_PAID -> R.string.delivery_partially_paid
                FULLY_PAID -> R.string.delivery_fully_paid
            }
            )
        }

        fun toColorInt(context: Context): Int{
            // ContextCompat resolves the color resource for this context and returns it as an ARGB
            // integer.
            return ContextCompat.getColor(context,when(this){
                NOT_PAID -> R.color.paymentStateNotPaid
                PARTIALLY_PAID -> R.color.paymentStatePartiallyPaid
                FULLY_PAID -> R.color.paymentStateFullyPaid
            })
        }

        companion object{
            /**
             * Unlike the other enums, this one can only be looked up by id.
             */
            fun getById(id: Int): PaymentStates? {
                for (e in values()) {
                    if (e.id == id) return e
                }
                return null
            }
        }
    }
}
