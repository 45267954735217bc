/*
 * Reads and writes rows of the local Users table through the shared SQLiteDB instance and maps
 * each row to a User object. Every query selects the same column set with IFNULL defaults and
 * copies the cursor into User fields. The four role flags are stored as 1/0 integers and read back
 * as "greater than zero". Updates and deletes key on ServerID, and inserts leave ID to the table.
 * Each method catches its own failures: the write methods and getUsers show an error through
 * Utils.showError, while the other reads only print the stack trace and return what they had built
 * so far. getUsersForAdminModule relies on addDefaultUser and getUsersCount to seed an
 * administrator when none exists.
 */
package com.galnodex.datamobile.trade.repositories.local

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.User

class UserLocalRepo {
	/**
	 * Adds one user row, storing each Boolean role as 1 or 0; the bound values must stay in the
	 * same order as the column list. Nothing is returned, so a caller learns of a failure only
	 * through the error dialog.
	 */
	fun insertInDB(user: User) {
		try {
			// Values are passed as bound parameters
			val SQL = "INSERT INTO Users \r\n" +
					" (ServerID, Name, Password, Barcode, IsAdmin, IsSeller, IsDelivery, CanChangePrice) \n" +
					" VALUES( \n" +
					"?, \n" +
					"?, \n" +
					"?, \n" +
					"?, \n" +
					"?, \n" +
					"?, \n" +
					"?, \n" +
					"? \n) "
			SQLiteDB.getInstance().execSQL(SQL, arrayOf<Any?>(
					user.serverID,
					user.name,
					user.password,
					user.barcode,
					if (user.isAdmin) 1 else 0,
					if (user.isSeller) 1 else 0,
					if (user.isDelivery) 1 else 0,
					if (user.isCanChangePrice) 1 else 0))
		} catch (ex: Exception) {
			ex.printStackTrace()
			// Prefixing with an empty string turns a null exception message into the text "null",
			// so the dialog always receives a string.
			Utils.showError(
					Utils.getResourcesString(R.string.sql_error_insert_user),
					"" + ex.message)
		}
	}

	/**
	 * Overwrites name, roles, password and barcode of every row whose ServerID equals the user's.
	 * The ServerID is written into the SQL text, while the other values are bound. Returns true
	 * whenever the statement runs without throwing, including when no row matched, and returns
	 * false after showing an error.
	 */
	fun updateInDBByServerID(user: User): Boolean {
		try {
			val SQL = "UPDATE " + SQLiteDB.TABLE_Users + " \n" +
					" SET \n" +
					"Name = ?, " +
					"IsAdmin = ?, " +
					"IsSeller = ?, " +
					"IsDelivery = ?, " +
					"CanChangePrice = ?, " +
					"Password = ?, " +
					"Barcode = ? \n" +
					"WHERE ServerID = " + user.serverID
			SQLiteDB.getInstance().execSQL(SQL, arrayOf<Any?>(
					user.name,
					if (user.isAdmin) 1 else 0,
					if (user.isSeller) 1 else 0,
					if (user.isDelivery) 1 else 0,
					if (user.isCanChangePrice) 1 else 0,
					user.password,
					user.barcode))
			return true
		} catch (ex: Exception) {
			ex.printStackTrace()
			Utils.showError(
					Utils.getResourcesString(R.string.sql_error_update_user),
					"" + ex.message)
			return false
		}
	}

	/**
	 * Removes every row with the given ServerID. Returns true when execSQL does not throw, even if
	 * nothing was deleted, and returns false after showing an error.
	 */
	fun deleteFromDBByServerID(serverID: Int): Boolean {
		try {
			val sql = "DELETE FROM " + SQLiteDB.TABLE_Users + "\n" +
					"WHERE ServerID = " + serverID
			SQLiteDB.getInstance().execSQL(sql)
			return true
		} catch (ex: Exception) {
			ex.printStackTrace()
			Utils.showError(
					Utils.getResourcesString(R.string.sql_error_delete_user),
					"" + ex.message)
		}

		return false
	}

