/*
 * Static helpers that build SQL text by string concatenation and run it on the shared SQLiteDB
 * instance, either to delete rows or to read a single COUNT or sequence value. The readers walk
 * the cursor, keep the last row's value and close the cursor. If anything throws, they fall back
 * to 0 or false, and several of them also show an error dialog through Utils. The per-user
 * document counters read the current user's ServerID from Core, so a current user must be set
 * before they run. They also take an optional SQL fragment that is appended to each WHERE block.
 */
package com.galnodex.datamobile.trade.common.helpers;

import android.database.Cursor;

import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.Core;

public class SQLQuery {

  /**
   * Deletes every row of the named table but keeps the table itself. The name is inserted
   * verbatim, so it must be a valid table identifier. If execSQL throws, the method shows an error
   * dialog, prints the stack trace and returns false.
   */
  public static boolean clearTable(String tableName) {
    try {
      String delSQL = "DELETE FROM " + tableName;
      SQLiteDB.getInstance().execSQL(delSQL);

      return true;
    } catch (Exception ex) {
      Utils.showError(Utils.getResourcesString(R.string.res_error), ex.getMessage());
      ex.printStackTrace();

      return false;
    }
  }

  // Получить количество записей в таблице
  public static int getCountRowsInTable(String tableName, String filter) {
    int result = 0;
    try {
      // The filter is appended after the FROM line as raw SQL, so it must carry its own keyword,
      // e.g. "WHERE IsTaken = 1". A null filter adds nothing, and the whole table is counted.
      String query = "SELECT COUNT(*) as Qty" + "\n" + "FROM " + tableName + "\n"
              + ((filter == null) ? "" : filter);

      Cursor dbCursor = SQLiteDB.getInstance().rawQuery(query, null);
      // COUNT(*) returns exactly one row, so the loop assigns result once.
      while (dbCursor.moveToNext()) {
        result = dbCursor.getInt(dbCursor.getColumnIndex("Qty"));
      }
      dbCursor.close();
    } catch (Exception ex) {
      ex.printStackTrace();
      // Unlike clearTable, a failure here shows no dialog and simply reads as zero rows.
      return 0;
    }
    return result;
  }

  // Получить номер последнего автоинкрементного поля в таблице
  public static int getLastAutoincrementID(String tableName) {
    int result = 0;
    try {
      // SQLite keeps one sqlite_sequence row per AUTOINCREMENT table, holding the largest rowid
      // issued so far. If the table has no such row, the loop never runs and the result stays 0.
      String query = "SELECT seq AS RowID FROM sqlite_sequence WHERE name=" + "'" + tableName
              + "'";

      Cursor dbCursor = SQLiteDB.getInstance().rawQuery(query, null);

      while (dbCursor.moveToNext()) {
        result = dbCursor.getInt(dbCursor.getColumnIndex("RowID"));
      }

      dbCursor.close();

      return result;
    } catch (Exception ex) {
      Utils.showError(Utils.getResourcesString(R.string.res_error), ex.getMessage());
      ex.printStackTrace();

      return 0;
    }
  }

  // Документы доставки

  // Проверка наличия документа приема товаров в базе
  public static boolean isDeliveryInBase(int ServerID) {
    try {
      // The ServerID is inlined as a number, and the COUNT gives a single row whose Qty is above 0
      // when at least one matching row exists.
      String query = " SELECT COUNT(*) as Qty" + "\n" + "FROM " + SQLiteDB.TABLE_Deliveries + "\n"
              + "WHERE ServerID = " + ServerID;

      Cursor dbCursor = SQLiteDB.getInstance().rawQuery(query, null);
      while (dbCursor.moveToNext()) {
        if (dbCursor.getInt(dbCursor.getColumnIndex("Qty")) > 0) {
          // The cursor is closed before the early return because the close after the loop is
          // skipped on this path.
          dbCursor.close();

          return true;
        }
      }

      dbCursor.close();
      return false;

    } catch (Exception ex) {
      Utils.showError(Utils.getResourcesString(R.string.res_error_get_count_delivery),
              ex.getMessage());

      // On error the document is reported as absent, after a dialog with the delivery-specific
      // error title.
      return false;
    }
  }

