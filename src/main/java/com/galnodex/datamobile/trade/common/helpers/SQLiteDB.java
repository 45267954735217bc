/*
 * Owns the app's single SQLite database. It holds the CREATE statements for every table, builds a
 * fresh file in onCreate, and moves an older file forward block by block in onUpgrade. Callers get
 * the database from getInstance, which builds a helper under the SQLiteDB.class monitor and calls
 * getWritableDatabase; that call is what runs onCreate or onUpgrade. The open handle and its
 * helper live in static fields, so closeDBConnection has to run before the file is deleted, and
 * the next getInstance then reopens or recreates it. Static helpers also copy the file, return it
 * or its numbered part files as Base64, and count those parts.
 */
package com.galnodex.datamobile.trade.common.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.Core;
import com.galnodex.datamobile.trade.common.exception.ExceptionModel;
import com.galnodex.datamobile.trade.interactors.db.RenameColumnUseCase;
import com.galnodex.datamobile.trade.repositories.local.UserLocalRepo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import org.apache.commons.codec.binary.Base64;

/**
 * A new instance is built on every open in openDBConnection. The CREATE strings are instance
 * fields, so each one is assembled from the TABLE_ constants as they stand when that instance is
 * constructed.
 */
public class SQLiteDB extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper compares this with the version stored in the file. A new file runs onCreate
     * and then stores 48; an older file runs onUpgrade with its stored number. Raising it needs a
     * matching if (oldVersion < N) block in onUpgrade and the same change in the CREATE strings,
     * so that fresh and upgraded files end up with the same column set.
     */
    public final static int VERSION = 48;
    /**
     * File name handed to SQLiteOpenHelper. readDbToBase64, deleteDbAndCreateNew and deleteDB
     * resolve this same name through getDatabasePath, so they act on the file this helper opens.
     */
    public final static String NAME = "dmtrade.db";

    /**
     * Table names that are spliced into every SQL string below, bracketed in the CREATE strings. A
     * constant's name and its stored value can differ: TABLE_Reports is DeliveryReports and
     * TABLE_OrderRefundDetailsBarcode is OrderRefundDetailBarcodes. SQL written by hand must
     * therefore use the string values.
     */
    public static String TABLE_Users = "Users";
    public static String TABLE_Arts = "Arts";
    public static String TABLE_ArtChars = "ArtChars";
    public static String TABLE_Barcodes = "Barcodes";
    public static String TABLE_Shops = "Shops";
    public static String TABLE_Partners = "Partners";
    public static String TABLE_Categories = "Categories";
    public static String TABLE_Prices = "Prices";
    public static String TABLE_Properties = "Properties";
    public static String TABLE_PropertyValues = "PropertyValues";
    public static String TABLE_Deliveries = "Deliveries";
    public static String TABLE_DeliveryPrepayments = "DeliveryPrepayments";
    public static String TABLE_DeliveryPayments = "DeliveryPayments";
    public static String TABLE_DeliveryTasks = "DeliveryTasks";
    public static String TABLE_Orders = "Orders";
    public static String TABLE_ComplexArtChars = "ComplexArtChars";
    public static String TABLE_OrderDetails = "OrderDetails";
    public static String TABLE_OrderComplexDetails = "OrderComplexDetails";
    public static String TABLE_OrderDetailsBarcode = "OrderDetailsBarcode";
    public static String TABLE_OrderPayments = "OrderPayments";
    public static String TABLE_OrderRefunds = "OrderRefunds";
    public static String TABLE_OrderRefundDetails = "OrderRefundDetails";
    public static String TABLE_OrderRefundPayments = "OrderRefundPayments";
    public static String TABLE_OrderRefundDetailsBarcode = "OrderRefundDetailBarcodes";
    public static String TABLE_DeliveryDetails = "DeliveryDetails";
    public static String TABLE_DeliveryDetailBarcodes = "DeliveryDetailBarcodes";
    public static String TABLE_DocStatuses = "DocStatuses";
    public static String TABLE_PayStatuses = "PayStatuses";
    public static String TABLE_SyncStack = "SyncStack";
    public static String TABLE_GPSStack = "GPSStack";
    public static String TABLE_GPSDeliveryStack = "GPSDeliveryStack";
    public static String TABLE_GPSSellerStack = "GPSSellerStack";
    public static String TABLE_Reports = "DeliveryReports";
    public static String TABLE_ZReports = "ZReports";
    public static String TABLE_SoapLogs = "SoapLogs";
    public static String TABLE_DeliveryRefundDetailBarcodes = "DeliveryRefundDetailBarcodes";
    public static String TABLE_DeliveryRefundPayments = "DeliveryRefundPayments";
    public static String TABLE_DeliveryRefundDetails = "DeliveryRefundDetails";
    public static String TABLE_DeliveryRefunds = "DeliveryRefunds";
    public static String TABLE_DeliveryReasonsCancel = "DeliveryReasonsCancel";
    public static String TABLE_AtolOnlineProfiles = "AtolOnlineProfiles";
    public static String TABLE_KKMSessions = "KKMSessions";
    /**
     * The helper behind dbConnection. openDBConnection replaces it with a new one each time it
     * reopens, and closeDBConnection closes it after the handle. The lint suppression is there
     * because this static field keeps a Context reachable.
     */
    @SuppressLint("StaticFieldLeak")
    private static SQLiteDB dmSQLiteDB;

    /**
     * Process-wide handle returned by getInstance. It is null before the first open and after
     * closeDBConnection. While the file is being created, onCreate points it at the database under
     * construction through setDBConnection.
     */
    @SuppressLint("StaticFieldLeak")
    private static SQLiteDatabase dbConnection;

    public static boolean isLocked = false;

    /**
     * Passes a null cursor factory, so cursors use the default, and VERSION, which decides whether
     * getWritableDatabase runs onCreate or onUpgrade. No file is opened here; opening waits for
     * getWritableDatabase.
     */
    public SQLiteDB(Context context) {
        super(context, NAME, null, VERSION);
        this.context = context;
    }

    private static final int MAX_DB_PART_SIZE = 4000;
    /**
     * 1024 * 1024 * 50 is computed in int as 52,428,800 and only then widened to long. An int
     * product stays below 2,147,483,647 up to a factor of 2047 MiB, so a multiplier of 2048 or
     * more would overflow before the widening unless one operand were written as a long.
     */
    public static long chunkSize = 1024 * 1024 * 50;

    Context context;

    /**
     * Opens the shared handle if it is missing or closed and returns true, including when a handle
     * was already open. It returns false when building the helper or opening the file threw, and
     * dbConnection then keeps its previous null or closed value. The block synchronizes on
     * SQLiteDB.class, the same monitor as getInstance and closeDBConnection, so an open and a
     * close cannot interleave.
     */
    private static boolean openDBConnection() {
        synchronized (SQLiteDB.class) {
            try {
                if (dbConnection == null || !dbConnection.isOpen()) {
                    // getWritableDatabase runs onCreate when the file is new, or onUpgrade when
                    // its stored version is below VERSION, before it returns. Both run on this
                    // thread while the class monitor is held, and an exception from either lands
                    // in the outer catch.
                    dmSQLiteDB = new SQLiteDB(Core.Companion.getContext());
                    dbConnection = dmSQLiteDB.getWritableDatabase();

                    try {
                        dbConnection.execSQL("PRAGMA count_changes=false");
                        dbConnection.execSQL("PRAGMA synchronous=OFF");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }

                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Closes the handle first, then the helper, and clears both fields so the next getInstance
     * builds a new helper and reopens the file. It returns true even when nothing was open. It
     * returns false only if a close threw, in which case any field not yet cleared keeps its
     * value.
     */
    public static boolean closeDBConnection() {
        synchronized (SQLiteDB.class) {
            try {
                if (dbConnection != null) {
                    dbConnection.close();
                    dbConnection = null;
                }

                if (dmSQLiteDB != null) {
                    dmSQLiteDB.close();
                    dmSQLiteDB = null;
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static void setDBLocked(boolean isLocked) {
        SQLiteDB.isLocked = isLocked;
    }

    /**
     * Both branches do the same thing: a null handle or a closed one goes through
     * openDBConnection. The method returns whatever dbConnection holds afterwards, which is still
     * null when the first open fails. Being a static synchronized method, it takes the same
     * SQLiteDB.class monitor that openDBConnection locks again, which is allowed on the same
     * thread.
     */
    public static synchronized SQLiteDatabase getInstance() {
        if (dbConnection == null) {
            openDBConnection();
        } else if (!dbConnection.isOpen()) {
            openDBConnection();
        }

        return dbConnection;
    }

    /**
     * A plain assignment made outside the class monitor. onCreate calls it with the database that
     * getWritableDatabase is still building.
     */
    public static void setDBConnection(SQLiteDatabase connection) {
        dbConnection = connection;
    }

    /**
     * ServerID is UNIQUE here and in ArtChars, and nowhere else in this schema. A second row with
     * the same ServerID is rejected on insert unless the insert names a conflict strategy. Links
     * between tables go through these server ids rather than the local AUTOINCREMENT ID.
     */
    private String CREATE_TABLE_ARTS =
            "CREATE TABLE [" + TABLE_Arts + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [ServerID] integer UNIQUE,\n" +
                    " [Name] nvarchar ,\n" +
                    " [Description] nvarchar ,\n" +
                    " [IsMarked] integer ,\n" +
                    " [Category_ServerID] integer REFERENCES Categories(ServerID)" +
                    ");";

    /**
     * Prices, Barcodes, PropertyValues and the document detail tables point here through
     * ArtChar_ServerID. Because ServerID is UNIQUE, each such reference can match at most one row.
     */
    private String CREATE_TABLE_ART_CHARS =
            "CREATE TABLE [" + TABLE_ArtChars + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [Name] nvarchar ,\n" +
                    " [ServerID] integer UNIQUE,\n" +
                    " [NDS] numeric ,\n" +
                    " [SubjectType] integer ,\n" +
                    " [FiscalTags] nvarchar ,\n" +
                    " [Art_ServerID] integer REFERENCES Arts(ServerID)\n" +
                    ");";

    /**
     * OrderComplexDetails rows reference this table through ComplexArtChar_ServerID with ON DELETE
     * CASCADE. Rows here in turn point at ArtChars through ArtChar_ServerID.
     */
    private String CREATE_TABLE_COMPLEX_ART_CHARS =
            "CREATE TABLE [" + TABLE_ComplexArtChars + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [ServerID] integer,\n" +
                    " [Parent_ServerID] integer,\n" +
                    " [ArtChar_ServerID] integer REFERENCES ArtChars(ServerID)\n" +
                    ");";

    /**
     * SQLite maps these declared types by its affinity rules. nvarchar contains CHAR and gets TEXT
     * affinity, and integer and int get INTEGER affinity. numeric, datetime, bit and long contain
     * none of INT, CHAR, CLOB, TEXT, BLOB, REAL, FLOA or DOUB, so they get NUMERIC affinity.
     */
    private String CREATE_TABLE_CATEGORIES =
            "CREATE TABLE [" + TABLE_Categories + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [ServerID] integer,\n" +
                    " [Name] nvarchar ,\n" +
                    " [Parent_ServerID] integer\n" +
                    ");";

    private String CREATE_TABLE_PROPERTY_VALUES =
            "CREATE TABLE [" + TABLE_PropertyValues + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [ServerID] integer ,\n" +
                    " [Value] nvarchar ,\n" +
                    " [Property_ServerID] integer REFERENCES [" + TABLE_Properties + "]([ServerID]),\n" +
                    " [ArtChar_ServerID] integer REFERENCES [" + TABLE_ArtChars + "]([ServerID])\n" +
                    ");";

    /**
     * With NUMERIC affinity, a whole-number price is stored as an integer and a fractional one as
     * REAL. Text that reads as a number is converted to that number on the way in.
     */
    private String CREATE_TABLE_PRICES =
            "CREATE TABLE [" + TABLE_Prices + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [ServerID] integer ,\n" +
                    " [Price] numeric,\n" +
                    " [PriceSale] numeric,\n" +
                    " [ArtChar_ServerID] integer REFERENCES [" + TABLE_ArtChars + "]([ServerID])\n" +
                    ");";

    private String CREATE_TABLE_BARCODES =
            "CREATE TABLE [" + TABLE_Barcodes + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [ServerID] integer,\n" +
                    " [Barcode] nvarchar ,\n" +
                    " [ArtChar_ServerID] integer,\n" +
                    " [Unit_Name] nvarchar,\n" +
                    " [Coef] numeric\n" +
                    ",\n" +
                    "    FOREIGN KEY ([ArtChar_ServerID])\n" +
                    "        REFERENCES [" + TABLE_ArtChars + "]([ServerID])\n" +
                    ");";

    private String CREATE_TABLE_PROPERTIES =
            "CREATE TABLE [" + TABLE_Properties + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [ServerID] integer ,\n" +
                    " [Name] nvarchar ,\n" +
                    " [IsSelectable] integer,\n" +
                    " [IsTitle] integer,\n" +
                    " [Parent_ServerID] integer\n" +
                    ");";

    private String CREATE_TABLE_SHOPS =
            "CREATE TABLE [" + TABLE_Shops + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [ServerID] integer ,\n" +
                    " [Name] nvarchar ,\n" +
                    " [Address] nvarchar ,\n" +
                    " [Information] nvarchar \n" +
                    "\n" +
                    ")";

    private String CREATE_TABLE_PARTNERS =
            "CREATE TABLE [" + TABLE_Partners + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [ServerID] integer ,\n" +
                    " [Name] nvarchar ,\n" +
                    " [Information] nvarchar \n" +
                    "\n" +
                    ")";

    private String CREATE_TABLE_USERS = "CREATE TABLE [" + TABLE_Users + "] (\n" +
            " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
            " [ServerID] integer ,\n" +
            " [Name] nvarchar ,\n" +
            " [Barcode] nvarchar ,\n" +
            " [IsAdmin] integer,\n" +
            " [IsSeller] integer,\n" +
            " [IsDelivery] integer,\n" +
            " [CanChangePrice] integer,\n" +
            " [Password] nvarchar\n" +
            "\n" +
            ")";

    /**
     * The oldVersion < 3 block creates this table from this same string. A file upgraded from
     * version 2 therefore already has DateFinish, IsCanceled, ReasonCancel, Manager, IsDeleted and
     * StartedAt. The later ALTER steps that add those columns fail as duplicates and are logged by
     * doChangeDB, while the StartedAt UPDATE in the oldVersion < 42 block still runs.
     */
    private String CREATE_TABLE_DELIVERY_TASKS =
            "CREATE TABLE [" + TABLE_DeliveryTasks + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [ServerID] integer ,\n" +
                    " [Date] datetime,\n" +
                    " [DateFrom] datetime,\n" +
                    " [DateTo] datetime,\n" +
                    " [DateFinish] datetime,\n" +
                    " [Number] nvarchar ,\n" +
                    " [Barcode] nvarchar ,\n" +
                    " [Description] nvarchar,\n" +
                    " [IsUnloaded] integer,\n" +
                    " [IsCanceled] integer,\n" +
                    " [IsTaken] integer,\n" +
                    " [IsFixed] integer,\n" +
                    " [ReasonCancel] nvarchar,\n" +
                    " [Comment] nvarchar,\n" +
                    " [Address] nvarchar,\n" +
                    " [Manager] nvarchar,\n" +
                    " [ClientName] nvarchar,\n" +
                    " [Phone] nvarchar,\n" +
                    " [Priority] int,\n" +
                    " [IsDeleted] int,\n" +
                    " [DocStatus_ServerID] int REFERENCES [" + TABLE_DocStatuses + "]([ServerID]),\n" +
                    " [User_ServerID] int REFERENCES [" + TABLE_Users + "]([ServerID]), \n" +
                    " [StartedAt] long DEFAULT 0 \n" +
                    ");";

    /**
     * The defaults take effect for inserts that omit a column: isAttemptToPrint and StartedAt
     * start at 0 and IsPrintCheque at 1. The oldVersion < 39, 42 and 43 blocks add these columns
     * with the same defaults. ADD COLUMN with a DEFAULT gives every existing row that value, so an
     * upgraded delivery reads IsPrintCheque as 1, just like a new one.
     */
    private String CREATE_TABLE_DELIVERIES =
            "CREATE TABLE [" + TABLE_Deliveries + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [ServerID] integer ,\n" +
                    " [Date] datetime,\n" +
                    " [DateFrom] datetime,\n" +
                    " [DateTo] datetime,\n" +
                    " [DateFinish] datetime,\n" +
                    " [Number] nvarchar ,\n" +
                    " [Barcode] nvarchar ,\n" +
                    " [TypePay] integer,\n" +
                    " [ClientNotificationType] integer,\n" +
                    " [IsUnloaded] integer,\n" +
                    " [IsTaken] integer,\n" +
                    " [IsCheckPrinted] integer,\n" +
                    " [IsFixed] integer,\n" +
                    " [IsCanceled] integer,\n" +
                    " [ReasonCancel] nvarchar,\n" +
                    " [Inn] nvarchar,\n" +
                    " [Comment] nvarchar,\n" +
                    " [Address] nvarchar,\n" +
                    " [Manager] nvarchar,\n" +
                    " [ClientName] nvarchar,\n" +
                    " [Phone] nvarchar,\n" +
                    " [Email] nvarchar,\n" +
                    " [KKMNumber] nvarchar,\n" +
                    " [KKMSessionNumber] int,\n" +
                    " [ChequeNumber] nvarchar,\n" +
                    " [ChequeDatePrint] datetime,\n" +
                    " [Priority] int,\n" +
                    " [FiscalTags] nvarchar,\n" +
                    " [IsDetailsUpdated] int,\n" +
                    " [IsDeleted] int,\n" +
                    " [FiscalDocumentNumber] nvarchar,\n" +
                    " [FPD] nvarchar, \n" +
                    " \n" +
                    " [PayStatus_ServerID] int,\n" +
                    " [DocStatus_ServerID] int,\n" +
                    " [User_ServerID] int,\n" +
                    " [isAttemptToPrint] int DEFAULT 0, \n" +
                    " [StartedAt] long DEFAULT 0, \n" +
                    " [IsPrintCheque] int DEFAULT 1, \n" +
                    " [ChequeExternalId] nvarchar \n" +
                    ");";

    /**
     * DataMatrix at the end is the column the oldVersion < 48 block adds to older files.
     * IsCanceled is declared bit, which SQLite stores with NUMERIC affinity.
     */
    private String CREATE_TABLE_DELIVERY_DETAILS =
            "CREATE TABLE [" + TABLE_DeliveryDetails + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [ServerID] integer,\n" +
                    " [Qty] numeric,\n" +
                    " [Price] numeric,\n" +
                    " [SumOfSale] numeric,\n" +
                    " [NDS] numeric,\n" +
                    " [Delivery_ServerID] integer,\n" +
                    " [ArtChar_ServerID] integer,\n" +
                    " [IsCanceled] bit,\n" +
                    " [DeliveryReasonCancel_ServerID] integer,\n" +
                    " [CommentCancel] nvarchar,\n" +
                    " [Parent_ServerID] int, \n" +
                    " [PercentOfSale] numeric, \n" +
                    " [DataMatrix] nvarchar, \n" +
                    " [FiscalTags] nvarchar\n" +
                    ");";

    /**
     * A fresh file gets these columns in this order. Upgraded files reach the same names through
     * the oldVersion < 23, 37, 44 and 46 blocks. Those blocks append DeliveryDetails_ServerID,
     * BarcodeFull, BarcodeKiz and BarcodeGs1 after the existing columns, so column positions
     * differ between the two kinds of file and columns have to be read by name.
     */
    private String CREATE_TABLE_DELIVERY_DETAIL_BARCODES =
            "CREATE TABLE [" + TABLE_DeliveryDetailBarcodes + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [ServerID] integer,\n" +
                    " [DeliveryDetails_ID] integer,\n" +
                    " [DeliveryDetails_ServerID] integer,\n" +
                    " [BarcodeRaw] nvarchar,\n" +
                    " [BarcodeFull] nvarchar,\n" +
                    " [BarcodeKiz] nvarchar,\n" +
                    " [BarcodeGs1] nvarchar\n" +
                    ");";

    private String CREATE_TABLE_DELIVERY_PREPAYMENTS =
            "CREATE TABLE [" + TABLE_DeliveryPrepayments + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [Date] datetime,\n" +
                    " [Value] numeric,\n" +
                    " [User_ServerID] integer\n" +
                    ");";

    private String CREATE_TABLE_DELIVERY_PAYMENTS =
            "CREATE TABLE [" + TABLE_DeliveryPayments + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [ServerID] integer ,\n" +
                    " [Value] numeric ,\n" +
                    " [TypePay] integer ,\n" +
                    " [CardValue] nvarchar ,\n" +
                    " [CardHolder] nvarchar ,\n" +
                    " [CardTransactionID] nvarchar ,\n" +
                    " [IsPrepayed] int,\n" +
                    " [Delivery_ServerID] integer\n" +
                    ");";

    private String CREATE_TABLE_DELIVERY_REASONS_CANCEL =
            "CREATE TABLE [" + TABLE_DeliveryReasonsCancel + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [ServerID] integer,\n" +
                    " [Value] numeric ,\n" +
                    " [WithComment] integer \n" +
                    ");";

    /**
     * Carries the same fiscal, cheque and status columns as Deliveries, plus Delivery_ServerID.
     * Its detail and payment tables point at this table's local ID with ON DELETE CASCADE, not at
     * its ServerID.
     */
    private String CREATE_TABLE_DELIVERY_REFUNDS =
            "CREATE TABLE [" + TABLE_DeliveryRefunds + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [ServerID] integer ,\n" +
                    " [Date] datetime,\n" +
                    " [Number] nvarchar ,\n" +
                    " [Comment] nvarchar ,\n" +
                    " [ClientNotificationType] integer,\n" +
                    " [IsUnloaded] integer,\n" +
                    " [IsCanceled] integer,\n" +
                    " [IsCheckPrinted] integer,\n" +
                    " [IsFixed] integer,\n" +
                    " [DateFrom] datetime,\n" +
                    " [DateTo] datetime,\n" +
                    " [DateFinish] datetime,\n" +
                    " [Barcode] nvarchar ,\n" +
                    " [TypePay] integer,\n" +
                    " [IsTaken] integer,\n" +
                    " [Address] nvarchar,\n" +
                    " [Manager] nvarchar,\n" +
                    " [Inn] nvarchar,\n" +
                    " [ClientName] nvarchar,\n" +
                    " [Phone] nvarchar,\n" +
                    " [Email] nvarchar,\n" +
                    " [Priority] int,\n" +
                    " [IsDetailsUpdated] int,\n" +
                    " [IsDeleted] int,\n" +
                    " [ReasonCancel] nvarchar,\n" +
                    " [KKMNumber] nvarchar,\n" +
                    " [KKMSessionNumber] int,\n" +
                    " [ChequeNumber] nvarchar,\n" +
                    " [ChequeDatePrint] datetime,\n" +
                    " [FiscalTags] nvarchar,\n" +
                    " [FiscalDocumentNumber] nvarchar,\n" +
                    " [FPD] nvarchar, \n" +
                    " \n" +
                    " [PayStatus_ServerID] int,\n" +
                    " [DocStatus_ServerID] int,\n" +
                    " [Delivery_ServerID] int , \n" +
                    " [User_ServerID] int, \n" +
                    " [isAttemptToPrint] int DEFAULT 0, \n" +
                    " [StartedAt] long DEFAULT 0, \n" +
                    " [ChequeExternalId] nvarchar \n" +
                    ");";

    /**
     * SQLite applies ON DELETE CASCADE only while foreign key enforcement is on for the
     * connection. With it on, deleting a DeliveryRefunds row also deletes its details here.
     */
    private String CREATE_TABLE_DELIVERY_REFUND_DETAILS =
            "CREATE TABLE [" + TABLE_DeliveryRefundDetails + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [ServerID] integer ,\n" +
                    " [Qty] numeric,\n" +
                    " [Price] numeric,\n" +
                    " [SumOfSale] numeric,\n" +
                    " [NDS] numeric,\n" +
                    " [DeliveryRefund_ID] integer,\n" +
                    " [ArtChar_ServerID] integer, \n" +
                    " [PercentOfSale] numeric, \n" +
                    " [FiscalTags] nvarchar\n" +
                    ", \n" +
                    "    FOREIGN KEY ([ArtChar_ServerID])\n" +
                    "        REFERENCES [" + TABLE_ArtChars + "]([ServerID]),\n" +
                    "    FOREIGN KEY ([DeliveryRefund_ID])\n" +
                    "        REFERENCES [" + TABLE_DeliveryRefunds + "]([ID]) ON DELETE CASCADE\n" +
                    ");";

    /**
     * Cascades from DeliveryRefunds by local ID, like the refund details. IsPrepayed is int, so
     * flag values are stored as integers.
     */
    private String CREATE_TABLE_DELIVERY_REFUND_PAYMENTS =
            "CREATE TABLE [" + TABLE_DeliveryRefundPayments + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [ServerID] integer ,\n" +
                    " [Value] numeric ,\n" +
                    " [TypePay] integer ,\n" +
                    " [CardValue] nvarchar,\n" +
                    " [CardHolder] nvarchar ,\n" +
                    " [CardTransactionID] nvarchar ,\n" +
                    " [IsPrepayed] int,\n" +
                    " [DeliveryRefund_ID] integer\n" +
                    ",\n" +
                    "    FOREIGN KEY ([DeliveryRefund_ID])\n" +
                    "        REFERENCES [" + TABLE_DeliveryRefunds + "]([ID]) ON DELETE CASCADE\n" +
                    ");";

    /**
     * The oldVersion < 36 block creates this table from this exact string, so upgraded files get
     * these columns all at once. The oldVersion < 44 and 46 steps written for a DataMatrix column
     * then find the target columns already present. Each of those steps is logged and skipped by
     * doChangeDB or renameColumn.
     */
    private String CREATE_TABLE_DELIVERY_REFUND_DETAIL_BARCODES =
            "CREATE TABLE [" + TABLE_DeliveryRefundDetailBarcodes + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [ServerID] integer,\n" +
                    " [DeliveryRefundDetails_ID] integer,\n" +
                    " [BarcodeRaw] nvarchar,\n" +
                    " [BarcodeFull] nvarchar,\n" +
                    " [BarcodeKiz] nvarchar,\n" +
                    " [BarcodeGs1] nvarchar,\n" +
                    " [ArtChar_ID] integer);";

    /**
     * OrderDetails, OrderPayments and OrderRefunds reference this table's local ID with ON DELETE
     * CASCADE. The status, user and partner columns reference server ids in their lookup tables.
     */
    private String CREATE_TABLE_ORDERS =
            "CREATE TABLE [" + TABLE_Orders + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [ServerID] integer ,\n" +
                    " [Date] datetime,\n" +
                    " [DateFinish] datetime,\n" +
                    " [Number] nvarchar ,\n" +
                    " [Barcode] nvarchar ,\n" +
                    " [TypePay] integer,\n" +
                    " [ClientNotificationType] integer,\n" +
                    " [IsUnloaded] integer,\n" +
                    " [IsCheckPrinted] integer,\n" +
                    " [Comment] nvarchar,\n" +
                    " [Phone] nvarchar,\n" +
                    " [Email] nvarchar,\n" +
                    " [Address] nvarchar,\n" +
                    " [KKMNumber] nvarchar,\n" +
                    " [KKMSessionNumber] int,\n" +
                    " [ChequeNumber] nvarchar,\n" +
                    " [ChequeDatePrint] datetime,\n" +
                    " [FiscalTags] nvarchar,\n" +
                    " [BuyerCard_ServerID] int,\n" +
                    " [BuyerCard_Percent] int,\n" +
                    " [BuyerCard_Barcode] nvarchar,\n" +
                    " [PayStatus_ServerID] int,\n" +
                    " [DocStatus_ServerID] int,\n" +
                    " [Partner_ServerID] int,\n" +
                    " [User_ServerID] int, \n" +
                    " [isAttemptToPrint] int DEFAULT 0 \n" +
                    ",\n" +
                    " [FiscalDocumentNumber] nvarchar,\n" +
                    " [FPD] nvarchar, \n" +
                    " [ChequeExternalId] nvarchar, \n" +
                    "\n" +
                    "    FOREIGN KEY ([PayStatus_ServerID])\n" +
                    "        REFERENCES [" + TABLE_PayStatuses + "]([ServerID]),\n" +
                    "    FOREIGN KEY ([DocStatus_ServerID])\n" +
                    "        REFERENCES [" + TABLE_DocStatuses + "]([ServerID]),\n" +
                    "    FOREIGN KEY ([PayStatus_ServerID])\n" +
                    "        REFERENCES [" + TABLE_PayStatuses + "]([ServerID]),\n" +
                    "    FOREIGN KEY ([User_ServerID])\n" +
                    "        REFERENCES [" + TABLE_Users + "]([ServerID]),\n" +
                    "    FOREIGN KEY ([Partner_ServerID])\n" +
                    "        REFERENCES [" + TABLE_Partners + "]([ServerID])\n" +
                    ");";

    /**
     * OrderComplexDetails cascades from this table in turn. With enforcement on, one delete of an
     * order removes its details and their complex details.
     */
    private String CREATE_TABLE_ORDER_DETAILS =
            "CREATE TABLE [" + TABLE_OrderDetails + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [ServerID] integer ,\n" +
                    " [Qty] numeric,\n" +
                    " [Price] numeric,\n" +
                    " [Order_ID] integer,\n" +
                    " [ArtChar_ServerID] integer\n" +
                    ", [FiscalTags] nvarchar\n" +
                    ",\n" +
                    "    FOREIGN KEY ([ArtChar_ServerID])\n" +
                    "        REFERENCES [" + TABLE_ArtChars + "]([ServerID]),\n" +
                    "    FOREIGN KEY ([Order_ID])\n" +
                    "        REFERENCES [" + TABLE_Orders + "]([ID]) ON DELETE CASCADE\n" +
                    ");";

    /**
     * The link to OrderDetails is a plain local ID with no REFERENCES clause, so no cascade
     * removes these rows. Older files get this table in a DataMatrix layout from the oldVersion <
     * 24 block. They reach these names through the oldVersion < 46 and 48 blocks.
     */
    private String CREATE_TABLE_ORDER_DETAILS_BARCODE =
            "CREATE TABLE [" + TABLE_OrderDetailsBarcode + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [ServerID] integer,\n" +
                    " [OrderDetails_ID] integer,\n" +
                    " [BarcodeRaw] nvarchar,\n" +
                    " [BarcodeFull] nvarchar,\n" +
                    " [BarcodeKiz] nvarchar,\n" +
                    " [BarcodeGs1] nvarchar,\n" +
                    " [ArtChar_ID] integer,\n" +
                    " [Coef] numeric);";

    private String CREATE_TABLE_ORDER_COMPLEX_DETAILS =
            "CREATE TABLE [" + TABLE_OrderComplexDetails + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [ServerID] integer ,\n" +
                    " [Qty] numeric,\n" +
                    " [OrderDetail_ID] integer,\n" +
                    " [ComplexArtChar_ServerID] integer,\n" +
                    "    FOREIGN KEY ([OrderDetail_ID])\n" +
                    "        REFERENCES [" + TABLE_OrderDetails + "]([ID]) ON DELETE CASCADE,\n" +
                    "    FOREIGN KEY ([ComplexArtChar_ServerID])\n" +
                    "        REFERENCES [" + TABLE_ComplexArtChars + "]([ServerID]) ON DELETE CASCADE\n" +
                    ");";

    private String CREATE_TABLE_ORDER_PAYMENTS =
            "CREATE TABLE [" + TABLE_OrderPayments + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [Value] numeric ,\n" +
                    " [TypePay] integer ,\n" +
                    " [CardValue] nvarchar,\n" +
                    " [CardHolder] nvarchar ,\n" +
                    " [CardTransactionID] nvarchar ,\n" +
                    " [Order_ID] integer\n" +
                    ",\n" +
                    "    FOREIGN KEY ([Order_ID])\n" +
                    "        REFERENCES [" + TABLE_Orders + "]([ID]) ON DELETE CASCADE\n" +
                    ");";

    /**
     * Order_ID cascades from Orders, and the refund details and payments cascade from this table.
     * With enforcement on, deleting an order therefore removes its refunds and everything under
     * them.
     */
    private String CREATE_TABLE_ORDER_REFUNDS =
            "CREATE TABLE [" + TABLE_OrderRefunds + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [ServerID] integer ,\n" +
                    " [Date] datetime,\n" +
                    " [Number] nvarchar ,\n" +
                    " [Comment] nvarchar ,\n" +
                    " [ClientNotificationType] integer,\n" +
                    " [IsUnloaded] integer,\n" +
                    " [IsCheckPrinted] integer,\n" +
                    " [IsFixed] integer,\n" +
                    " [DateFinish] datetime,\n" +
                    " [Barcode] nvarchar ,\n" +
                    " [TypePay] integer,\n" +
                    " [IsTaken] integer,\n" +
                    " [Address] nvarchar,\n" +
                    " [Partner_ServerID] int,\n" +
                    " [Phone] nvarchar,\n" +
                    " [Email] nvarchar,\n" +
                    " [Priority] int,\n" +
                    " [FiscalTags] nvarchar,\n" +
                    " [ReasonCancel] nvarchar,\n" +
                    " [KKMNumber] nvarchar,\n" +
                    " [KKMSessionNumber] int,\n" +
                    " [ChequeNumber] nvarchar,\n" +
                    " [ChequeDatePrint] datetime,\n" +
                    " [PayStatus_ServerID] int REFERENCES [" + TABLE_PayStatuses + "]([ServerID]),\n" +
                    " [DocStatus_ServerID] int REFERENCES [" + TABLE_DocStatuses + "]([ServerID]),\n" +
                    " [Order_ID] int REFERENCES [" + TABLE_Orders + "]([ID]) ON DELETE CASCADE, \n" +
                    " [User_ServerID] int REFERENCES [" + TABLE_Users + "]([ServerID]),\n" +
                    " [FiscalDocumentNumber] nvarchar,\n" +
                    " [FPD] nvarchar, \n" +
                    " [isAttemptToPrint] int DEFAULT 0, \n" +
                    " [ChequeExternalId] nvarchar \n" +
                    ");";

    private String CREATE_TABLE_ORDER_REFUND_DETAILS =
            "CREATE TABLE [" + TABLE_OrderRefundDetails + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [ServerID] integer ,\n" +
                    " [Qty] numeric,\n" +
                    " [Price] numeric,\n" +
                    " [SumOfSale] numeric,\n" +
                    " [NDS] numeric,\n" +
                    " [OrderRefund_ID] integer,\n" +
                    " [ArtChar_ServerID] integer,\n" +
                    " [FiscalTags] nvarchar\n" +
                    ",\n" +
                    "    FOREIGN KEY ([ArtChar_ServerID])\n" +
                    "        REFERENCES [" + TABLE_ArtChars + "]([ServerID]),\n" +
                    "    FOREIGN KEY ([OrderRefund_ID])\n" +
                    "        REFERENCES [" + TABLE_OrderRefunds + "]([ID]) ON DELETE CASCADE\n" +
                    ");";

    /**
     * The oldVersion < 35 block creates this table from this string, Coef and the Barcode columns
     * included. For those files the oldVersion < 46 and 48 steps on this table find the columns
     * present and are logged by doChangeDB.
     */
    private String CREATE_TABLE_ORDER_REFUND_DETAILS_BARCODE =
            "CREATE TABLE [" + TABLE_OrderRefundDetailsBarcode + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [ServerID] integer,\n" +
                    " [OrderRefundDetails_ID] integer,\n" +
                    " [BarcodeRaw] nvarchar,\n" +
                    " [BarcodeFull] nvarchar,\n" +
                    " [BarcodeKiz] nvarchar,\n" +
                    " [BarcodeGs1] nvarchar,\n" +
                    " [ArtChar_ID] integer, [Coef] numeric);";

    private String CREATE_TABLE_ORDER_REFUND_PAYMENTS =
            "CREATE TABLE [" + TABLE_OrderRefundPayments + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [Value] numeric ,\n" +
                    " [TypePay] integer ,\n" +
                    " [CardValue] nvarchar,\n" +
                    " [CardHolder] nvarchar ,\n" +
                    " [CardTransactionID] nvarchar ,\n" +
                    " [OrderRefund_ID] integer\n" +
                    ",\n" +
                    "    FOREIGN KEY ([OrderRefund_ID])\n" +
                    "        REFERENCES [" + TABLE_OrderRefunds + "]([ID]) ON DELETE CASCADE\n" +
                    ");";

    /**
     * Lookup table that the document tables join through their DocStatus_ServerID. ServerID is not
     * UNIQUE here.
     */
    private String CREATE_TABLE_DOC_STATUSES =
            "CREATE TABLE [" + TABLE_DocStatuses + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [ServerID] integer, \n" +
                    " [Value] nvarchar \n" +
                    "\n" +
                    ");";

    private String CREATE_TABLE_PAY_STATUSES =
            "CREATE TABLE [" + TABLE_PayStatuses + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [ServerID] integer, \n" +
                    " [Value] nvarchar \n" +
                    "\n" +
                    ");";

    private String CREATE_TABLE_SYNC_STACK =
            "CREATE TABLE [" + TABLE_SyncStack + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [TableName] nvarchar, \n" +
                    " [Field] nvarchar, \n" +
                    " [Operation] integer, \n" +
                    " [Key_ID] integer, \n" +
                    " [Timestamp] long, \n" +
                    " [User_ServerID] integer \n" +
                    "\n" +
                    ");";

    /**
     * The oldVersion < 3 block creates this table from this string, so the Seller and OrderRefund
     * columns already exist there. The ALTER steps in the oldVersion < 5 and 6 blocks that add
     * them are then logged as duplicates.
     */
    private String CREATE_TABLE_DELIVERY_REPORTS =
            "CREATE TABLE [" + TABLE_Reports + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [Date] datetime, \n" +
                    " [QtyTakenDocs] numeric, \n" +
                    " [QtyFinishedDocs] numeric, \n" +
                    " [DeliverySumOfCash] numeric, \n" +
                    " [DeliverySumOfCard] numeric, \n" +
                    " [DeliveryRefundSumOfCash] numeric, \n" +
                    " [DeliveryRefundSumOfCard] numeric, \n" +
                    " [SumOfPrepayments] numeric, \n" +
                    " [SellerQtyCreatedOrders] numeric, \n" +
                    " [SellerQtyFinishedOrders] numeric, \n" +
                    " [SellerSumOfCash] numeric, \n" +
                    " [SellerSumOfCard] numeric, \n" +
                    " [OrderRefundSumOfCash] numeric, \n" +
                    " [OrderRefundSumOfCard] numeric, \n" +
                    " [User_ServerID] integer \n" +
                    "\n" +
                    ");";
    private String CREATE_TABLE_Z_REPORTS =
            "CREATE TABLE [" + TABLE_ZReports + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [Date] datetime, \n" +
                    " [KKMNumber] nvarchar, \n" +
                    " [SessionNumber] numeric, \n" +
                    " [ChequeQty] numeric, \n" +
                    " [NotSentQty] numeric, \n" +
                    " [LastSentDate] datetime, \n" +
                    " [CashierName] nvarchar \n" +
                    "\n" +
                    ");";

    /**
     * Latitude and Longitude are numeric, so fractional coordinates are stored as REAL values.
     * User_ServerID is a plain integer with no REFERENCES clause.
     */
    private String CREATE_TABLE_GPS_STACK =
            "CREATE TABLE [" + TABLE_GPSStack + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [Date] datetime, \n" +
                    " [Latitude] numeric, \n" +
                    " [Longitude] numeric, \n" +
                    " [User_ServerID] integer \n" +
                    "\n" +
                    ");";

    private String CREATE_TABLE_GPS_DELIVERY_STACK =
            "CREATE TABLE [" + TABLE_GPSDeliveryStack + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [Date] datetime, \n" +
                    " [Latitude] numeric, \n" +
                    " [Longitude] numeric, \n" +
                    " [User_ServerID] integer, \n" +
                    " [Delivery_ID] integer, \n" +
                    " [DeliveryRefund_ID] integer, \n" +
                    " [DeliveryTask_ID] integer \n" +
                    "\n" +
                    ");";

    private String CREATE_TABLE_GPS_SELLER_STACK =
            "CREATE TABLE [" + TABLE_GPSSellerStack + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [Date] datetime, \n" +
                    " [Latitude] numeric, \n" +
                    " [Longitude] numeric, \n" +
                    " [User_ServerID] integer, \n" +
                    " [Order_ID] integer, \n" +
                    " [OrderRefund_ID] integer \n" +
                    "\n" +
                    ");";

    private String CREATE_TABLE_SOAP_LOGS =
            "CREATE TABLE [" + TABLE_SoapLogs + "] (\n" +
                    "[ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL, \n" +
                    "[DocID] integer, \n" +
                    "[MethodName] nvarchar, \n" +
                    "[Status] integer, \n" +
                    "[DateTime] datetime, \n" +
                    "[Data] nvarchar" +
                    ")";

    /**
     * isFfd12, sno and isEnterCashierName default to 0, which matches the value the oldVersion <
     * 41 and 47 blocks give to existing rows. senderEmail and isIsmOptional have no default, so
     * they read NULL on rows that existed before those columns were added.
     */
    private String CREATE_TABLE_ATOL_ONLINE_PROFILES =
            "CREATE TABLE [" + TABLE_AtolOnlineProfiles + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [ServerID] integer ,\n" +
                    " [Name] nvarchar ,\n" +
                    " [Address] nvarchar ,\n" +
                    " [Login] nvarchar ,\n" +
                    " [Password] nvarchar ,\n" +
                    " [GroupCode] nvarchar ,\n" +
                    " [isFfd12] int DEFAULT 0,\n" +
                    " [sno] int DEFAULT 0,\n" +
                    " [KktInn] nvarchar ,\n" +
                    " [isDefault] integer, \n" +
                    " [senderEmail] nvarchar, \n" +
                    " [isIsmOptional] int, \n" +
                    " [isEnterCashierName] int DEFAULT 0, \n" +
                    " [cashierName] nvarchar \n" +
                    ")";

    /**
     * IF NOT EXISTS turns this statement into a no-op when the table is already there. The
     * oldVersion < 38 block depends on that, because it calls execSQL without doChangeDB's catch.
     */
    private String CREATE_TABLE_KKM_SESSIONS =
            "CREATE TABLE IF NOT EXISTS [" + TABLE_KKMSessions + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [ServerID] integer ,\n" +
                    " [DateStart] nvarchar ,\n" +
                    " [DateFinish] nvarchar ,\n" +
                    " [User_ServerID] integer ,\n" +
                    " [KKMSessionNumber] nvarchar, \n" +
                    " [KKMNumber] nvarchar\n" +
                    ")";

    /**
     * SQLiteOpenHelper calls this for a new file inside a transaction it opened, and stores
     * VERSION once the method returns normally.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // One try covers every statement. The first one that throws skips all later tables and the
        // default user, and the error is shown through Utils.showError instead of leaving the
        // method. The helper therefore still records version 48 for a partial schema, and onCreate
        // does not run again for that file.
        try {
            db.execSQL(CREATE_TABLE_CATEGORIES);
            db.execSQL(CREATE_TABLE_ARTS);
            db.execSQL(CREATE_TABLE_ART_CHARS);
            db.execSQL(CREATE_TABLE_COMPLEX_ART_CHARS);
            db.execSQL(CREATE_TABLE_PROPERTIES);
            db.execSQL(CREATE_TABLE_PROPERTY_VALUES);
            db.execSQL(CREATE_TABLE_SHOPS);
            db.execSQL(CREATE_TABLE_PARTNERS);
            db.execSQL(CREATE_TABLE_PRICES);

            db.execSQL(CREATE_TABLE_USERS);

            db.execSQL(CREATE_TABLE_DELIVERIES);
            db.execSQL(CREATE_TABLE_DELIVERY_REASONS_CANCEL);
            db.execSQL(CREATE_TABLE_DELIVERY_DETAILS);
            db.execSQL(CREATE_TABLE_DELIVERY_DETAIL_BARCODES);
            db.execSQL(CREATE_TABLE_DELIVERY_PAYMENTS);
            db.execSQL(CREATE_TABLE_DELIVERY_PREPAYMENTS);
            db.execSQL(CREATE_TABLE_DELIVERY_REFUNDS);
            db.execSQL(CREATE_TABLE_DELIVERY_REFUND_DETAILS);
            db.execSQL(CREATE_TABLE_DELIVERY_REFUND_PAYMENTS);
            db.execSQL(CREATE_TABLE_DELIVERY_REFUND_DETAIL_BARCODES);
            db.execSQL(CREATE_TABLE_DELIVERY_TASKS);

            db.execSQL(CREATE_TABLE_ORDERS);
            db.execSQL(CREATE_TABLE_ORDER_DETAILS);
            db.execSQL(CREATE_TABLE_ORDER_DETAILS_BARCODE);
            db.execSQL(CREATE_TABLE_ORDER_COMPLEX_DETAILS);
            db.execSQL(CREATE_TABLE_ORDER_PAYMENTS);
            db.execSQL(CREATE_TABLE_ORDER_REFUNDS);
            db.execSQL(CREATE_TABLE_ORDER_REFUND_DETAILS);
            db.execSQL(CREATE_TABLE_ORDER_REFUND_PAYMENTS);
            db.execSQL(CREATE_TABLE_ORDER_REFUND_DETAILS_BARCODE);

            db.execSQL(CREATE_TABLE_BARCODES);

            db.execSQL(CREATE_TABLE_DOC_STATUSES);
            db.execSQL(CREATE_TABLE_PAY_STATUSES);
            db.execSQL(CREATE_TABLE_SYNC_STACK);
            db.execSQL(CREATE_TABLE_GPS_STACK);
            db.execSQL(CREATE_TABLE_GPS_DELIVERY_STACK);
            db.execSQL(CREATE_TABLE_GPS_SELLER_STACK);
            db.execSQL(CREATE_TABLE_DELIVERY_REPORTS);
            db.execSQL(CREATE_TABLE_Z_REPORTS);
            db.execSQL(CREATE_TABLE_SOAP_LOGS);
            db.execSQL(CREATE_TABLE_ATOL_ONLINE_PROFILES);
            db.execSQL(CREATE_TABLE_KKM_SESSIONS);

            // openDBConnection assigns dbConnection only after getWritableDatabase returns, so
            // during onCreate the field is still null or stale. Publishing db here first means any
            // getInstance call made by addDefaultUser gets this handle, rather than starting
            // another open while this one is in progress.
            setDBConnection(db);
            new UserLocalRepo().addDefaultUser();
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.sql_error_create_db), e.getMessage());
        }
    }

    /**
     * Each block is an independent if, not an else-if, so every block whose bound is above the
     * stored version runs in ascending order; a file at version 30 runs the 31 through 48 blocks.
     * SQLiteOpenHelper runs this method in one transaction and stores VERSION when it returns
     * normally. Most steps go through doChangeDB, so a failing step is logged and the rest
     * continue. The oldVersion < 36 and 38 blocks and the oldVersion < 2 rebuild call execSQL
     * directly, so an exception there leaves onUpgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases older than version 2 are not migrated. Their tables are dropped and the current
        // schema is created in place, so the remaining blocks are skipped.
        if (oldVersion < 2) {
            // The sqlite_% pattern skips SQLite's own tables, such as sqlite_sequence, which
            // AUTOINCREMENT keys rely on. android_metadata is the table Android keeps for the
            // locale. Both are left in place while every app table is dropped.
            Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
            // The names are collected and the cursor closed before any DROP runs, so the schema is
            // not changed under an open cursor over sqlite_master.
            List<String> tables = new ArrayList<>();
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
            cursor.close();
            for (String table : tables) {
                db.execSQL("DROP TABLE IF EXISTS [" + table + "]");
            }
            // onCreate rebuilds every table and the default user on the emptied file. Returning
            // here stops the later blocks from altering tables that already have the current
            // layout.
            onCreate(db);
            return;
        }

        // The tables created in this block come straight from the current CREATE strings, so they
        // already carry columns that later blocks add again. Those later ALTER steps fail as
        // duplicate columns and are logged. DeliveryRefunds, which already exists on these files,
        // gets its new columns one ALTER at a time.
        if (oldVersion < 3) {
            doChangeDB(db, CREATE_TABLE_DELIVERY_REPORTS);
            doChangeDB(db, CREATE_TABLE_GPS_DELIVERY_STACK);
            doChangeDB(db, CREATE_TABLE_DELIVERY_TASKS);

            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryRefunds + " ADD COLUMN [DateFrom] datetime");
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryRefunds + " ADD COLUMN [DateTo] datetime");
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryRefunds + " ADD COLUMN [Barcode] nvarchar");
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryRefunds + " ADD COLUMN [TypePay] integer");
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryRefunds + " ADD COLUMN [IsTaken] integer");
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryRefunds + " ADD COLUMN [Address] nvarchar");
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryRefunds + " ADD COLUMN [ClientName] nvarchar");
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryRefunds + " ADD COLUMN [Phone] nvarchar");
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryRefunds + " ADD COLUMN [Email] nvarchar");
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryRefunds + " ADD COLUMN [Priority] int");
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryRefunds + " ADD COLUMN [PayStatus_ServerID] integer REFERENCES [" + TABLE_PayStatuses + "]([ServerID])");
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryRefunds + " ADD COLUMN [DocStatus_ServerID] integer REFERENCES [" + TABLE_DocStatuses + "]([ServerID])");
            doChangeDB(db, "ALTER TABLE " + TABLE_Deliveries + " ADD COLUMN [IsFixed] integer");
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryRefunds + " ADD COLUMN [IsFixed] integer");
        }

        if (oldVersion < 4) {
            doChangeDB(db, "ALTER TABLE " + TABLE_Deliveries + " ADD COLUMN [DateFinish] datetime");
            doChangeDB(db, "ALTER TABLE " + TABLE_Deliveries + " ADD COLUMN [KKMNumber] nvarchar");
            doChangeDB(db, "ALTER TABLE " + TABLE_Deliveries + " ADD COLUMN [KKMSessionNumber] int");
            doChangeDB(db, "ALTER TABLE " + TABLE_Deliveries + " ADD COLUMN [ChequeNumber] nvarchar");
            doChangeDB(db, "ALTER TABLE " + TABLE_Deliveries + " ADD COLUMN [ChequeDatePrint] datetime");

            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryRefunds + " ADD COLUMN [KKMNumber] nvarchar");
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryRefunds + " ADD COLUMN [KKMSessionNumber] int");
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryRefunds + " ADD COLUMN [ChequeNumber] nvarchar");
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryRefunds + " ADD COLUMN [ChequeDatePrint] datetime");
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryRefunds + " ADD COLUMN [DateFinish] datetime");

            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryTasks + " ADD COLUMN [DateFinish] datetime");

            doChangeDB(db, "ALTER TABLE " + TABLE_Orders + " ADD COLUMN [KKMNumber] nvarchar");
            doChangeDB(db, "ALTER TABLE " + TABLE_Orders + " ADD COLUMN [KKMSessionNumber] int");
            doChangeDB(db, "ALTER TABLE " + TABLE_Orders + " ADD COLUMN [ChequeNumber] nvarchar");
            doChangeDB(db, "ALTER TABLE " + TABLE_Orders + " ADD COLUMN [ChequeDatePrint] datetime");
            doChangeDB(db, "ALTER TABLE " + TABLE_Orders + " ADD COLUMN [DateFinish] datetime");

            doChangeDB(db, CREATE_TABLE_Z_REPORTS);
        }

        if (oldVersion < 5) {
            doChangeDB(db, "ALTER TABLE " + TABLE_Reports + " ADD COLUMN [SellerQtyCreatedOrders] numeric");
            doChangeDB(db, "ALTER TABLE " + TABLE_Reports + " ADD COLUMN [SellerQtyFinishedOrders] numeric");
            doChangeDB(db, "ALTER TABLE " + TABLE_Reports + " ADD COLUMN [SellerSumOfCash] numeric");
            doChangeDB(db, "ALTER TABLE " + TABLE_Reports + " ADD COLUMN [SellerSumOfCard] numeric");

            doChangeDB(db, "ALTER TABLE " + TABLE_OrderDetails + " ADD COLUMN [Price] numeric");

            doChangeDB(db, "ALTER TABLE " + TABLE_Orders + " ADD COLUMN [Partner_ServerID] integer");

            doChangeDB(db, "ALTER TABLE " + TABLE_Users + " ADD COLUMN [CanChangePrice] integer");

            doChangeDB(db, "ALTER TABLE " + TABLE_Deliveries + " ADD COLUMN [IsCanceled] integer");
            doChangeDB(db, "ALTER TABLE " + TABLE_Deliveries + " ADD COLUMN [ReasonCancel] nvarchar");

            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryRefunds + " ADD COLUMN [IsCanceled] integer");
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryRefunds + " ADD COLUMN [ReasonCancel] nvarchar");

            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryTasks + " ADD COLUMN [IsCanceled] integer");
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryTasks + " ADD COLUMN [ReasonCancel] nvarchar");

            doChangeDB(db, CREATE_TABLE_PARTNERS);
        }

        if (oldVersion < 6) {
            doChangeDB(db, CREATE_TABLE_ORDER_REFUNDS);
            doChangeDB(db, CREATE_TABLE_ORDER_REFUND_DETAILS);
            doChangeDB(db, CREATE_TABLE_ORDER_REFUND_PAYMENTS);

            doChangeDB(db, CREATE_TABLE_GPS_SELLER_STACK);

            doChangeDB(db, "ALTER TABLE " + TABLE_Reports + " ADD COLUMN [OrderRefundSumOfCash] numeric");
            doChangeDB(db, "ALTER TABLE " + TABLE_Reports + " ADD COLUMN [OrderRefundSumOfCard] numeric");

            doChangeDB(db, "ALTER TABLE " + TABLE_Deliveries + " ADD COLUMN [Manager] nvarchar");
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryRefunds + " ADD COLUMN [Manager] nvarchar");
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryTasks + " ADD COLUMN [Manager] nvarchar");

            doChangeDB(db, "ALTER TABLE " + TABLE_Deliveries + " ADD COLUMN [IsDeleted] integer");
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryRefunds + " ADD COLUMN [IsDeleted] integer");
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryTasks + " ADD COLUMN [IsDeleted] integer");
        }

        if (oldVersion < 7) {
            doChangeDB(db, "ALTER TABLE " + TABLE_Deliveries + " ADD COLUMN [FiscalTags] nvarchar");
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryRefunds + " ADD COLUMN [FiscalTags] nvarchar");

            doChangeDB(db, "ALTER TABLE " + TABLE_Orders + " ADD COLUMN [FiscalTags] nvarchar");
            doChangeDB(db, "ALTER TABLE " + TABLE_OrderRefunds + " ADD COLUMN [FiscalTags] nvarchar");

            doChangeDB(db, "ALTER TABLE " + TABLE_ArtChars + " ADD COLUMN [FiscalTags] integer");
            doChangeDB(db, "ALTER TABLE " + TABLE_ArtChars + " ADD COLUMN [SubjectType] integer");

            doChangeDB(db, "ALTER TABLE " + TABLE_Deliveries + " ADD COLUMN [IsDetailsUpdated] integer");
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryRefunds + " ADD COLUMN [IsDetailsUpdated] integer");

            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryPayments + " ADD COLUMN [CardHolder] nvarchar");
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryPayments + " ADD COLUMN [CardTransactionID] nvarchar");

            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryRefundPayments + " ADD COLUMN [CardHolder] nvarchar");
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryRefundPayments + " ADD COLUMN [CardTransactionID] nvarchar");

            doChangeDB(db, "ALTER TABLE " + TABLE_OrderPayments + " ADD COLUMN [CardHolder] nvarchar");
            doChangeDB(db, "ALTER TABLE " + TABLE_OrderPayments + " ADD COLUMN [CardTransactionID] nvarchar");

            doChangeDB(db, "ALTER TABLE " + TABLE_OrderRefundPayments + " ADD COLUMN [CardHolder] nvarchar");
            doChangeDB(db, "ALTER TABLE " + TABLE_OrderRefundPayments + " ADD COLUMN [CardTransactionID] nvarchar");
        }

        if (oldVersion < 8) {
            doChangeDB(db, CREATE_TABLE_COMPLEX_ART_CHARS);
            doChangeDB(db, CREATE_TABLE_ORDER_COMPLEX_DETAILS);

        }

        if (oldVersion < 9) {
            doChangeDB(db, "ALTER TABLE " + TABLE_Deliveries + " ADD COLUMN [FiscalDocumentNumber] nvarchar");
            doChangeDB(db, "ALTER TABLE " + TABLE_Deliveries + " ADD COLUMN [FPD] nvarchar");

            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryRefunds + " ADD COLUMN [FiscalDocumentNumber] nvarchar");
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryRefunds + " ADD COLUMN [FPD] nvarchar");

            doChangeDB(db, "ALTER TABLE " + TABLE_Orders + " ADD COLUMN [FiscalDocumentNumber] nvarchar");
            doChangeDB(db, "ALTER TABLE " + TABLE_Orders + " ADD COLUMN [FPD] nvarchar");

            doChangeDB(db, "ALTER TABLE " + TABLE_OrderRefunds + " ADD COLUMN [FiscalDocumentNumber] nvarchar");
            doChangeDB(db, "ALTER TABLE " + TABLE_OrderRefunds + " ADD COLUMN [FPD] nvarchar");
        }

        if (oldVersion < 10) {
            doChangeDB(db, CREATE_TABLE_SOAP_LOGS);
        }

        if (oldVersion < 11) {
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryDetails + " ADD COLUMN [PercentOfSale] numeric");
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryRefundDetails + " ADD COLUMN [PercentOfSale] numeric");
        }

        if (oldVersion < 21) {
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryPayments + " ADD COLUMN [ServerID] integer");
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryRefundPayments + " ADD COLUMN [ServerID] integer");

            doChangeDB(db, "PRAGMA foreign_keys = OFF;\n");


            // Each string in this block holds a create, copy, drop and rename sequence for one
            // table. INSERT ... SELECT * pairs columns by position, so a TEMP_ column list has to
            // match the old table's column count and order. A different count makes SQLite reject
            // the copy, which doChangeDB logs; a different order copies values into the wrong
            // columns without any error.
            doChangeDB(db, "CREATE TABLE [TEMP_DeliveryDetails] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [ServerID] integer,\n" +
                    " [Qty] numeric,\n" +
                    " [Price] numeric,\n" +
                    " [SumOfSale] numeric,\n" +
                    " [NDS] numeric,\n" +
                    " [Delivery_ServerID] integer,\n" +
                    " [ArtChar_ServerID] integer,\n" +
                    " [IsCanceled] bit,\n" +
                    " [DeliveryReasonCancel_ServerID] integer,\n" +
                    " [CommentCancel] nvarchar,\n" +
                    " [Parent_ServerID] int, \n" +
                    " [PercentOfSale] numeric \n" +
                    "); \n" +
                    "INSERT INTO TEMP_DeliveryDetails SELECT * FROM " + TABLE_DeliveryDetails + "\n" +
                    "DROP TABLE " + TABLE_DeliveryDetails + "\n" +
                    "ALTER TABLE TEMP_DeliveryDetails RENAME TO " + TABLE_DeliveryDetails);

            doChangeDB(db, "CREATE TABLE TEMP_DeliveryPayments (\n" +
                    "[ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [Value] numeric ,\n" +
                    " [TypePay] integer ,\n" +
                    " [CardValue] nvarchar ,\n" +
                    " [CardHolder] nvarchar ,\n" +
                    " [CardTransactionID] nvarchar ,\n" +
                    " [IsPrepayed] int,\n" +
                    " [Delivery_ServerID] integer);\n" +
                    " INSERT INTO TEMP_DeliveryPayments SELECT * FROM " + TABLE_DeliveryPayments + " ;\n" +
                    "DROP TABLE " + TABLE_DeliveryPayments + ";\n" +
                    "ALTER TABLE  TEMP_DeliveryPayments RENAME TO " + TABLE_DeliveryPayments + ";");

            doChangeDB(db, "CREATE TABLE TEMP_DeliveryRefunds (\n" +
                    "[ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [ServerID] integer ,\n" +
                    " [Date] datetime,\n" +
                    " [Number] nvarchar ,\n" +
                    " [Comment] nvarchar ,\n" +
                    " [ClientNotificationType] integer,\n" +
                    " [IsUnloaded] integer,\n" +
                    " [IsCanceled] integer,\n" +
                    " [IsCheckPrinted] integer,\n" +
                    " [IsFixed] integer,\n" +
                    " [DateFrom] datetime,\n" +
                    " [DateTo] datetime,\n" +
                    " [DateFinish] datetime,\n" +
                    " [Barcode] nvarchar ,\n" +
                    " [TypePay] integer,\n" +
                    " [IsTaken] integer,\n" +
                    " [Address] nvarchar,\n" +
                    " [Manager] nvarchar,\n" +
                    " [ClientName] nvarchar,\n" +
                    " [Phone] nvarchar,\n" +
                    " [Email] nvarchar,\n" +
                    " [Priority] int,\n" +
                    " [IsDetailsUpdated] int,\n" +
                    " [IsDeleted] int,\n" +
                    " [ReasonCancel] nvarchar,\n" +
                    " [KKMNumber] nvarchar,\n" +
                    " [KKMSessionNumber] int,\n" +
                    " [ChequeNumber] nvarchar,\n" +
                    " [ChequeDatePrint] datetime,\n" +
                    " [FiscalTags] nvarchar,\n" +
                    " [FiscalDocumentNumber] nvarchar,\n" +
                    " [FPD] nvarchar,\n" +
                    " [PayStatus_ServerID] int,\n" +
                    " [DocStatus_ServerID] int,\n" +
                    " [Delivery_ServerID] int,\n" +
                    " [User_ServerID] int );\n" +
                    " INSERT INTO TEMP_DeliveryRefunds SELECT * FROM " + TABLE_DeliveryRefunds + " ;\n" +
                    "DROP TABLE " + TABLE_DeliveryRefunds + ";\n" +
                    "ALTER TABLE  TEMP_DeliveryRefunds RENAME TO " + TABLE_DeliveryRefunds + ";");

            doChangeDB(db, "CREATE TABLE TEMP_Deliveries (\n" +
                    "[ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [ServerID] integer ,\n" +
                    " [Date] datetime,\n" +
                    " [DateFrom] datetime,\n" +
                    " [DateTo] datetime,\n" +
                    " [DateFinish] datetime,\n" +
                    " [Number] nvarchar ,\n" +
                    " [Barcode] nvarchar ,\n" +
                    " [TypePay] integer,\n" +
                    " [ClientNotificationType] integer,\n" +
                    " [IsUnloaded] integer,\n" +
                    " [IsTaken] integer,\n" +
                    " [IsCheckPrinted] integer,\n" +
                    " [IsFixed] integer,\n" +
                    " [IsCanceled] integer,\n" +
                    " [ReasonCancel] nvarchar,\n" +
                    " [Comment] nvarchar,\n" +
                    " [Address] nvarchar,\n" +
                    " [Manager] nvarchar,\n" +
                    " [ClientName] nvarchar,\n" +
                    " [Phone] nvarchar,\n" +
                    " [Email] nvarchar,\n" +
                    " [KKMNumber] nvarchar,\n" +
                    " [KKMSessionNumber] int,\n" +
                    " [ChequeNumber] nvarchar,\n" +
                    " [ChequeDatePrint] datetime,\n" +
                    " [Priority] int,\n" +
                    " [FiscalTags] nvarchar,\n" +
                    " [IsDetailsUpdated] int,\n" +
                    " [IsDeleted] int,\n" +
                    " [FiscalDocumentNumber] nvarchar,\n" +
                    " [FPD] nvarchar,\n" +
                    " [PayStatus_ServerID] int, [DocStatus_ServerID] int, [User_ServerID] int);\n" +
                    " INSERT INTO TEMP_Deliveries SELECT * FROM " + TABLE_Deliveries + " ;\n" +
                    "DROP TABLE " + TABLE_Deliveries + ";\n" +
                    "ALTER TABLE  TEMP_Deliveries RENAME TO " + TABLE_Deliveries + ";");

            doChangeDB(db, "PRAGMA foreign_keys = ON;");

        }

        if (oldVersion < 22) {
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryDetails + " ADD COLUMN [FiscalTags] nvarchar");
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryRefundDetails + " ADD COLUMN [FiscalTags] nvarchar");
            doChangeDB(db, "ALTER TABLE " + TABLE_OrderDetails + " ADD COLUMN [FiscalTags] nvarchar");
            doChangeDB(db, "ALTER TABLE " + TABLE_OrderRefundDetails + " ADD COLUMN [FiscalTags] nvarchar");
        }

        if (oldVersion < 23) {
            doChangeDB(db, "ALTER TABLE " + TABLE_Arts + " ADD COLUMN [IsMarked] integer");

            // This is the earliest layout of DeliveryDetailBarcodes, with the barcode held in
            // DataMatrix. The oldVersion < 37, 44 and 46 blocks bring it to the CREATE string's
            // column set.
            doChangeDB(db, "CREATE TABLE [" + TABLE_DeliveryDetailBarcodes + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [ServerID] integer,\n" +
                    " [DeliveryDetails_ID] integer,\n" +
                    " [DataMatrix] nvarchar\n" +
                    "" +
                    ");");
        }

        if (oldVersion < 24) {

            // This is the earliest layout of OrderDetailsBarcode, with DataMatrix and ArtChar_ID.
            // The oldVersion < 46 block adds the Barcode columns and renames DataMatrix, and the
            // oldVersion < 48 block adds Coef.
            doChangeDB(db, "CREATE TABLE [" + TABLE_OrderDetailsBarcode + "] (\n" +
                    " [ID] integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    " [ServerID] integer,\n" +
                    " [OrderDetails_ID] integer,\n" +
                    " [DataMatrix] nvarchar,\n" +
                    " [ArtChar_ID] integer" +
                    ");");
        }

        if (oldVersion < 27) {

            doChangeDB(db, "ALTER TABLE " + TABLE_Barcodes + " ADD COLUMN [ServerID] integer");
        }

        if (oldVersion < 31) {
            // The table is created from the current string, so the senderEmail, isFfd12, sno,
            // isIsmOptional, isEnterCashierName and cashierName columns already exist on these
            // files. The ALTER steps in the oldVersion < 40, 41, 45 and 47 blocks for them are
            // logged as duplicates.
            doChangeDB(db, CREATE_TABLE_ATOL_ONLINE_PROFILES);
        }

        if (oldVersion < 32) {
            doChangeDB(db, "ALTER TABLE " + TABLE_Deliveries + " ADD COLUMN [Inn] nvarchar");
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryRefunds + " ADD COLUMN [Inn] nvarchar");
        }

        if (oldVersion < 33) {
            doChangeDB(db, "ALTER TABLE " + TABLE_Barcodes + " ADD COLUMN [Unit_Name] nvarchar");
            doChangeDB(db, "ALTER TABLE " + TABLE_Barcodes + " ADD COLUMN [Coef] numeric");
        }

        if (oldVersion < 34) {
            doChangeDB(db, "ALTER TABLE " + TABLE_SyncStack + " ADD COLUMN [Timestamp] long");
        }

        if (oldVersion < 35) {
            doChangeDB(db, CREATE_TABLE_ORDER_REFUND_DETAILS_BARCODE);
        }

        if (oldVersion < 36) {
            // execSQL is called without doChangeDB here. If the statement throws, for example
            // because the table already exists, onUpgrade's transaction is rolled back and the
            // stored version stays. openDBConnection then catches the exception and returns false,
            // and getInstance hands back whatever dbConnection held before.
            db.execSQL(CREATE_TABLE_DELIVERY_REFUND_DETAIL_BARCODES);
        }

        if (oldVersion < 37) {
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryDetailBarcodes + " ADD COLUMN [DeliveryDetails_ServerID] integer");
        }

        if (oldVersion < 38) {
            // CREATE_TABLE_KKM_SESSIONS uses IF NOT EXISTS, so this direct execSQL does not throw
            // when the table is already present.
            db.execSQL(CREATE_TABLE_KKM_SESSIONS);
        }

        if (oldVersion < 39) {
            // ADD COLUMN with DEFAULT 0 makes every existing document read isAttemptToPrint as 0,
            // the same value a new insert gets when it omits the column.
            doChangeDB(db, "ALTER TABLE " + TABLE_Deliveries + " ADD COLUMN [isAttemptToPrint] int DEFAULT 0");
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryRefunds + " ADD COLUMN [isAttemptToPrint] int DEFAULT 0");
            doChangeDB(db, "ALTER TABLE " + TABLE_Orders + " ADD COLUMN [isAttemptToPrint] int DEFAULT 0");
            doChangeDB(db, "ALTER TABLE " + TABLE_OrderRefunds + " ADD COLUMN [isAttemptToPrint] int DEFAULT 0");
        }

        if (oldVersion < 40) {
            doChangeDB(db, "ALTER TABLE " + TABLE_AtolOnlineProfiles + " ADD COLUMN [senderEmail] nvarchar");
        }

        if (oldVersion < 41) {
            doChangeDB(db, "ALTER TABLE " + TABLE_AtolOnlineProfiles + " ADD COLUMN [isFfd12] int DEFAULT 0");
            doChangeDB(db, "ALTER TABLE " + TABLE_AtolOnlineProfiles + " ADD COLUMN [sno] int DEFAULT 0");
        }

        if (oldVersion < 42) {
            doChangeDB(db, "ALTER TABLE " + TABLE_Deliveries + " ADD COLUMN [StartedAt] long DEFAULT 0");
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryRefunds + " ADD COLUMN [StartedAt] long DEFAULT 0");
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryTasks + " ADD COLUMN [StartedAt] long DEFAULT 0");

            // One timestamp, in milliseconds since the epoch, is taken once and written to every
            // taken or unloaded row in all three tables, so those rows share the same StartedAt. A
            // row with IsTaken=1 gets the value. A row with IsTaken=0 and IsUnloaded=0, or with
            // both NULL, fails the WHERE and keeps the ADD COLUMN default of 0. The Long is
            // concatenated as plain digits, so no binding is needed.
            Long startedAt = System.currentTimeMillis();

            doChangeDB(db, "UPDATE " + TABLE_Deliveries + " SET StartedAt = " + startedAt + " WHERE IsTaken=1 OR IsUnloaded=1");
            doChangeDB(db, "UPDATE " + TABLE_DeliveryRefunds + " SET StartedAt = " + startedAt + " WHERE IsTaken=1 OR IsUnloaded=1");
            doChangeDB(db, "UPDATE " + TABLE_DeliveryTasks + " SET StartedAt = " + startedAt + " WHERE IsTaken=1 OR IsUnloaded=1");
        }

        if (oldVersion < 43) {
            doChangeDB(db, "ALTER TABLE " + TABLE_Deliveries + " ADD COLUMN [IsPrintCheque] int DEFAULT 1");
        }

        if (oldVersion < 44) {
            // BarcodeFull is added and filled from DataMatrix while that column still has its old
            // name, and only then is DataMatrix renamed to BarcodeRaw. Each row ends with the
            // scanned value in both BarcodeRaw and BarcodeFull, and BarcodeKiz NULL. Renaming
            // first would leave the UPDATE with no DataMatrix column to read.
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryDetailBarcodes + " ADD COLUMN [BarcodeFull] nvarchar");
            doChangeDB(db, "UPDATE " + TABLE_DeliveryDetailBarcodes + " SET BarcodeFull = DataMatrix");
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryDetailBarcodes + " ADD COLUMN [BarcodeKiz] nvarchar");
            renameColumn(db, TABLE_DeliveryDetailBarcodes, "DataMatrix", "BarcodeRaw");

            // The same sequence runs for refund barcodes. Where the oldVersion < 36 block has just
            // created this table in its current form, there is no DataMatrix column, and every
            // step here is logged and skipped.
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryRefundDetailBarcodes + " ADD COLUMN [BarcodeFull] nvarchar");
            doChangeDB(db, "UPDATE " + TABLE_DeliveryRefundDetailBarcodes + " SET BarcodeFull = DataMatrix");
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryRefundDetailBarcodes + " ADD COLUMN [BarcodeKiz] nvarchar");
            renameColumn(db, TABLE_DeliveryRefundDetailBarcodes, "DataMatrix", "BarcodeRaw");
        }

        if (oldVersion < 45) {
            doChangeDB(db, "ALTER TABLE " + TABLE_Deliveries + " ADD COLUMN [ChequeExternalId] nvarchar");
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryRefunds + " ADD COLUMN [ChequeExternalId] nvarchar");
            doChangeDB(db, "ALTER TABLE " + TABLE_Orders + " ADD COLUMN [ChequeExternalId] nvarchar");
            doChangeDB(db, "ALTER TABLE " + TABLE_OrderRefunds + " ADD COLUMN [ChequeExternalId] nvarchar");

            doChangeDB(db, "ALTER TABLE " + TABLE_AtolOnlineProfiles + " ADD COLUMN [isIsmOptional] int");
        }

        if (oldVersion < 46) {
            // The delivery barcode tables were converted by the oldVersion < 44 block and only
            // need BarcodeGs1. The two order barcode tables get the whole copy-then-rename
            // sequence, with BarcodeGs1 added in the same pass.
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryDetailBarcodes + " ADD COLUMN [BarcodeGs1] nvarchar");

            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryRefundDetailBarcodes + " ADD COLUMN [BarcodeGs1] nvarchar");


            doChangeDB(db, "ALTER TABLE " + TABLE_OrderDetailsBarcode + " ADD COLUMN [BarcodeFull] nvarchar");
            doChangeDB(db, "UPDATE " + TABLE_OrderDetailsBarcode + " SET BarcodeFull = DataMatrix");
            doChangeDB(db, "ALTER TABLE " + TABLE_OrderDetailsBarcode + " ADD COLUMN [BarcodeKiz] nvarchar");
            doChangeDB(db, "ALTER TABLE " + TABLE_OrderDetailsBarcode + " ADD COLUMN [BarcodeGs1] nvarchar");
            renameColumn(db, TABLE_OrderDetailsBarcode, "DataMatrix", "BarcodeRaw");

            doChangeDB(db, "ALTER TABLE " + TABLE_OrderRefundDetailsBarcode + " ADD COLUMN [BarcodeFull] nvarchar");
            doChangeDB(db, "UPDATE " + TABLE_OrderRefundDetailsBarcode + " SET BarcodeFull = DataMatrix");
            doChangeDB(db, "ALTER TABLE " + TABLE_OrderRefundDetailsBarcode + " ADD COLUMN [BarcodeKiz] nvarchar");
            doChangeDB(db, "ALTER TABLE " + TABLE_OrderRefundDetailsBarcode + " ADD COLUMN [BarcodeGs1] nvarchar");
            renameColumn(db, TABLE_OrderRefundDetailsBarcode, "DataMatrix", "BarcodeRaw");
        }

        if (oldVersion < 47) {
            doChangeDB(db, "ALTER TABLE " + TABLE_AtolOnlineProfiles + " ADD COLUMN [isEnterCashierName] int DEFAULT 0");
            doChangeDB(db, "ALTER TABLE " + TABLE_AtolOnlineProfiles + " ADD COLUMN [cashierName] nvarchar");
        }

        if (oldVersion < 48) {
            // Coef goes to the two order barcode tables, which also have it in their CREATE
            // strings. The DataMatrix added to DeliveryDetails is a new column on that detail
            // table.
            doChangeDB(db, "ALTER TABLE " + TABLE_OrderDetailsBarcode + " ADD COLUMN [Coef] numeric");
            doChangeDB(db, "ALTER TABLE " + TABLE_OrderRefundDetailsBarcode + " ADD COLUMN [Coef] numeric");
            doChangeDB(db, "ALTER TABLE " + TABLE_DeliveryDetails + " ADD COLUMN [DataMatrix] nvarchar");
        }
    }

    /**
     * Delegates to RenameColumnUseCase with a single old-to-new pair. Both fold branches return
     * null and the method returns nothing. A failure that carries an exception is printed and
     * logged under ExceptionSource.UNKNOWN, one without an exception is dropped silently, and
     * onUpgrade goes on with the next step either way.
     */
    private void renameColumn(SQLiteDatabase db, String tableName, String oldColumnName, String newColumnName) {
        new RenameColumnUseCase(db)
                .execute(new RenameColumnUseCase.Params(tableName, List.of(new Pair<>(oldColumnName, newColumnName))))
                .fold(
                        failure -> {
                            if (failure.getException() != null) {
                                Throwable e = failure.getException();
                                e.printStackTrace();
                                ExceptionModel.Companion.logException(DMEnums.ExceptionSource.UNKNOWN, e);
                            }
                            return null;
                        },
                        result -> null
                );
    }

    /**
     * Runs one statement and turns any exception into a printed and logged error, which is how
     * onUpgrade gets past steps that meet an existing state. For example, an ALTER TABLE ADD
     * COLUMN for a column a current CREATE string already made fails with a duplicate-column
     * error, is logged, and the next step still runs. The caller gets no result, so a failed step
     * looks the same as a successful one.
     */
    public void doChangeDB(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
            ExceptionModel.Companion.logException(DMEnums.ExceptionSource.UNKNOWN, e);
        }
    }

    /**
     * Reads the part file named fileName plus a dot and the number; for example, x.db with 3 reads
     * x.db.3. A missing or unreadable part returns an empty string instead of throwing.
     */
    public static String getDbPart(String fileName, int number) {

        return readDbPartToBase64(fileName, number);
    }

    /**
     * Returns the whole file this helper opens, resolved through getDatabasePath(NAME), as one
     * Base64 string.
     */
    public static String getDb() {

        return readDbToBase64();
    }

    /**
     * Counts files in fileName's directory whose names are fileName's last path element followed
     * by a dot and only digits. For dmtrade.db, the files dmtrade.db.1 and dmtrade.db.12 count,
     * while dmtrade.db, dmtrade.db.1.bak and dmtrade.db.x do not. Only the count is returned, so
     * parts .1 and .3 give 2 with no check for gaps. If the directory cannot be listed, dir.list
     * returns null and reading its length throws.
     */
    public static int getNumberParts(String fileName) throws Exception {
        // Making the path absolute first gives a bare name a parent directory, which is then the
        // process's working directory.
        File file = new File(fileName).getAbsoluteFile();

        File dir = file.getParentFile();

        final String justFileName = new File(fileName).getName();

        String[] files = dir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // startsWith alone would also accept names such as dmtrade.db-journal. The regex
                // on the rest of the name keeps only a dot followed by one or more digits.
                return name.startsWith(justFileName) && name.substring(justFileName.length()).matches("^\\.\\d+$");
            }
        });

        return files.length;
    }

    /**
     * Base64 of the database file; see readFileToBase64.
     */
    private static String readDbToBase64() {
        return readFileToBase64(Core.Companion.getContext().getDatabasePath(SQLiteDB.NAME));
    }

    /**
     * The number is appended in plain decimal with no padding, so part 7 is read from the .7 file,
     * not .07. That is the same naming getNumberParts counts.
     */
    private static String readDbPartToBase64(String dbFileName, int partNumber) {
        return readFileToBase64(new File(dbFileName + "." + partNumber));
    }

    /**
     * Reads the file's bytes and encodes them as Base64; any IOException gives "". The whole file
     * is in memory at once as bytes and Base64 text. The Base64 alone is 4/3 of the input: a
     * 52,428,800-byte file gives 69,905,068 characters, with no line breaks.
     */
    private static String readFileToBase64(File file) {
        // Each single-byte read() is served from the BufferedInputStream's buffer, not from the
        // file directly. try-with-resources closes the file also when reading fails.
        // FileNotFoundException is an IOException, so a missing file takes the catch branch.
        try (BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file))) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int i;
            while ((i = inputStream.read()) != -1) {
                bytes.write(i);
            }
            // Base64 output is plain ASCII, so building the String with the platform default
            // charset gives the same characters on any ASCII-compatible default.
            return new String(Base64.encodeBase64(bytes.toByteArray()));
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Byte copy of the file at Core's database path to path, overwriting any file already there. A
     * missing source does nothing. I/O errors are printed and rethrown as the declared
     * IOException; other errors are only printed.
     */
    public static void exportDb(String path) throws IOException {
        try {
            // The source path comes from Core.getDbPath, while the readers and deletions in this
            // class use getDatabasePath(NAME).
            String dbPath = Core.Companion.getDbPath();

            File srcFile = new File(dbPath);
            File dstFile = new File(path);

            if (srcFile.exists()) {
                // transferFrom copies src.size() bytes into dst starting at position 0. Closing
                // each channel at the end of the block also closes the stream it came from.
                try (FileChannel src = new FileInputStream(srcFile).getChannel();
                     FileChannel dst = new FileOutputStream(dstFile).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Инициировать новую выгрузку БД.
     */
    public static void newExportDb() {
        // Hands the work to ExportDbHelper.exec and returns no result of its own.
        ExportDbHelper.Companion.exec();
    }

    /**
     * Clears the article pictures folder, closes the shared connection and deletes the database
     * file. The new database comes from the next getInstance, whose getWritableDatabase finds no
     * file and runs onCreate. The close comes before the delete so that no open handle keeps using
     * the removed file. Any exception is printed and ends the method, so a failure while clearing
     * pictures skips both the close and the deletion.
     */
    public static void deleteDbAndCreateNew() {
        try {
            Utils.deleteAllFilesInFolder(Core.Companion.getFOLDER_DM_RESOURCES_PICTURES_ARTS());

            SQLiteDB.closeDBConnection();
            Core.Companion.getContext().getDatabasePath(SQLiteDB.NAME).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same close-then-delete as deleteDbAndCreateNew, without touching pictures and without a
     * catch. closeDBConnection catches its own errors, so a declared exception here can only come
     * from resolving the path or deleting the file. It returns true whatever File.delete reports.
     */
    public static boolean deleteDB() throws Exception {
        SQLiteDB.closeDBConnection();
        Core.Companion.getContext().getDatabasePath(SQLiteDB.NAME).delete();

        return true;
    }

}
