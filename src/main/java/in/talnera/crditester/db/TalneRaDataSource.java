/*
 * Maps Injectors and TestReport objects to and from the Injector and TestReport tables of the
 * shared SQLite database. Each create or update method copies the object's fields into
 * ContentValues and writes the row. It then reads the row back by Id through cursorToInjectors or
 * cursorToTestReport, so callers get what was stored, including the generated Id. Lookup methods
 * take a raw selection string and map each matching row the same way. Nearly every method catches
 * any exception, prints it and returns whatever result it held at that moment, so callers must be
 * ready for null. Both cursor mappers read by position, so they depend on the Constants column
 * arrays listing columns in the order the mappers read them.
 */
package in.talnera.crditester.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import in.talnera.crditester.constant.Constants;
import in.talnera.crditester.entities.Injectors;
import in.talnera.crditester.entities.TestReport;

import java.util.ArrayList;
import java.util.List;

public class TalneRaDataSource {

    // Database fields
    private TalneRaDatabase dbHelper;

    /**
     * Every instance gets the same process-wide helper from TalneRaDatabase.getInstance, so data
     * sources created in different places all work on the one database that helper opens.
     */
    public TalneRaDataSource(Context context) {
        dbHelper = TalneRaDatabase.getInstance(context);
    }

    /**
     * Inserts a new Injector row and returns it as stored, or null if any step throws. The
     * argument's Id is not written, so SQLite assigns a fresh one. Example: if the highest Id ever
     * used is 4, insert returns 5, the follow-up query selects "Id = 5", and the returned object
     * carries Id 5 plus the copied fields.
     */
    public Injectors createInjectors(Injectors injectors) {
        Injectors createdInjectors = null;
        try {
            SQLiteDatabase database = dbHelper.getWritableDatabase();

            // create content values object
            ContentValues values = new ContentValues();
            // Keys must match the column names created in TalneRaDatabase.onCreate. The Frequency,
            // MainDelivery and BackLeakage columns are declared not null, so a null getter value
            // for any of them makes the insert fail.
            values.put("SvrPkId", injectors.getSvrPkId());
            values.put("Manufacture", injectors.getManufacture());
            values.put("Number", injectors.getNumber());
            values.put("Pulse_Width_A", injectors.getPulseWidthA());
            values.put("Pulse_Width_B", injectors.getPulseWidthB());
            values.put("Pulse_Width_C", injectors.getPulseWidthC());
            values.put("Pulse_Width_D", injectors.getPulseWidthD());
            values.put("Pulse_Width_E", injectors.getPulseWidthE());
            values.put("Frequency_A", injectors.getFrequencyA());
            values.put("Frequency_B", injectors.getFrequencyB());
            values.put("Frequency_C", injectors.getFrequencyC());
            values.put("Frequency_D", injectors.getFrequencyD());
            values.put("Frequency_E", injectors.getFrequencyE());
            values.put("MainDelivery_A", injectors.getMainDeliveryA());
            values.put("MainDelivery_B", injectors.getMainDeliveryB());
            values.put("MainDelivery_C", injectors.getMainDeliveryC());
            values.put("MainDelivery_D", injectors.getMainDeliveryD());
            values.put("MainDelivery_E", injectors.getMainDeliveryE());
            values.put("BackLeakage_A", injectors.getBackLeakageA());
            values.put("BackLeakage_B", injectors.getBackLeakageB());
            values.put("BackLeakage_C", injectors.getBackLeakageC());
            values.put("BackLeakage_D", injectors.getBackLeakageD());
            values.put("BackLeakage_E", injectors.getBackLeakageE());
            values.put("Pressure_A", injectors.getPressureA());
            values.put("Pressure_B", injectors.getPressureB());
            values.put("Pressure_C", injectors.getPressureC());
            values.put("Pressure_D", injectors.getPressureD());
            values.put("Pressure_E", injectors.getPressureE());

            // insert into database
            long insertId = database.insert("Injector", null,
                    values);

            // query the row with the new id
            Cursor cursor = database.query("Injector",
                    Constants.tblInjector_Column, "Id = "
                            + insertId, null, null, null, null);

            // Move to the first row
            cursor.moveToFirst();
            // If the insert failed, insert returned -1 and the query finds no row. Reading from
            // that empty cursor throws, the catch prints it, and null is returned.
            createdInjectors = cursorToInjectors(cursor);

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return createdInjectors;
    }

    /**
     * Overwrites every mapped column of the row whose Id equals injectors.getId() and returns that
     * row as re-read from the table. The object must already carry the Id of an existing row. When
     * no row has that Id, the update changes nothing, the re-read finds no row, the mapping throws
     * and null is returned.
     */
    public Injectors updateInjectors(Injectors injectors) {
        Injectors updatedInjectors = null;
        try {
            SQLiteDatabase database = dbHelper.getWritableDatabase();

            // create content values object
            ContentValues values = new ContentValues();
            // There is no partial update. Each listed column, SvrPkId included, takes whatever the
            // getter returns, replacing the stored value.
            values.put("SvrPkId", injectors.getSvrPkId());
            values.put("Manufacture", injectors.getManufacture());
            values.put("Number", injectors.getNumber());
            values.put("Pulse_Width_A", injectors.getPulseWidthA());
            values.put("Pulse_Width_B", injectors.getPulseWidthB());
            values.put("Pulse_Width_C", injectors.getPulseWidthC());
            values.put("Pulse_Width_D", injectors.getPulseWidthD());
            values.put("Pulse_Width_E", injectors.getPulseWidthE());
            values.put("Frequency_A", injectors.getFrequencyA());
            values.put("Frequency_B", injectors.getFrequencyB());
            values.put("Frequency_C", injectors.getFrequencyC());
            values.put("Frequency_D", injectors.getFrequencyD());
            values.put("Frequency_E", injectors.getFrequencyE());
            values.put("MainDelivery_A", injectors.getMainDeliveryA());
            values.put("MainDelivery_B", injectors.getMainDeliveryB());
            values.put("MainDelivery_C", injectors.getMainDeliveryC());
            values.put("MainDelivery_D", injectors.getMainDeliveryD());
            values.put("MainDelivery_E", injectors.getMainDeliveryE());
            values.put("BackLeakage_A", injectors.getBackLeakageA());
            values.put("BackLeakage_B", injectors.getBackLeakageB());
            values.put("BackLeakage_C", injectors.getBackLeakageC());
            values.put("BackLeakage_D", injectors.getBackLeakageD());
            values.put("BackLeakage_E", injectors.getBackLeakageE());
            values.put("Pressure_A", injectors.getPressureA());
            values.put("Pressure_B", injectors.getPressureB());
            values.put("Pressure_C", injectors.getPressureC());
            values.put("Pressure_D", injectors.getPressureD());
            values.put("Pressure_E", injectors.getPressureE());

            // update the row in the database
            database.update("Injector", values,
                    "Id='" + injectors.getId() + "'", null);

            // query the updated row
            Cursor cursor = database.query("Injector",
                    Constants.tblInjector_Column, "Id = "
                            + injectors.getId(), null, null, null, null);

            // Move to the first row
            cursor.moveToFirst();
            // Re-reading instead of returning the argument gives back what SQLite actually stored,
            // read through the same mapper the queries use.
            updatedInjectors = cursorToInjectors(cursor);

            // Make sure to close the cursor
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updatedInjectors;
    }

    /**
     * Returns the first Injector row matching the raw WHERE clause in query, or null when nothing
     * matches. The string is trimmed first, so surrounding spaces do no harm. An empty string
     * selects all rows, and with no ORDER BY, which of them comes first is left to SQLite. A null
     * query throws on trim, is caught, and yields null.
     */
    public Injectors detailInjectors(String query) {
        Injectors injectors = null;

        try {
            // 1. get reference to writable DB
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            // 2. build query
            Cursor cursor = db.query("Injector", // a.table
                    Constants.tblInjector_Column, // b.column names
                    query.trim(), // c. selections
                    null, // d.selections args
                    null, // e.group by
                    null, // f.having
                    null); // g.order by
            // 3. if we got results get the first one
            if (cursor != null && cursor.moveToFirst()) {
                cursor.moveToFirst();
                injectors = cursorToInjectors(cursor);
            }

            // 4. Make sure to close the cursor
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return injectors;
    }

    /**
     * Returns every Injector row matching the raw WHERE clause, sorted by SvrPkId descending. A
     * null or empty query applies no filter, and no match yields an empty list rather than null.
     */
    public List<Injectors> getInjectorsList(String query) {
        List<Injectors> injectorsList = null;

        try {
            // get reference to writable DB
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            // The list is created right after the database is obtained, so null comes back only
            // when opening the database throws. A failure while reading rows instead returns the
            // rows collected up to that point.
            injectorsList = new ArrayList<>();

            Cursor cursor = database.query("Injector",
                    Constants.tblInjector_Column, query, null, null, null,
                    "SvrPkId DESC");

            // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop body never runs
            // and the list stays empty.
            cursor.moveToFirst();
            Injectors injectors;
            while (!cursor.isAfterLast()) {
                injectors = cursorToInjectors(cursor);
                injectorsList.add(injectors);
                cursor.moveToNext();
            }
            // make sure to close the cursor
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return injectorsList;
    }

    /**
     * Builds an Injectors from the cursor's current row by index, not by name. Index 0 is Id and 1
     * is SvrPkId, 2 and 3 are the two text fields, and 4 to 8 are the pulse widths. Indexes 9 to
     * 23 hold the frequency, main delivery and back leakage texts in groups of five, and 24 to 28
     * the pressures. The cursor must sit on a valid row, and its projection must list columns in
     * exactly this order, which holds when Constants.tblInjector_Column follows the table order
     * from onCreate.
     */
    public Injectors cursorToInjectors(Cursor cursor) {
        Injectors injectors = new Injectors();
        injectors.setId(cursor.getInt(0));
        injectors.setSvrPkId(cursor.getInt(1));
        injectors.setManufacture(cursor.getString(2));
        injectors.setNumber(cursor.getString(3));
        injectors.setPulseWidthA(cursor.getInt(4));
        injectors.setPulseWidthB(cursor.getInt(5));
        injectors.setPulseWidthC(cursor.getInt(6));
        injectors.setPulseWidthD(cursor.getInt(7));
        injectors.setPulseWidthE(cursor.getInt(8));
        injectors.setFrequencyA(cursor.getString(9));
        injectors.setFrequencyB(cursor.getString(10));
        injectors.setFrequencyC(cursor.getString(11));
        injectors.setFrequencyD(cursor.getString(12));
        injectors.setFrequencyE(cursor.getString(13));
        injectors.setMainDeliveryA(cursor.getString(14));
        injectors.setMainDeliveryB(cursor.getString(15));
        injectors.setMainDeliveryC(cursor.getString(16));
        injectors.setMainDeliveryD(cursor.getString(17));
        injectors.setMainDeliveryE(cursor.getString(18));
        injectors.setBackLeakageA(cursor.getString(19));
        injectors.setBackLeakageB(cursor.getString(20));
        injectors.setBackLeakageC(cursor.getString(21));
        injectors.setBackLeakageD(cursor.getString(22));
        injectors.setBackLeakageE(cursor.getString(23));
        injectors.setPressureA(cursor.getInt(24));
        injectors.setPressureB(cursor.getInt(25));
        injectors.setPressureC(cursor.getInt(26));
        injectors.setPressureD(cursor.getInt(27));
        injectors.setPressureE(cursor.getInt(28));
        return injectors;
    }

    /**
     * Inserts a TestReport row and returns it as re-read by the generated Id, or null on any
     * failure; the object's own Id is ignored. Example: right after deleteTestReports has cleared
     * the table and its counter, the next call here stores its row with Id 1.
     */
    public TestReport createTestReports(TestReport testReport) {
        TestReport createdReport = null;
        try {
            SQLiteDatabase database = dbHelper.getWritableDatabase();

            // create content values object
            ContentValues values = new ContentValues();
            values.put("Pressure", testReport.getPressure());
            values.put("SetPressure", testReport.getSetPressure());
            values.put("InjectorMake", testReport.getInjectorMake());
            // This key must match the schema column name PulseWith exactly, although the getter's
            // name differs. An unknown column name makes the insert fail.
            values.put("PulseWith", testReport.getPulseWidth());
            values.put("Frequency", testReport.getFrequency());
            values.put("TestStatus", testReport.getTestStatus());
            values.put("TestingTime", testReport.getTestingTime());
            values.put("TestType", testReport.getTestType());
            values.put("DRV1", testReport.getDrv1());
            values.put("DRV2", testReport.getDrv2());
            values.put("Flow1", testReport.getFlow1());
            values.put("Flow2", testReport.getFlow2());
            values.put("RPM", testReport.getRpm());
            values.put("Temperature1", testReport.getTemperature1());
            values.put("Temperature2", testReport.getTemperature2());
            values.put("PumpSwitch", testReport.getPumpSwitch());
            values.put("HeaterRelay", testReport.getHeaterRelay());
            values.put("FreezerRelay", testReport.getFreezerRelay());
            values.put("ExtraRelay", testReport.getExtraRelay());
            values.put("AnalogSignal1", testReport.getAnalogSignal1());
            values.put("AnalogSignal2", testReport.getAnalogSignal2());
            values.put("DigitalSignal1", testReport.getDigitalSignal1());
            values.put("DigitalSignal2", testReport.getDigitalSignal2());

            // insert into database
            long insertId = database.insert("TestReport", null,
                    values);

            // query the row with the new id
            Cursor cursor = database.query("TestReport",
                    Constants.tblTestReport_Column, "Id = "
                            + insertId, null, null, null, null);

            // Move to the first row
            cursor.moveToFirst();
            // As with injectors, a failed insert gives -1, an empty cursor and a thrown read, so
            // null is returned.
            createdReport = cursorToTestReport(cursor);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return createdReport;
    }

    /**
     * Rewrites all mapped columns of the TestReport row whose Id equals testReport.getId() and
     * returns the re-read row. When no such row exists, nothing changes, mapping the empty cursor
     * throws, and null is returned.
     */
    public TestReport updateTestReports(TestReport testReport) {
        TestReport updatedReport = null;
        try {
            SQLiteDatabase database = dbHelper.getWritableDatabase();

            // create content values object
            ContentValues values = new ContentValues();
            values.put("Pressure", testReport.getPressure());
            values.put("SetPressure", testReport.getSetPressure());
            values.put("InjectorMake", testReport.getInjectorMake());
            values.put("PulseWith", testReport.getPulseWidth());
            values.put("Frequency", testReport.getFrequency());
            values.put("TestStatus", testReport.getTestStatus());
            values.put("TestingTime", testReport.getTestingTime());
            values.put("TestType", testReport.getTestType());
            values.put("DRV1", testReport.getDrv1());
            values.put("DRV2", testReport.getDrv2());
            values.put("Flow1", testReport.getFlow1());
            values.put("Flow2", testReport.getFlow2());
            values.put("RPM", testReport.getRpm());
            values.put("Temperature1", testReport.getTemperature1());
            values.put("Temperature2", testReport.getTemperature2());
            values.put("PumpSwitch", testReport.getPumpSwitch());
            values.put("HeaterRelay", testReport.getHeaterRelay());
            values.put("FreezerRelay", testReport.getFreezerRelay());
            values.put("ExtraRelay", testReport.getExtraRelay());
            values.put("AnalogSignal1", testReport.getAnalogSignal1());
            values.put("AnalogSignal2", testReport.getAnalogSignal2());
            values.put("DigitalSignal1", testReport.getDigitalSignal1());
            values.put("DigitalSignal2", testReport.getDigitalSignal2());

            // update the row in the database
            database.update("TestReport", values,
                    "Id='" + testReport.getId() + "'", null);

            // query the updated row
            Cursor cursor = database.query("TestReport",
                    Constants.tblTestReport_Column, "Id = "
                            + testReport.getId(), null, null, null, null);

            // Move to the first row
            cursor.moveToFirst();
            updatedReport = cursorToTestReport(cursor);

            // Make sure to close the cursor
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updatedReport;
    }

    /**
     * Unlike the other methods this has no catch, so a database error reaches the caller. Only
     * TestReport is touched; Injector rows and their counter stay as they are.
     */
    public void deleteTestReports() {
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        // clear the table and reset its autoincrement counter
        database.execSQL("delete from TestReport");
        // sqlite_sequence holds the highest value each autoincrement table has used. Deleting the
        // rows alone would leave that counter in place, and only removing this entry makes the
        // next insert get Id 1 again.
        database.execSQL("delete from sqlite_sequence where name='TestReport'");
    }

    /**
     * Same rules as detailInjectors, but over TestReport: it returns the first matching row or
     * null, trims the selection, and catches a null query and returns null.
     */
    public TestReport detailTestReport(String query) {
        TestReport testReport = null;

        try {
            // 1. get reference to writable DB
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            // 2. build query
            Cursor cursor = db.query("TestReport", // a.table
                    Constants.tblTestReport_Column, // b.column names
                    query.trim(), // c. selections
                    null, // d.selections args
                    null, // e.group by
                    null, // f.having
                    null); // g.order by
            // 3. if we got results get the first one
            if (cursor != null && cursor.moveToFirst()) {
                cursor.moveToFirst();
                testReport = cursorToTestReport(cursor);
            }

            // 4. Make sure to close the cursor
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return testReport;
    }

    /**
     * Returns all TestReport rows matching the raw selection. Unlike getInjectorsList it passes no
     * ORDER BY, so row order is whatever SQLite yields. An empty result gives an empty list, and
     * null comes back only if opening the database throws.
     */
    public List<TestReport> getTestReports(String query) {
        List<TestReport> testReports = null;

        try {
            // get reference to writable DB
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            testReports = new ArrayList<>();

            Cursor cursor = database.query("TestReport",
                    Constants.tblTestReport_Column, query, null, null, null,
                    null);

            cursor.moveToFirst();
            TestReport testReport;
            while (!cursor.isAfterLast()) {
                testReport = cursorToTestReport(cursor);
                testReports.add(testReport);
                cursor.moveToNext();
            }
            // make sure to close the cursor
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return testReports;
    }

    /**
     * Returns the row with the highest Id, which is the latest insert because autoincrement Ids
     * only grow until deleteTestReports resets them. The empty selection applies no filter, and
     * the limit "1" keeps a single row.
     */
    public TestReport getLastTestReport() {
        TestReport testReport = null;

        try {
            // get reference to writable DB
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            // Because a blank TestReport is pre-filled, an empty table yields that blank object
            // instead of null, so callers cannot use null to detect that there are no reports.
            // Null is returned only when opening the database throws.
            testReport = new TestReport();

            Cursor cursor = database.query("TestReport",
                    Constants.tblTestReport_Column, "", null, null, null,
                    "Id DESC", "1");
            // if we got results get the first one
            if (cursor != null && cursor.moveToFirst()) {
                cursor.moveToFirst();
                testReport = cursorToTestReport(cursor);
            }

            // make sure to close the cursor
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return testReport;
    }

    /**
     * Returns up to ten rows, highest Id first. Example: with Ids 1 to 25 stored, the list holds
     * 25 down to 16; with three rows it holds 3, 2, 1; with none it is empty.
     */
    public List<TestReport> getLastTenTestReport() {
        List<TestReport> testReports = null;

        try {
            // get reference to writable DB
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            testReports = new ArrayList<>();

            Cursor cursor = database.query("TestReport",
                    Constants.tblTestReport_Column, "", null, null, null,
                    "Id DESC", "10");

            cursor.moveToFirst();
            TestReport testReport;
            while (!cursor.isAfterLast()) {
                testReport = cursorToTestReport(cursor);
                testReports.add(testReport);
                cursor.moveToNext();
            }
            // make sure to close the cursor
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return testReports;
    }

    /**
     * Builds a TestReport from the current row by position. Index 0 is Id, and 1 to 4 are
     * pressure, set pressure, make and pulse width as ints. The remaining text and int columns
     * follow in schema order, ending with the two digital signals at 22 and 23. Text columns are
     * read with getString and integer ones with getInt, so Constants.tblTestReport_Column must
     * keep the onCreate order or values land in the wrong fields.
     */
    public TestReport cursorToTestReport(Cursor cursor) {
        TestReport testReport = new TestReport();
        testReport.setId(cursor.getInt(0));
        testReport.setPressure(cursor.getInt(1));
        testReport.setSetPressure(cursor.getInt(2));
        testReport.setInjectorMake(cursor.getInt(3));
        testReport.setPulseWidth(cursor.getInt(4));
        testReport.setFrequency(cursor.getString(5));
        testReport.setTestStatus(cursor.getString(6));
        testReport.setTestingTime(cursor.getInt(7));
        testReport.setTestType(cursor.getString(8));
        testReport.setDrv1(cursor.getInt(9));
        testReport.setDrv2(cursor.getInt(10));
        testReport.setFlow1(cursor.getString(11));
        testReport.setFlow2(cursor.getString(12));
        testReport.setRpm(cursor.getInt(13));
        testReport.setTemperature1(cursor.getString(14));
        testReport.setTemperature2(cursor.getString(15));
        testReport.setPumpSwitch(cursor.getInt(16));
        testReport.setHeaterRelay(cursor.getInt(17));
        testReport.setFreezerRelay(cursor.getInt(18));
        testReport.setExtraRelay(cursor.getInt(19));
        testReport.setAnalogSignal1(cursor.getString(20));
        testReport.setAnalogSignal2(cursor.getString(21));
        testReport.setDigitalSignal1(cursor.getInt(22));
        testReport.setDigitalSignal2(cursor.getInt(23));
        return testReport;
    }
}