	/**
	 * Builds one query from a fixed column list and splices the caller's clauses into the
	 * placeholders, so where and order must carry their own keywords, e.g. where = "WHERE IsSeller
	 * = 1" and order = "ORDER BY Name". When Utils.nullOrEmpty reports an argument as null or
	 * empty, its placeholder is replaced by nothing.
	 */
	fun getUsers(where: String? = null, order: String? = null): ArrayList<User> {
		val result = ArrayList<User>()
		var sb = ""
		try {
			var SQLScript = "SELECT \n" +
					"IFNULL(ID, 0) as ID,\n" +
					"IFNULL(ServerID, '') as ServerID, \n" +
					"IFNULL(Name, '') as Name, \n" +
					"IFNULL(Password, '') as Password, \n" +
					"IFNULL(IsAdmin, 0) as IsAdmin, \n" +
					"IFNULL(IsDelivery, 0) as IsDelivery, \n" +
					"IFNULL(IsSeller, 0) as IsSeller, \n" +
					"IFNULL(CanChangePrice, 0) as CanChangePrice, \n" +
					"IFNULL(Barcode, '') as Barcode \n" +
					"FROM " + SQLiteDB.TABLE_Users + " \n --<WHERE>\n --<ORDER>"
			sb = if (Utils.nullOrEmpty(where)) "" else where!!
			// replace swaps the whole placeholder, including its leading "--", so the inserted
			// clause is not left inside a SQL line comment.
			SQLScript = SQLScript.replace("--<WHERE>", sb)
			sb = if (Utils.nullOrEmpty(order)) "" else order!!
			SQLScript = SQLScript.replace("--<ORDER>", sb)
			val rc = SQLiteDB.getInstance().rawQuery(SQLScript, null)
			while (rc.moveToNext()) {
				val us = User()
				us.id = rc.getInt(rc.getColumnIndex("ID"))
				// A null ServerID comes back from IFNULL as an empty string, and SQLite's integer
				// conversion reads that as 0.
				us.serverID = rc.getInt(rc.getColumnIndex("ServerID"))
				us.name = rc.getString(rc.getColumnIndex("Name"))
				us.password = rc.getString(rc.getColumnIndex("Password"))
				us.isAdmin = rc.getInt(rc.getColumnIndex("IsAdmin")) > 0
				us.isSeller = rc.getInt(rc.getColumnIndex("IsSeller")) > 0
				us.isDelivery = rc.getInt(rc.getColumnIndex("IsDelivery")) > 0
				us.isCanChangePrice = rc.getInt(rc.getColumnIndex("CanChangePrice")) > 0
				us.barcode = rc.getString(rc.getColumnIndex("Barcode"))
				result.add(us)
			}
			rc.close()
		} catch (ex: Exception) {
			ex.printStackTrace()
			// Unlike most of the other reads, this one also shows an error dialog; the list
			// returned holds any rows read before the failure.
			Utils.showError(
					Utils.getResourcesString(R.string.res_error_get_users),
					ex.message)
		}

		return result
	}


	/**
	 * Returns the user with this barcode, or null when no row matches or the query fails. The loop
	 * overwrites result on each row, so with duplicate barcodes the last one in Name order is
	 * returned.
	 */
	fun getUserByBC(barcode: String): User? {
		var result: User? = null
		try {
			val sql = "SELECT \n" +
					"IFNULL(ID, 0) as ID,\n" +
					"IFNULL(ServerID, '') as ServerID, \n" +
					"IFNULL(Name, '') as Name, \n" +
					"IFNULL(Password, '') as Password, \n" +
					"IFNULL(IsAdmin, 0) as IsAdmin, \n" +
					"IFNULL(IsDelivery, 0) as IsDelivery, \n" +
					"IFNULL(IsSeller, 0) as IsSeller, \n" +
					"IFNULL(CanChangePrice, 0) as CanChangePrice, \n" +
					"IFNULL(Barcode, '') as Barcode \n" +
					"FROM " + SQLiteDB.TABLE_Users + "\n" +
					"WHERE Barcode = ? \n ORDER BY Name"
			val rc = SQLiteDB.getInstance().rawQuery(sql, arrayOf(barcode))
			while (rc.moveToNext()) {
				result = User()
				result.id = rc.getInt(rc.getColumnIndex("ID"))
				result.serverID = rc.getInt(rc.getColumnIndex("ServerID"))
				result.name = rc.getString(rc.getColumnIndex("Name"))
				result.password = rc.getString(rc.getColumnIndex("Password"))
				result.isAdmin = rc.getInt(rc.getColumnIndex("IsAdmin")) > 0
				result.isSeller = rc.getInt(rc.getColumnIndex("IsSeller")) > 0
				result.isDelivery = rc.getInt(rc.getColumnIndex("IsDelivery")) > 0
				result.isCanChangePrice = rc.getInt(rc.getColumnIndex("CanChangePrice")) > 0
				result.barcode = rc.getString(rc.getColumnIndex("Barcode"))
			}
			rc.close()
		} catch (ex: Exception) {
			ex.printStackTrace()
		}

		return result
	}

