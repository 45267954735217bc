/*
 * Switches the app between a bundled demo database and the regular one. enable and disable each
 * start a DMAsyncTask through a new DMAsyncLoader. The task shows a spinner dialog, does file and
 * settings work on a pool thread, and reports the outcome to the optional listener on the main
 * thread. Filling replaces the database file with an asset copy, copies product pictures chosen by
 * name, and resets shop and status settings. Deleting removes the database file and pictures,
 * resets the same settings and calls SQLiteDB.getInstance again. The static factories build the
 * yes/no questions shown before either action.
 */
package com.galnodex.datamobile.trade.common.helpers;

import android.database.Cursor;

import com.galnodex.datamobile.trade.App;
import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.Core;
import com.galnodex.datamobile.trade.common.Settings;
import com.galnodex.datamobile.trade.common.elements.dialogs.DMBaseDialog;
import com.galnodex.datamobile.trade.common.elements.dialogs.DMWaitDialog;
import com.galnodex.datamobile.trade.common.elements.dialogs.DMYesNoDialog;
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnDemoDBSetterListener;

import java.io.File;

public class DMDemoDB {

    /**
     * When this is null, both tasks finish without notifying anyone.
     */
    private OnDemoDBSetterListener mOnDemoDBSetterListener;

    public DMDemoDB() {

    }