  // Проверка наличия документа задание на приемку в базе
  public static boolean isDeliveryTaskInBase(int ServerID) {
    try {
      // This is the same single-row COUNT check as isDeliveryInBase, run against the delivery task
      // table and using its own error title.
      String query = " SELECT COUNT(*) as Qty" + "\n" + "FROM " + SQLiteDB.TABLE_DeliveryTasks
              + "\n" + "WHERE ServerID = " + ServerID;
      Cursor dbCursor = SQLiteDB.getInstance().rawQuery(query, null);
      while (dbCursor.moveToNext()) {
        if (dbCursor.getInt(dbCursor.getColumnIndex("Qty")) > 0) {
          dbCursor.close();

          return true;
        }
      }

      dbCursor.close();
      return false;
    } catch (Exception ex) {
      Utils.showError(Utils.getResourcesString(R.string.res_error_get_count_delivery_task),
              ex.getMessage());

      return false;
    }
  }

  // Проверка наличия документа возврат доставки в базе
  public static boolean isDeliveryRefundInBase(int ServerID) {
    try {
      // This is the same COUNT check, run against the delivery refund table.
      String query = " SELECT COUNT(*) as Qty" + "\n" + "FROM " + SQLiteDB.TABLE_DeliveryRefunds
              + "\n" + "WHERE ServerID = " + ServerID;
      Cursor dbCursor = SQLiteDB.getInstance().rawQuery(query, null);
      while (dbCursor.moveToNext()) {
        if (dbCursor.getInt(dbCursor.getColumnIndex("Qty")) > 0) {
          dbCursor.close();

          return true;
        }
      }

      dbCursor.close();
      return false;
    } catch (Exception ex) {
      Utils.showError(Utils.getResourcesString(R.string.res_error_get_count_delivery_refunds),
              ex.getMessage());

      return false;
    }
  }

  // Проверка наличия строки документа приема товаров в базе
  public static boolean isDeliveryDetailInBase(int ServerID) {
    try {
      // Here the check is on detail rows. A ServerID of one detail line is enough to return true.
      String query = " SELECT COUNT(*) as Qty" + "\n" + "FROM " + SQLiteDB.TABLE_DeliveryDetails
              + "\n" + "WHERE ServerID = " + ServerID;
      Cursor dbCursor = SQLiteDB.getInstance().rawQuery(query, null);
      while (dbCursor.moveToNext()) {
        if (dbCursor.getInt(dbCursor.getColumnIndex("Qty")) > 0) {
          dbCursor.close();

          return true;
        }
      }

      dbCursor.close();
      return false;
    } catch (Exception ex) {
      Utils.showError(Utils.getResourcesString(R.string.res_error_get_count_delivery_detail),
              ex.getMessage());

      return false;
    }
  }

