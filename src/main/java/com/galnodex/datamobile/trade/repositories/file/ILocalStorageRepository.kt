/*
 * Declares one check: whether the stored data was already migrated.
 */
package com.galnodex.datamobile.trade.repositories.file

interface ILocalStorageRepository {
    fun wasMigrated(): Boolean

}