	/**
	 * Lists every user whose IsAdmin is 0 or null, sorted by name. On failure it returns the rows
	 * read so far and shows no dialog.
	 */
	fun getModuleUsers(): ArrayList<User> {
		val result = ArrayList<User>()
		try {
			val sql = "SELECT \n" +
					"IFNULL(ID, 0) as ID,\n" +
					"IFNULL(ServerID, '') as ServerID, \n" +
					"IFNULL(Name, '') as Name, \n" +
					"IFNULL(Password, '') as Password, \n" +
					"IFNULL(IsAdmin, 0) as IsAdmin, \n" +
					"IFNULL(IsDelivery, 0) as IsDelivery, \n" +
					"IFNULL(IsSeller, 0) as IsSeller, \n" +
					"IFNULL(CanChangePrice, 0) as CanChangePrice, \n" +
					"IFNULL(Barcode, '') as Barcode \n" +
					"FROM " + SQLiteDB.TABLE_Users + "\n" +
					"WHERE IFNULL(IsAdmin, 0) = 0 \n" +
					"ORDER BY Name"
			val rc = SQLiteDB.getInstance().rawQuery(sql, null)
			while (rc.moveToNext()) {
				val us = User()
				us.id = rc.getInt(rc.getColumnIndex("ID"))
				us.serverID = rc.getInt(rc.getColumnIndex("ServerID"))
				us.name = rc.getString(rc.getColumnIndex("Name"))
				us.password = rc.getString(rc.getColumnIndex("Password"))
				us.isAdmin = rc.getInt(rc.getColumnIndex("IsAdmin")) > 0
				us.isSeller = rc.getInt(rc.getColumnIndex("IsSeller")) > 0
				us.isDelivery = rc.getInt(rc.getColumnIndex("IsDelivery")) > 0
				us.isCanChangePrice = rc.getInt(rc.getColumnIndex("CanChangePrice")) > 0
				us.barcode = rc.getString(rc.getColumnIndex("Barcode"))
				result.add(us)
			}
			rc.close()
		} catch (ex: Exception) {
			ex.printStackTrace()
		}

		return result
	}

	/**
	 * Counts all users when isAdmin is null; otherwise it counts only admins (true) or only
	 * non-admins (false), treating a null IsAdmin as non-admin. For example, getUsersCount(true)
	 * runs SELECT COUNT(*) ... WHERE IFNULL(IsAdmin, 0) = 1. Returns 0 on failure.
	 */
	fun getUsersCount(isAdmin: Boolean? = null): Int {
		var result = 0
		try {
			var sql = "SELECT COUNT(*) AS Qty\n" +
					" FROM " + SQLiteDB.TABLE_Users
			if (isAdmin != null) {
				sql += " \nWHERE IFNULL(IsAdmin, 0) = " + if (isAdmin) 1 else 0
			}
			val rc = SQLiteDB.getInstance().rawQuery(sql, null)
			while (rc.moveToNext()) {
				result = rc.getInt(rc.getColumnIndex("Qty"))
			}
			rc.close()
		} catch (ex: Exception) {
			ex.printStackTrace()
		}

		return result
	}