  // Очистить от битых данных пользователя
  public static void deleteAllSellerData_IncorrectGUID() {
    // Empties the order and order-refund tables, each group's details and payments before its
    // header. It then removes the SyncStack rows whose TableName names any of these six tables, so
    // the queue keeps no entries for the cleared tables.
    try {
      SQLiteDB.getInstance().execSQL("DELETE FROM " + SQLiteDB.TABLE_OrderDetails);
      SQLiteDB.getInstance().execSQL("DELETE FROM " + SQLiteDB.TABLE_OrderPayments);
      SQLiteDB.getInstance().execSQL("DELETE FROM " + SQLiteDB.TABLE_Orders);

      SQLiteDB.getInstance().execSQL("DELETE FROM " + SQLiteDB.TABLE_OrderRefundDetails);
      SQLiteDB.getInstance().execSQL("DELETE FROM " + SQLiteDB.TABLE_OrderRefundPayments);
      SQLiteDB.getInstance().execSQL("DELETE FROM " + SQLiteDB.TABLE_OrderRefunds);

      // The table constant is wrapped in single quotes because it is compared as a string value of
      // the TableName column.
      SQLiteDB.getInstance().execSQL("DELETE FROM " + SQLiteDB.TABLE_SyncStack + " WHERE TableName = '" +
              SQLiteDB.TABLE_Orders + "'");
      SQLiteDB.getInstance().execSQL("DELETE FROM " + SQLiteDB.TABLE_SyncStack + " WHERE TableName = '" +
              SQLiteDB.TABLE_OrderPayments + "'");
      SQLiteDB.getInstance().execSQL("DELETE FROM " + SQLiteDB.TABLE_SyncStack + " WHERE TableName = '" +
              SQLiteDB.TABLE_OrderDetails + "'");

      SQLiteDB.getInstance().execSQL("DELETE FROM " + SQLiteDB.TABLE_SyncStack + " WHERE TableName = '" +
              SQLiteDB.TABLE_OrderRefunds + "'");
      SQLiteDB.getInstance().execSQL("DELETE FROM " + SQLiteDB.TABLE_SyncStack + " WHERE TableName = '" +
              SQLiteDB.TABLE_OrderRefundPayments + "'");
      SQLiteDB.getInstance().execSQL("DELETE FROM " + SQLiteDB.TABLE_SyncStack + " WHERE TableName = '" +
              SQLiteDB.TABLE_OrderRefundDetails + "'");
    } catch (Exception ex) {
      // There is no transaction, so a failure stops at the failing statement and leaves the
      // earlier deletions applied. The user sees nothing beyond the printed stack trace.
      ex.printStackTrace();
    }
  }

  // Очистить от битых данных пользователя
  public static void deleteAllDeliveryData_IncorrectGUID() {
    try {
      // Clears all eight delivery tables, with children before their headers, and then deletes the
      // SyncStack entries for the same eight tables.
      SQLiteDB.getInstance().execSQL("DELETE FROM " + SQLiteDB.TABLE_DeliveryDetails);
      SQLiteDB.getInstance().execSQL("DELETE FROM " + SQLiteDB.TABLE_DeliveryPayments);
      SQLiteDB.getInstance().execSQL("DELETE FROM " + SQLiteDB.TABLE_DeliveryPrepayments);
      SQLiteDB.getInstance().execSQL("DELETE FROM " + SQLiteDB.TABLE_Deliveries);

      SQLiteDB.getInstance().execSQL("DELETE FROM " + SQLiteDB.TABLE_DeliveryRefundDetails);
      SQLiteDB.getInstance().execSQL("DELETE FROM " + SQLiteDB.TABLE_DeliveryRefundPayments);
      SQLiteDB.getInstance().execSQL("DELETE FROM " + SQLiteDB.TABLE_DeliveryRefunds);

      SQLiteDB.getInstance().execSQL("DELETE FROM " + SQLiteDB.TABLE_DeliveryTasks);

      SQLiteDB.getInstance().execSQL("DELETE FROM " + SQLiteDB.TABLE_SyncStack + " WHERE TableName = '" +
              SQLiteDB.TABLE_Deliveries + "'");
      SQLiteDB.getInstance().execSQL("DELETE FROM " + SQLiteDB.TABLE_SyncStack + " WHERE TableName = '" +
              SQLiteDB.TABLE_DeliveryDetails + "'");
      SQLiteDB.getInstance().execSQL("DELETE FROM " + SQLiteDB.TABLE_SyncStack + " WHERE TableName = '" +
              SQLiteDB.TABLE_DeliveryPayments + "'");
      SQLiteDB.getInstance().execSQL("DELETE FROM " + SQLiteDB.TABLE_SyncStack + " WHERE TableName = '" +
              SQLiteDB.TABLE_DeliveryPrepayments + "'");

      SQLiteDB.getInstance().execSQL("DELETE FROM " + SQLiteDB.TABLE_SyncStack + " WHERE TableName = '" +
              SQLiteDB.TABLE_DeliveryRefunds + "'");
      SQLiteDB.getInstance().execSQL("DELETE FROM " + SQLiteDB.TABLE_SyncStack + " WHERE TableName = '" +
              SQLiteDB.TABLE_DeliveryRefundDetails + "'");
      SQLiteDB.getInstance().execSQL("DELETE FROM " + SQLiteDB.TABLE_SyncStack + " WHERE TableName = '" +
              SQLiteDB.TABLE_DeliveryRefundPayments + "'");

      SQLiteDB.getInstance().execSQL("DELETE FROM " + SQLiteDB.TABLE_SyncStack + " WHERE TableName = '" +
              SQLiteDB.TABLE_DeliveryTasks + "'");
    } catch (Exception ex) {
      // As in the seller variant, statements that ran before a failure stay applied.
      ex.printStackTrace();
    }
  }

