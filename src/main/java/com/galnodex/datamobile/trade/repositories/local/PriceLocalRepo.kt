/*
 * Stores prices in the local Prices table, each keyed by serverID and carrying price, sale price
 * and artCharServerID. It offers only insert, update and delete, with no readers. Each method
 * catches its own exceptions and reports them with Utils.showError; the insert then returns
 * nothing, and the update and delete return false.
 */
package com.galnodex.datamobile.trade.repositories.local

import android.database.sqlite.SQLiteDatabase

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Price

/**
 * Репозиторий взаимодействия с таблицей цен товаров в локальной БД
 *
 **/

class PriceLocalRepo {

    /**
     * Вставка цены товара в базу
     *
     * @param price цена товара
     */
    fun insertInDB(price: Price) {

        try {
            val db: SQLiteDatabase = SQLiteDB.getInstance()

            // No parameters are bound: serverID, both price values and artCharServerID are each
            // inlined as a quoted literal, so the statement text holds their toString form.
            val queryText = "INSERT INTO Prices \r\n (ServerID, Price, PriceSale, ArtChar_ServerID) \n VALUES( \n" +
                    "'" + price.serverID + "', \n" +
                    "'" + price.priceValue + "', \n" +
                    "'" + price.priceSaleValue + "', \n" +
                    "'" + price.artCharServerID + "' \n" +
                    ") "

            db.execSQL(queryText)

        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.sql_error_insert_price), "" + e.message)
        }
    }

    /**
     * Обновление цены товара в базе по серверному идентфиикатору объекта
     *
     * @param price цена товара
     */
    fun updateInDBByServerID(price: Price): Boolean {

        return try {
            val db: SQLiteDatabase = SQLiteDB.getInstance()

            // Сборка запроса
            val queryText = "UPDATE " + SQLiteDB.TABLE_Prices + " \n SET \n" +
                    "Price = '" + price.priceValue + "', PriceSale = '" + price.priceSaleValue + "'," +
                    " ArtChar_ServerID = '" + price.artCharServerID + "' \n" +
                    "WHERE ServerID = " + price.serverID

            db.execSQL(queryText)
            true

        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.sql_error_update_price), "" + e.message)
            false
        }
    }

    /**
     * Удаление цены товара по серверному идентфикатору
     *
     * @param serverID серверный идентификатор цены товара
     */
    fun deleteFromDBByServerID(serverID: Int): Boolean {

        return try {
            val db: SQLiteDatabase = SQLiteDB.getInstance()

            val queryText = "DELETE FROM " + SQLiteDB.TABLE_Prices + "\n" +
                    "WHERE ServerID = $serverID"

            // Returns true whether or not a price with serverID existed.
            db.execSQL(queryText)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.sql_error_delete_price), "" + e.message)
            false
        }
    }

}