    /**
     * Returns null if building the dialog throws, so callers must check the result.
     */
    public static DMBaseDialog getEnableDialog() {
        DMBaseDialog dialog = null;
        try {
            dialog = DMYesNoDialog.newInstance(
                    Utils.getResourcesString(R.string.res_warning),
                    Utils.getResourcesString(R.string.res_dialog_question_fill_demo_db),
                    Utils.getResourcesString(R.string.res_yes),
                    Utils.getResourcesString(R.string.res_no),
                    null,
                    true
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Works like getEnableDialog but asks the deletion question, and also returns null on failure.
     */
    public static DMBaseDialog getDeleteDialog() {
        DMBaseDialog dialog = null;
        try {
            dialog = DMYesNoDialog.newInstance(
                    Utils.getResourcesString(R.string.res_warning),
                    Utils.getResourcesString(R.string.res_dialog_question_delete_demo_db),
                    Utils.getResourcesString(R.string.res_yes),
                    Utils.getResourcesString(R.string.res_no),
                    null,
                    true
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }


    public void enable() {
        // Returns at once; the inner task reads this instance's listener when it finishes.
        DMAsyncLoader.newInstance().startTask(new FillDemoDB());
    }

    public void disable() {
        DMAsyncLoader.newInstance().startTask(new DeleteDemoDB());
    }

    /**
     * Скопировать изображения для демо-бд в папку с изображениями
     */
    private static void fillImages() {
        // Runs on the worker thread after the demo file is copied and the connection is reopened,
        // so the query reads the demo ArtChars rows.
        Cursor cursor = null;
        try {
            // IFNULL turns a missing Name into 0, which reads back as the string "0". It passes
            // the empty check and matches no name below, so that row gets no picture.
            cursor = SQLiteDB.getInstance().rawQuery(
                    "SELECT IFNULL(ServerID, 0) AS ServerID,\n       IFNULL(Name, 0) AS Name\nFROM ArtChars",
                    null);
            while (cursor.moveToNext()) {
                int serverID = cursor.getInt(cursor.getColumnIndex("ServerID"));
                String name = cursor.getString(cursor.getColumnIndex("Name"));
                String fileName = null;

                if (Utils.nullOrEmpty(name))
                    continue;

                // Names must match exactly, case included; an unlisted name leaves fileName null
                // and the row is skipped.
                if (name.equals("Honeywell 1400g 1D Voyager USB (черный)")) {
                    fileName = "Honeywell_1400g.png";
                } else if (name.equals("Honeywell MS9520 KB (чёрный)")) {
                    fileName = "Honeywell_MS9520KB_Black.png";
                } else if (name.equals("Honeywell MS9520 KB (серый)")) {
                    fileName = "Honeywell_MS9520KB_Gray.png";
                } else if (name.equals("Honeywell 1452 Voyager USB (черный) беспроводной 2D")) {
                    fileName = "Honeywell_1452_Voyager_Black.png";
                } else if (name.equals("Honeywell 1202 Voyager USB (серый) беспроводной лазерный")) {
                    fileName = "Honeywell_1202_Voyager_Grey.png";
                } else if (name.equals("Honeywell 1202 Voyager USB (черный) беспроводной лазерный")) {
                    fileName = "Honeywell_1202_Voyager_Black.png";
                } else if (name.equals("Honeywell EDA50 (белый)")) {
                    fileName = "Honeywell_EDA50_White.png";
                } else if (name.equals("Honeywell EDA50 (черный)")) {
                    fileName = "Honeywell_EDA50_Black.png";
                } else if (name.equals("Honeywell Dolphin Black 75E")) {
                    fileName = "Honeywell_Dolphin_Black_75E.png";
                } else if (name.equals("Honeywell Dolphin 6110")) {
                    fileName = "Honeywell_Dolphin_6110.png";
                } else if (name.equals("Honeywell LXE Thor VM1 Indoor")) {
                    fileName = "Honeywell_LXE_Thor.png";
                } else if (name.equals("Кроссовки")) {
                    fileName = "snickers.jpg";
                }

                if (!Utils.nullOrEmpty(fileName)) {
                    // Each product gets a folder named by its ServerID; for example, ServerID 17
                    // gives <pictures>/17/main.png. The file is always saved as main.png, even
                    // when the asset is a .jpg.
                    String folderName = Core.Companion.getFOLDER_DM_RESOURCES_PICTURES_ARTS() + "/" + serverID;
                    File dir = new File(folderName);
                    if (!dir.exists()) {
                        // mkdirs also creates the pictures root if it is missing, for example
                        // after deleteAllFilesInFolder.
                        dir.mkdirs();
                    }
                    Utils.copyAssetsFile("DemoDB/Images/" + fileName, folderName + "/main.png");
                }
            }
            // This shares the try with the loop, so an exception on any row skips the settings
            // reset.
            setDefaultSettings();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on both the success and the exception paths.
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Сбросить базовые настройки
     */
    private static void setDefaultSettings() {
        try {
            // сбрасываем текущий магазин
            Settings.CURRENT_SHOP = null;
            // Only the in-memory fields change here; both tasks call Settings.writeSettings
            // afterwards to persist them.
            Settings.DELIVERY_DOC_STATUS_AFTER_FINISH_SERVER_ID = 0;
            Settings.DELIVERY_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID = 0;
            Settings.DELIVERY_PAY_STATUS_WITHOUT_PAY_SERVER_ID = 0;
            Settings.SELLER_DOC_STATUS_AFTER_FINISH_SERVER_ID = 0;
            Settings.SELLER_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID = 0;
            Settings.SELLER_PAY_STATUS_WITHOUT_PAY_SERVER_ID = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public OnDemoDBSetterListener getOnDemoDBSetterListener() {
        return mOnDemoDBSetterListener;
    }

    public void setOnDemoDBSetterListener(OnDemoDBSetterListener onDemoDBSetterListener) {
        mOnDemoDBSetterListener = onDemoDBSetterListener;
    }

    /**
     * The worker for enable returns true only when both the old database deletion and the asset
     * copy report success.
     */
    class FillDemoDB extends DMAsyncTask<Boolean> {
        String mError;

        public FillDemoDB() {
            // Binds to the activity that is current when the task is built; its fragment manager
            // hosts the spinner dialog.
            super(Core.Companion.getCurrentActivity());
            showWaitProgressDialog(
                    DMWaitDialog.Companion.newInstanceSpinner(
                            null,
                            Utils.getResourcesString(R.string.res_dialog_state_filling_demo_db),
                            null
                    ),
                    "FillDemoDB"
            );
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            try {
                // Order matters: delete the old file, clear the pictures, copy the asset to the
                // database path, then close and reopen SQLiteDB so fillImages queries the new
                // file.
                if (SQLiteDB.deleteDB()) {
                    Utils.deleteAllFilesInFolder(Core.Companion.getFOLDER_DM_RESOURCES_PICTURES_ARTS());
                    if (Utils.copyAssetsFile("DemoDB/dmtrade_demo.db", Core.Companion.getDbPath())) {
                        SQLiteDB.closeDBConnection();
                        SQLiteDB.getInstance();
                        fillImages();
                        // USE_DEMO_DB is set and saved only on this success path, and the tracking
                        // service is stopped here.
                        Settings.USE_DEMO_DB = true;
                        Settings.writeSettings();
                        App.getTrackService().stop();
                        return true;
                    }
                }
                // Reached when deletion or copy reports failure without throwing; mError is then
                // null, so the listener gets a null message.
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                mError = e.getMessage();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // This runs on the main thread after the base class has dismissed the spinner.
            if (mOnDemoDBSetterListener != null) {
                if (result)
                    mOnDemoDBSetterListener.onDemoDBEnabledSuccess();
                else
                    mOnDemoDBSetterListener.onDemoDBEnabledError(mError);
            }
        }
    }

    /**
     * The worker for disable returns false only if one of its steps throws.
     */
    class DeleteDemoDB extends DMAsyncTask<Boolean> {
        String mError;

        public DeleteDemoDB() {
            super(Core.Companion.getCurrentActivity());
            showWaitProgressDialog(
                    DMWaitDialog.Companion.newInstanceSpinner(
                            null,
                            Utils.getResourcesString(R.string.res_dialog_state_delete_demo_db),
                            null
                    ),
                    "DeleteDemoDB"
            );
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            try {
                // The connection is closed before the file is removed. The file is located by the
                // name dmtrade.db through the context, while the fill path writes to
                // Core.getDbPath.
                SQLiteDB.closeDBConnection();
                Core.Companion.getContext().getDatabasePath("dmtrade.db").delete();
                Utils.deleteAllFilesInFolder(Core.Companion.getFOLDER_DM_RESOURCES_PICTURES_ARTS());
                // Shop and status IDs are cleared here too, before SQLiteDB is reopened.
                setDefaultSettings();
                SQLiteDB.getInstance();
                Settings.DB_IS_NEED_RELOAD_DOCS_TO_STACK = true;
                Settings.USE_DEMO_DB = false;
                // The reload flag and the cleared USE_DEMO_DB are written together in one save.
                Settings.writeSettings();
                // This restarts the tracking service that the fill path stopped.
                App.getTrackService().restart(App.getContext());
                return true;
            } catch (Exception e) {
                mError = e.getMessage();
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Success and error go to the disabled callbacks, and mError is passed only when an
            // exception was caught.
            if (mOnDemoDBSetterListener != null) {
                if (result)
                    mOnDemoDBSetterListener.onDemoDBDisabledSuccess();
                else
                    mOnDemoDBSetterListener.onDemoDBDisabledError(mError);
            }
        }
    }
}