  // Получить количество взятых, активных пользователем документов
  public static int getQtyTakenDeliveryDocs(String DP) {
    int result = 0;
    // Builds one COUNT per table (deliveries, delivery refunds, delivery tasks), each limited to
    // taken, not-deleted rows owned by the current user, and adds them with UNION ALL and SUM. For
    // example, 2 taken deliveries, 1 refund and 0 tasks give 1+2+0=3. The CASE treats a NULL or
    // empty IsDeleted as 0. IFNULL turns a NULL owner into 0, which matches only a current user
    // whose ServerID is 0. DP is pasted after each WHERE block, so it must start with AND, and
    // null adds nothing.
    try {
      // 1. Формируем запрос получения количества документов
      String query = "SELECT SUM(d.Qty) AS Qty" + "\n" + "FROM (" + "\n"
              + "SELECT COUNT(*) as Qty" + "\n" + "FROM " + SQLiteDB.TABLE_Deliveries + "\n"
              + "WHERE IsTaken = 1 " + "\n"
              + "       AND (CASE IFNULL(IsDeleted, 0) WHEN '' THEN 0 ELSE IFNULL(IsDeleted, 0) END) = 0 "
              + "\n" + "       AND IFNULL(User_ServerID, 0) = "
              + Core.Companion.getCurrentUser().getServerID() + "\n"
              + ((DP == null) ? "" : DP) + "\n" + "UNION ALL" + "\n" + "SELECT COUNT(*) as Qty"
              + "\n" + "FROM " + SQLiteDB.TABLE_DeliveryRefunds + "\n" + "WHERE IsTaken = 1 "
              + "\n"
              + "       AND (CASE IFNULL(IsDeleted, 0) WHEN '' THEN 0 ELSE IFNULL(IsDeleted, 0) END) = 0 "
              + "\n" + "       AND IFNULL(User_ServerID, 0) = "
              + Core.Companion.getCurrentUser().getServerID()
              + "\n" + ((DP == null) ? "" : DP) + "\n" + "UNION ALL" + "\n"
              + "SELECT COUNT(*) as Qty" + "\n" + "FROM " + SQLiteDB.TABLE_DeliveryTasks + "\n"
              + "WHERE IsTaken = 1 " + "\n"
              + "       AND (CASE IFNULL(IsDeleted, 0) WHEN '' THEN 0 ELSE IFNULL(IsDeleted, 0) END) = 0 "
              + "\n" + "       AND IFNULL(User_ServerID, 0) = "
              + Core.Companion.getCurrentUser().getServerID()
              + "\n" + ((DP == null) ? "" : DP) + ")"
              + " AS d ";

      // 2. Выполняем запрос получения количества документов
      Cursor dbCursor = SQLiteDB.getInstance().rawQuery(query, null);
      // The outer SUM over the three-row subquery yields one row, so result is set once.
      while (dbCursor.moveToNext()) {
        result = dbCursor.getInt(dbCursor.getColumnIndex("Qty"));
      }
      dbCursor.close();
    } catch (Exception ex) {
      ex.printStackTrace();
      // Any failure, including a missing current user in Core, reads as zero documents.
      return 0;
    }
    return result;
  }