	/**
	 * True when at least one row shares the user's ServerID; false when none does or when the
	 * query fails.
	 */
	fun inDB(user: User): Boolean {
		var result = false
		try {
			val SQLScript = "SELECT COUNT(*) AS Qty\n" +
					" FROM " + SQLiteDB.TABLE_Users +
					"\nWHERE ServerID = " + user.serverID
			val rc = SQLiteDB.getInstance().rawQuery(SQLScript, null)
			while (rc.moveToNext()) {
				result = rc.getInt(rc.getColumnIndex("Qty")) > 0
			}
			rc.close()
		} catch (ex: Exception) {
			ex.printStackTrace()
		}

		return result
	}

	// Отримує користувачів з ознакою isDelivery (крім адміністраторів і поточного) разом із пунктом «Всем»
	fun getDeliveryUsersForChangeOwner(): ArrayList<User> {
		val result = ArrayList<User>()
		try {
			// The first entry is a synthetic user with ServerID 0 rather than a table row. It is
			// added before the query, so it stays first and is still returned if the query fails.
			val allUser = User()
			allUser.name = "Всем"
			allUser.serverID = 0
			result.add(allUser)
			// If Core.currentUser is null, the condition becomes "ServerID != null", which SQL
			// never evaluates to true, so only the synthetic entry is returned.
			val sql = "SELECT \n" +
					"IFNULL(ID, 0) as ID,\n" +
					"IFNULL(ServerID, '') as ServerID, \n" +
					"IFNULL(Name, '') as Name, \n" +
					"IFNULL(Password, '') as Password, \n" +
					"IFNULL(IsAdmin, 0) as IsAdmin, \n" +
					"IFNULL(IsDelivery, 0) as IsDelivery, \n" +
					"IFNULL(IsSeller, 0) as IsSeller, \n" +
					"IFNULL(CanChangePrice, 0) as CanChangePrice, \n" +
					"IFNULL(Barcode, '') as Barcode \n" +
					"FROM " + SQLiteDB.TABLE_Users + "\n" +
					"WHERE IFNULL(IsDelivery, 0) = 1    AND IFNULL(IsAdmin, 0) = 0 \n" +
					"   AND ServerID != " + Core.currentUser?.serverID
			val rc = SQLiteDB.getInstance().rawQuery(sql, null)
			while (rc.moveToNext()) {
				val us = User()
				us.id = rc.getInt(rc.getColumnIndex("ID"))
				us.serverID = rc.getInt(rc.getColumnIndex("ServerID"))
				us.name = rc.getString(rc.getColumnIndex("Name"))
				us.password = rc.getString(rc.getColumnIndex("Password"))
				us.isAdmin = rc.getInt(rc.getColumnIndex("IsAdmin")) > 0
				us.isSeller = rc.getInt(rc.getColumnIndex("IsSeller")) > 0
				us.isDelivery = rc.getInt(rc.getColumnIndex("IsDelivery")) > 0
				us.isCanChangePrice = rc.getInt(rc.getColumnIndex("CanChangePrice")) > 0
				us.barcode = rc.getString(rc.getColumnIndex("Barcode"))
				result.add(us)
			}
			rc.close()
		} catch (ex: Exception) {
			ex.printStackTrace()
		}

		return result
	}

