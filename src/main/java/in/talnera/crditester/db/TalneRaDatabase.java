/*
 * SQLiteOpenHelper calls onCreate the first time talnera.db is opened, and onUpgrade when the
 * file's stored version is below DATABASE_VERSION. TalneRaDataSource reaches the tables only
 * through the shared instance from getInstance.
 */
package in.talnera.crditester.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Single helper for talnera.db, which holds the Injector and TestReport tables.
 */
public class TalneRaDatabase extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "talnera.db";
    /**
     * Raising this number makes onUpgrade run on devices holding an older version, which deletes
     * every stored injector and report.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * The one helper for the process, created lazily on the first getInstance call and reused
     * afterwards.
     */
    private static TalneRaDatabase instance;

    private TalneRaDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that two threads calling at once cannot both see null and build two helpers.
     * The helper is built with the first caller's context; contexts passed on later calls are not
     * used.
     */
    public static synchronized TalneRaDatabase getInstance(Context context) {

        if (instance == null) {
            instance = new TalneRaDatabase(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {

        StringBuilder createquery = new StringBuilder();
        createquery.append("create table Injector");
        createquery.append("(");
        // An integer primary key autoincrement column aliases the rowid, which is why the data
        // source can query "Id = " with the value insert returns. Columns marked text not null
        // must be supplied on every insert, while integer columns fall back to their default when
        // omitted.
        createquery.append("Id integer primary key autoincrement, ");
        createquery.append("SvrPkId integer DEFAULT 0, ");
        createquery.append("Manufacture text not null, ");
        createquery.append("Number text not null, ");
        createquery.append("Pulse_Width_A integer DEFAULT 0, ");
        createquery.append("Pulse_Width_B integer DEFAULT 0, ");
        createquery.append("Pulse_Width_C integer DEFAULT 0, ");
        createquery.append("Pulse_Width_D integer DEFAULT 0, ");
        createquery.append("Pulse_Width_E integer DEFAULT 0, ");
        createquery.append("Frequency_A text not null, ");
        createquery.append("Frequency_B text not null, ");
        createquery.append("Frequency_C text not null, ");
        createquery.append("Frequency_D text not null, ");
        createquery.append("Frequency_E text not null, ");
        createquery.append("MainDelivery_A text not null, ");
        createquery.append("MainDelivery_B text not null, ");
        createquery.append("MainDelivery_C text not null, ");
        createquery.append("MainDelivery_D text not null, ");
        createquery.append("MainDelivery_E text not null, ");
        createquery.append("BackLeakage_A text not null, ");
        createquery.append("BackLeakage_B text not null, ");
        createquery.append("BackLeakage_C text not null, ");
        createquery.append("BackLeakage_D text not null, ");
        createquery.append("BackLeakage_E text not null, ");
        createquery.append("Pressure_A integer DEFAULT 0, ");
        createquery.append("Pressure_B integer DEFAULT 0, ");
        createquery.append("Pressure_C integer DEFAULT 0, ");
        createquery.append("Pressure_D integer DEFAULT 0, ");
        createquery.append("Pressure_E integer DEFAULT 0");
        createquery.append(");");

        database.execSQL(createquery.toString());

        StringBuilder createTestReportQuery = new StringBuilder();
        createTestReportQuery.append("create table TestReport");
        createTestReportQuery.append("(");
        createTestReportQuery.append("Id integer primary key autoincrement, ");
        createTestReportQuery.append("Pressure integer DEFAULT 0, ");
        createTestReportQuery.append("SetPressure integer DEFAULT 0, ");
        // Unlike the other integer columns, this one defaults to 1 when an insert omits it.
        createTestReportQuery.append("InjectorMake integer DEFAULT 1, ");
        // Keeps the name PulseWith, which TalneRaDataSource writes to under that exact spelling.
        createTestReportQuery.append("PulseWith integer DEFAULT 0, ");
        createTestReportQuery.append("Frequency text not null, ");
        createTestReportQuery.append("TestStatus text not null, ");
        createTestReportQuery.append("TestingTime integer DEFAULT 0, ");
        createTestReportQuery.append("TestType text not null, ");
        createTestReportQuery.append("DRV1 integer DEFAULT 0, ");
        createTestReportQuery.append("DRV2 integer DEFAULT 0, ");
        createTestReportQuery.append("Flow1 text not null, ");
        createTestReportQuery.append("Flow2 text not null, ");
        createTestReportQuery.append("RPM integer DEFAULT 0, ");
        createTestReportQuery.append("Temperature1 text not null, ");
        createTestReportQuery.append("Temperature2 text not null, ");
        createTestReportQuery.append("PumpSwitch integer DEFAULT 0, ");
        createTestReportQuery.append("HeaterRelay integer DEFAULT 0, ");
        createTestReportQuery.append("FreezerRelay integer DEFAULT 0, ");
        createTestReportQuery.append("ExtraRelay integer DEFAULT 0, ");
        createTestReportQuery.append("AnalogSignal1 text not null, ");
        createTestReportQuery.append("AnalogSignal2 text not null, ");
        createTestReportQuery.append("DigitalSignal1 integer DEFAULT 0, ");
        createTestReportQuery.append("DigitalSignal2 integer DEFAULT 0");
        createTestReportQuery.append(");");

        database.execSQL(createTestReportQuery.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion,
                          int newVersion) {
        Log.w(TalneRaDatabase.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // IF EXISTS lets the drop succeed even when a table is absent. Both tables must be gone
        // before onCreate runs, because its create table statements fail if either table still
        // exists.
        database.execSQL("DROP TABLE IF EXISTS Injector");
        database.execSQL("DROP TABLE IF EXISTS TestReport");
        onCreate(database);
    }
}