  // Количество заказов покупателей
  public static int getQtySellerOrders(String DP) {
    int result = 0;
    try {
      // Sums the counts of orders and order refunds whose User_ServerID equals the current user's.
      // There is no IsTaken or IsDeleted filter here, and no IFNULL on the owner, so rows with a
      // NULL owner are never counted. DP is appended after each WHERE line in the same way as in
      // the delivery counters.
      String query = "SELECT SUM(a.Qty) AS Qty " + "\n" + "FROM ( "
              + "  SELECT COUNT(*) as Qty" + "\n" + "   FROM " + SQLiteDB.TABLE_Orders + "\n"
              + "   WHERE User_ServerID = " + Core.Companion.getCurrentUser().getServerID()
              + "\n" + ((DP == null) ? "" : DP) + "\n" + "    UNION ALL " + "\n"
              + "    SELECT COUNT(*) as Qty" + "\n" + "   FROM "
              + SQLiteDB.TABLE_OrderRefunds + "\n" + "   WHERE User_ServerID = "
              + Core.Companion.getCurrentUser().getServerID() + "\n" + ((DP == null) ? ""
              : DP) + "\n"
              + " ) as a";

      // Выполняем запрос получения количества документов
      Cursor dbCursor = SQLiteDB.getInstance().rawQuery(query, null);
      // A single summed row comes back, and its Qty becomes the result.
      while (dbCursor.moveToNext()) {
        result = dbCursor.getInt(dbCursor.getColumnIndex("Qty"));
      }
      dbCursor.close();
    } catch (Exception ex) {
      ex.printStackTrace();
      return 0;
    }
    return result;
  }

  // Получить количество завершенных документов доставки
  public static int getQtyFinishedDeliveryDocs(String DP) {
    int result = 0;
    Cursor dbCursor;
    // Runs the same three-table sum as getQtyTakenDeliveryDocs with the added condition IsUnloaded
    // = 1. Each branch is therefore a subset of the taken count, and for the same DP the result
    // never exceeds it.
    try {
      // 1. Формируем запрос получения количества документов
      String query = "SELECT SUM(d.Qty) AS Qty" + "\n" + "FROM (" + "\n"
              + "SELECT COUNT(*) as Qty" + "\n" + "FROM " + SQLiteDB.TABLE_Deliveries + "\n"
              + "WHERE IsTaken = 1 " + "\n" + "       AND IsUnloaded = 1 " + "\n"
              + "       AND (CASE IFNULL(IsDeleted, 0) WHEN '' THEN 0 ELSE IFNULL(IsDeleted, 0) END) = 0 "
              + "\n" + "       AND IFNULL(User_ServerID, 0) = "
              + Core.Companion.getCurrentUser().getServerID() + "\n"
              + ((DP == null) ? "" : DP) + "\n" + "UNION ALL" + "\n" + "SELECT COUNT(*) as Qty"
              + "\n" + "FROM " + SQLiteDB.TABLE_DeliveryRefunds + "\n" + "WHERE IsTaken = 1 "
              + "\n" + "       AND IsUnloaded = 1 " + "\n"
              + "       AND (CASE IFNULL(IsDeleted, 0) WHEN '' THEN 0 ELSE IFNULL(IsDeleted, 0) END) = 0 "
              + "\n" + "       AND IFNULL(User_ServerID, 0) = "
              + Core.Companion.getCurrentUser().getServerID()
              + "\n" + ((DP == null) ? "" : DP) + "\n" + "UNION ALL" + "\n"
              + "SELECT COUNT(*) as Qty" + "\n" + "FROM " + SQLiteDB.TABLE_DeliveryTasks + "\n"
              + "WHERE IsTaken = 1 " + "\n" + "       AND IsUnloaded = 1 " + "\n"
              + "       AND (CASE IFNULL(IsDeleted, 0) WHEN '' THEN 0 ELSE IFNULL(IsDeleted, 0) END) = 0 "
              + "\n" + "       AND IFNULL(User_ServerID, 0) = "
              + Core.Companion.getCurrentUser().getServerID()
              + "\n" + ((DP == null) ? "" : DP) + ")"
              + " AS d ";

      // 2. Выполняем запрос получения количества документов
      dbCursor = SQLiteDB.getInstance().rawQuery(query, null);
      while (dbCursor.moveToNext()) {
        result = dbCursor.getInt(dbCursor.getColumnIndex("Qty"));
      }
      dbCursor.close();
    } catch (Exception ex) {
      ex.printStackTrace();
      // Errors are only printed, and the count falls back to 0.
      return 0;
    }

    return result;
  }

}
