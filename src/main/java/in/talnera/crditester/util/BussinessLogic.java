/*
 * Static helpers fall into two groups. The first talks to the device over HTTP at the address in
 * the ip_address string resource, checking the Wi-Fi link through UnitrakWifiManager first and
 * showing a "Device Disconnected" toast instead when it is down. The second reads and writes
 * injectors and test reports through a new TalneRaDataSource made on each call. parseParameterData
 * and addTestReport form the path TCPClient uses, turning one raw device line into a DTO and then
 * a stored row. Errors are printed and turned into null, an empty string or an empty object rather
 * than thrown.
 */
package in.talnera.crditester.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import in.talnera.crditester.R;
import in.talnera.crditester.db.TalneRaDataSource;
import in.talnera.crditester.dto.InjectorsDTO;
import in.talnera.crditester.dto.TestDTO;
import in.talnera.crditester.dto.TestReportDTO;
import in.talnera.crditester.entities.Injectors;
import in.talnera.crditester.entities.TestReport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

public class BussinessLogic {

    /**
     * Combined with a fixed prefix to form the log tag of every Log.d call here.
     */
    private static final String TAG = BussinessLogic.class.getSimpleName();

    /**
     * GETs ip_address + live_data and maps the reply body to a TestReportDTO; returns null when
     * the link is down or any step throws.
     */
    public static TestReportDTO getLiveEPSData(Context context) {
        TestReportDTO result = null;
        try {
            // The two resources are joined with nothing between them, so live_data must hold
            // everything after the host, including any leading slash.
            String url = "http://" + context.getResources().getString(R.string.ip_address) + context.getResources().getString(R.string.live_data);
            RestTemplate restTemplate = new RestTemplate();
            //Check for device connection via UnitrakWifiManager.java
            if (UnitrakWifiManager.isWifiConnectedWithDevice(context))  {
                // Uses the Apache HttpComponents request factory; TestStop, PumpStart and PumpStop
                // keep RestTemplate's default factory.
                restTemplate.setRequestFactory(new HttpComponentsClientHttpRequestFactory());
                // An error HTTP status makes RestTemplate throw, which the catch turns into a null
                // result.
                result = restTemplate.getForObject(url, TestReportDTO.class);
            } else {
                Toast.makeText(context, "Device Disconnected", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * POSTs testDTO as the request body to ip_address + TEST_URL and returns the device's reply
     * mapped to TestDTO, or null when disconnected or on failure; TEST_URL is appended as given.
     */
    public static TestDTO test(TestDTO testDTO, Context context, String TEST_URL) {
        TestDTO result = null;
        try {
            //Check for device connection via UnitrakWifiManager.java
            if(UnitrakWifiManager.isWifiConnectedWithDevice(context)) {
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.setRequestFactory(new HttpComponentsClientHttpRequestFactory());
                String url = "http://" + context.getResources().getString(R.string.ip_address) + TEST_URL;
                result = restTemplate.postForObject(url, testDTO, TestDTO.class);
            } else {
                Toast.makeText(context, "Device Disconnected", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the raw reply body. It returns an empty string when not connected or on any error;
     * such errors are only printed.
     */
    public static String TestStop(Context context) {
        String result = "";
        try {
            //Check for device connection via UnitrakWifiManager.java
            if(UnitrakWifiManager.isWifiConnectedWithDevice(context)) {
                RestTemplate restTemplate = new RestTemplate();
                String url = "http://" + context.getResources().getString(R.string.ip_address) + context.getResources().getString(R.string.test_stop);
                // The body comes back as plain text with no mapping; an error status throws and
                // leaves result as "".
                result = restTemplate.getForObject(url, String.class);
            } else {
                Toast.makeText(context, "Device Disconnected", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same flow as TestStop but on the pump_on path; callers get "" both when disconnected and
     * when the request fails.
     */
    public static String PumpStart(Context context) {
        String result = "";
        try {
            //Check for device connection via UnitrakWifiManager.java
            if(UnitrakWifiManager.isWifiConnectedWithDevice(context)) {
                RestTemplate restTemplate = new RestTemplate();
                String url = "http://" + context.getResources().getString(R.string.ip_address) + context.getResources().getString(R.string.pump_on);
                result = restTemplate.getForObject(url, String.class);
            } else {
                Toast.makeText(context, "Device Disconnected", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same flow as PumpStart on the pump_off path.
     */
    public static String PumpStop(Context context) {
        String result = "";
        try {
            //Check for device connection via UnitrakWifiManager.java
            if(UnitrakWifiManager.isWifiConnectedWithDevice(context)) {
                RestTemplate restTemplate = new RestTemplate();
                String url = "http://" + context.getResources().getString(R.string.ip_address) + context.getResources().getString(R.string.pump_off);
                result = restTemplate.getForObject(url, String.class);
            } else {
                Toast.makeText(context, "Device Disconnected", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /***************************************...INJECTORS...***************************************/

    /**
     * This method use to save the injectors list into database, if injectors details is not present.
     *
     * @param listInjectors
     * @param context
     */
    public static void setAllInjectors(List<InjectorsDTO> listInjectors, Context context) {
        try {
            TalneRaDataSource db = new TalneRaDataSource(context);
            // Entries whose SvrPkId is already stored are skipped, so repeating the call with the
            // same list adds no duplicates. An exception is printed and stops the loop, and rows
            // inserted before it remain.
            for(InjectorsDTO injector: listInjectors)
            {
                Log.d("VardhanTech : " + TAG, "Inserted Injector Id is " + injector.getId());

                // The lookup's null result is what marks an id as new; a found row is left as
                // stored, so changed values in the list are never written.
                Injectors injectors = db.detailInjectors("SvrPkId=" + injector.getId());
                if(injectors == null) {
                    injectors = new Injectors();
                    // The id goes through its text form to an int, e.g. 42 becomes "42" and then
                    // 42; text that is not a valid int throws, and the catch ends the loop.
                    injectors.setSvrPkId(Integer.parseInt("" + injector.getId()));
                    injectors.setManufacture(injector.getManufacture());
                    injectors.setNumber(injector.getNumber());

                    injectors.setPulseWidthA(injector.getPulseWidthA());
                    injectors.setPulseWidthB(injector.getPulseWidthB());
                    injectors.setPulseWidthC(injector.getPulseWidthC());
                    injectors.setPulseWidthD(injector.getPulseWidthD());
                    injectors.setPulseWidthE(injector.getPulseWidthE());

                    // Values are stored as text rounded to two decimals, e.g. 3.14159 becomes
                    // "3.14" and 2.5 becomes "2.50"; String.format uses the default locale, so
                    // some locales write a comma, as in "2,50".
                    injectors.setFrequencyA(String.format("%.02f", injector.getFrequencyA()));
                    injectors.setFrequencyB(String.format("%.02f", injector.getFrequencyB()));
                    injectors.setFrequencyC(String.format("%.02f", injector.getFrequencyC()));
                    injectors.setFrequencyD(String.format("%.02f", injector.getFrequencyD()));
                    injectors.setFrequencyE(String.format("%.02f", injector.getFrequencyE()));

                    injectors.setMainDeliveryA(String.format("%.02f", injector.getMainDeliveryA()));
                    injectors.setMainDeliveryB(String.format("%.02f", injector.getMainDeliveryB()));
                    injectors.setMainDeliveryC(String.format("%.02f", injector.getMainDeliveryC()));
                    injectors.setMainDeliveryD(String.format("%.02f", injector.getMainDeliveryD()));
                    injectors.setMainDeliveryE(String.format("%.02f", injector.getMainDeliveryE()));

                    injectors.setBackLeakageA(String.format("%.02f", injector.getBackLeakageA()));
                    injectors.setBackLeakageB(String.format("%.02f", injector.getBackLeakageB()));
                    injectors.setBackLeakageC(String.format("%.02f", injector.getBackLeakageC()));
                    injectors.setBackLeakageD(String.format("%.02f", injector.getBackLeakageD()));
                    injectors.setBackLeakageE(String.format("%.02f", injector.getBackLeakageE()));

                    // Pressures and pulse widths are copied without conversion, unlike the decimal
                    // fields above.
                    injectors.setPressureA(injector.getPressureA());
                    injectors.setPressureB(injector.getPressureB());
                    injectors.setPressureC(injector.getPressureC());
                    injectors.setPressureD(injector.getPressureD());
                    injectors.setPressureE(injector.getPressureE());

                    db.createInjectors(injectors);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<Injectors> getAllInjectorsList(Context context) {
        // Null here, rather than an empty list, tells the caller the read threw.
        List<Injectors> listInjectors = null;
        try {
            TalneRaDataSource db = new TalneRaDataSource(context);
            listInjectors = db.getInjectorsList("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listInjectors;
    }

    /**
     * This method use to fetch all detail of injectors apply where clause using 'id' of injector
     *
     * @param context
     * @param injectorId
     * @return
     */
    public static Injectors getInjectorDetails(Context context, int injectorId) {
        Injectors injectors = null;
        try {
            // Built from an int, so the clause holds only a number; a null result means no row or
            // a failed read, the same signal setAllInjectors uses to detect a new id.
            String whereClause = "SvrPkId=" + injectorId;
            TalneRaDataSource db = new TalneRaDataSource(context);
            injectors = db.detailInjectors(whereClause);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return injectors;
    }

    /**
     * This method use to update injector details
     *
     * @param context
     * @param injectors
     * @return
     */
    public static Injectors updateInjector(Context context, Injectors injectors) {
        // Returns whatever the data source hands back, or null if the update threw.
        Injectors updateInjector = null;
        try {
            TalneRaDataSource db = new TalneRaDataSource(context);
            updateInjector = db.updateInjectors(injectors);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updateInjector;
    }

    /***************************************...TEST REPORTS...***************************************/

    public static TestReportDTO parseParameterData(String parameterFromServer) {
        TestReportDTO testReport = null;
        // Drops the first four characters and the last one, then splits on commas; split discards
        // trailing empty fields, so a message whose last field is empty yields 24 entries and a
        // null result. Input shorter than five characters throws here, outside the try, so the
        // exception reaches the caller.
        String[] arrData = parameterFromServer.substring(4, parameterFromServer.length() - 1).split(",");
        Log.d("VardhanTech : " + TAG, "Saving Data in DB - " + Arrays.toString(arrData));
        try {
            //Check received parameters from server are valid
            if (arrData.length == 25) {
                testReport = new TestReportDTO();

                testReport.setSsid(arrData[0]);
                // Prefixing "0" lets an empty field parse as 0 and leaves digits unchanged, e.g.
                // "" becomes "0" and gives 0, while "123" becomes "0123" and gives 123; a leading
                // minus sign cannot parse this way.
                testReport.setPressure(Integer.parseInt("0" + arrData[1]));
                testReport.setSetPressure(Integer.parseInt("0" + arrData[2]));
                testReport.setInjectorMake(Integer.parseInt("0" + arrData[3]));
                testReport.setPulseWidth(Integer.parseInt("0" + arrData[4]));
                // The device sends tenths, e.g. "505" gives 50.5.
                testReport.setFrequency(Double.parseDouble("0" + arrData[5]) / 10.00);
                testReport.setTestStatus(arrData[6]);
                testReport.setTestingTime(Integer.parseInt("0" + arrData[7]));
                testReport.setTestType(arrData[8]);
                testReport.setDrv1(Integer.parseInt("0" + arrData[9]));
                testReport.setDrv2(Integer.parseInt("0" + arrData[10]));
                // Flows are sent in hundredths, e.g. "1234" gives 12.34.
                testReport.setFlow1(Double.parseDouble("0" + arrData[11]) / 100.00);
                testReport.setFlow2(Double.parseDouble("0" + arrData[12]) / 100.00);
                testReport.setRpm(Integer.parseInt("0" + arrData[13]));
                testReport.setTemperature1(Double.parseDouble("0" + arrData[14]) / 10.00);
                testReport.setTemperature2(Double.parseDouble("0" + arrData[15]) / 10.00);
                // Only the exact text "1" is true; "01" or " 1" count as false.
                testReport.setPumpSwitch(arrData[16].equals("1"));
                testReport.setHeaterRelay(arrData[17].equals("1"));
                testReport.setFreezerRelay(arrData[18].equals("1"));
                testReport.setExtraRelay(arrData[19].equals("1"));
                testReport.setAnalogSignal1(Double.parseDouble("0" + arrData[20]) / 10.00);
                testReport.setAnalogSignal2(Double.parseDouble("0" + arrData[21]) / 10.00);
                testReport.setDigitalSignal1(arrData[22].equals("1"));
                testReport.setDigitalSignal2(arrData[23].equals("1"));

                testReport.setEnd(arrData[24]);
            }
        } catch (Exception e) {
            // A field that fails to parse stops the filling, yet the partly filled report is still
            // returned, not null.
            e.printStackTrace();
        }
        return testReport;
    }

    // This method add testReport details to database.
    public static TestReport addTestReport(TestReportDTO testReportDTO, Context context) {
        // Starts as an empty object, so an exception before the insert returns an empty TestReport
        // instead of null.
        TestReport testReport = new TestReport();
        try {
            TalneRaDataSource db = new TalneRaDataSource(context);
            // Only the measured fields are copied; the DTO's ssid and end values are not stored.
            TestReport reportToInsert = new TestReport();

            //Added All Table Value
            reportToInsert.setPressure(testReportDTO.getPressure());
            reportToInsert.setSetPressure(testReportDTO.getSetPressure());
            reportToInsert.setInjectorMake(testReportDTO.getInjectorMake());
            reportToInsert.setPulseWidth(testReportDTO.getPulseWidth());
            // Doubles become text through string concatenation, e.g. 50.5 gives "50.5" and 12.0
            // gives "12.0", with no fixed number of decimals.
            reportToInsert.setFrequency(""+testReportDTO.getFrequency());
            reportToInsert.setTestStatus(testReportDTO.getTestStatus());
            reportToInsert.setTestingTime(testReportDTO.getTestingTime());
            reportToInsert.setTestType(testReportDTO.getTestType());
            reportToInsert.setDrv1(testReportDTO.getDrv1());
            reportToInsert.setDrv2(testReportDTO.getDrv2());
            reportToInsert.setFlow1(""+testReportDTO.getFlow1());
            reportToInsert.setFlow2(""+testReportDTO.getFlow2());
            reportToInsert.setRpm(testReportDTO.getRpm());
            reportToInsert.setTemperature1(""+testReportDTO.getTemperature1());
            reportToInsert.setTemperature2(""+testReportDTO.getTemperature2());
            // Boolean flags are stored as 1 for true and 0 for false.
            reportToInsert.setPumpSwitch(testReportDTO.isPumpSwitch()?1:0);
            reportToInsert.setHeaterRelay(testReportDTO.isHeaterRelay()?1:0);
            reportToInsert.setFreezerRelay(testReportDTO.isFreezerRelay()?1:0);
            reportToInsert.setExtraRelay(testReportDTO.isExtraRelay()?1:0);
            reportToInsert.setAnalogSignal1(""+testReportDTO.getAnalogSignal1());
            reportToInsert.setAnalogSignal2(""+testReportDTO.getAnalogSignal2());
            reportToInsert.setDigitalSignal1(testReportDTO.isDigitalSignal1()?1:0);
            reportToInsert.setDigitalSignal2(testReportDTO.isDigitalSignal2()?1:0);

            //Adding Data To Insert Here
            testReport = db.createTestReports(reportToInsert);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return testReport;
    }

    /**
     * This method use to fetch the last test report.
     *
     * @param context
     * @return
     */
    public static TestReport getLastTestReport(Context context) {
        TestReport lastTestReport = null;
        try {
            TalneRaDataSource db = new TalneRaDataSource(context);
            // Null means the read threw, or whatever null the data source returns.
            lastTestReport = db.getLastTestReport();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastTestReport;
    }

    public static List<TestReport> getLastTenTestReport(Context context) {
        List<TestReport> testReportList = null;
        try {
            TalneRaDataSource db = new TalneRaDataSource(context);
            testReportList = db.getLastTenTestReport();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reverses, in place, the order the data source returned. A failed read stays null.
        if (testReportList != null) {
            Collections.reverse(testReportList);
        }
        return testReportList;
    }

    /**
     * This method use to fetch all test reports.
     *
     * @param context
     * @return listTestReport
     */
    public static List<TestReport> getAllTestReport(Context context) {
        List<TestReport> listTestReport = null;
        try {
            TalneRaDataSource db = new TalneRaDataSource(context);
            // An empty where clause is passed; null comes back only when the read throws.
            listTestReport = db.getTestReports("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listTestReport;
    }

    /**
     * This method use to delete all test reports.
     * @param context
     */
    public static void deleteAllTestReports(Context context) {
        // GenerateCSVFile calls this after writing its file; failures are only printed, so the
        // caller cannot tell whether rows were removed.
        try {
            TalneRaDataSource db = new TalneRaDataSource(context);
            db.deleteTestReports();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