	/**
	 * Runs a fresh query for non-admin sellers on every access. CanChangePrice is not selected, so
	 * isCanChangePrice keeps whatever value a new User starts with.
	 */
	val sellerUsers: List<User>
		get() {
			val result = ArrayList<User>()
			try {
				val sql = "SELECT \n" +
						"IFNULL(ID, 0) as ID,\n" +
						"IFNULL(ServerID, '') as ServerID, \n" +
						"IFNULL(Name, '') as Name, \n" +
						"IFNULL(Password, '') as Password, \n" +
						"IFNULL(IsAdmin, 0) as IsAdmin, \n" +
						"IFNULL(IsDelivery, 0) as IsDelivery, \n" +
						"IFNULL(IsSeller, 0) as IsSeller, \n" +
						"IFNULL(Barcode, '') as Barcode \n" +
						"FROM " + SQLiteDB.TABLE_Users + "\n" +
						"WHERE IFNULL(IsSeller, 0) = 1 AND IFNULL(IsAdmin, 0) = 0"
				val rc = SQLiteDB.getInstance().rawQuery(sql, null)
				while (rc.moveToNext()) {
					val us = User()
					us.id = rc.getInt(rc.getColumnIndex("ID"))
					us.serverID = rc.getInt(rc.getColumnIndex("ServerID"))
					us.name = rc.getString(rc.getColumnIndex("Name"))
					us.password = rc.getString(rc.getColumnIndex("Password"))
					us.isAdmin = rc.getInt(rc.getColumnIndex("IsAdmin")) > 0
					us.isSeller = rc.getInt(rc.getColumnIndex("IsSeller")) > 0
					us.isDelivery = rc.getInt(rc.getColumnIndex("IsDelivery")) > 0
					us.barcode = rc.getString(rc.getColumnIndex("Barcode"))
					result.add(us)
				}
				rc.close()
			} catch (ex: Exception) {
				ex.printStackTrace()
			}

			return result
		}

	/**
	 * Returns the administrators, substituting a fixed display name when Name is empty. When none
	 * exist, it seeds one and reads again.
	 */
	fun getUsersForAdminModule(): List<User> {
		val result = ArrayList<User>()
		try {
			val sql = "SELECT \n" +
					"IFNULL(ID, 0) as ID,\n" +
					"IFNULL(ServerID, '') as ServerID, \n" +
					"IFNULL(Name, '') as Name, \n" +
					"IFNULL(Password, '') as Password, \n" +
					"IFNULL(IsAdmin, 0) as IsAdmin, \n" +
					"IFNULL(IsDelivery, 0) as IsDelivery, \n" +
					"IFNULL(IsSeller, 0) as IsSeller, \n" +
					"IFNULL(Barcode, '') as Barcode \n" +
					"FROM " + SQLiteDB.TABLE_Users + "\n" +
					"WHERE IFNULL(IsAdmin, 0) = 1 \n" +
					"ORDER BY IsAdmin DESC"
			val rc = SQLiteDB.getInstance().rawQuery(sql, null)
			while (rc.moveToNext()) {
				val us = User()
				us.id = rc.getInt(rc.getColumnIndex("ID"))
				us.serverID = rc.getInt(rc.getColumnIndex("ServerID"))
				us.name = if (rc.getString(rc.getColumnIndex("Name")) == "")
					"Администратор"
				else
					rc.getString(rc.getColumnIndex("Name"))
				us.password = rc.getString(rc.getColumnIndex("Password"))
				us.isAdmin = rc.getInt(rc.getColumnIndex("IsAdmin")) > 0
				us.isSeller = rc.getInt(rc.getColumnIndex("IsSeller")) > 0
				us.isDelivery = rc.getInt(rc.getColumnIndex("IsDelivery")) > 0
				us.barcode = rc.getString(rc.getColumnIndex("Barcode"))
				result.add(us)
			}
			rc.close()
			// No administrator yet: create the default one and read again
			if (result.isEmpty()) {
				addDefaultUser()
				// The retry runs only if the count now finds an admin, so a failed insert cannot
				// cause endless recursion. The second call finds the new row and returns without
				// seeding again.
				if (getUsersCount(true) > 0) return getUsersForAdminModule()
			}
		} catch (ex: Exception) {
			ex.printStackTrace()
		}

		return result
	}

	/**
	 * Inserts an admin with ServerID -1, an empty password and no other role; the barcode is left
	 * at the User default. If the insert fails, the only report is insertInDB's error dialog.
	 */
	fun addDefaultUser() {
		val user = User()
		user.isAdmin = true
		user.isDelivery = false
		user.isSeller = false
		user.name = "Администратор"
		user.serverID = -1
		user.password = ""
		insertInDB(user)
	}
}
