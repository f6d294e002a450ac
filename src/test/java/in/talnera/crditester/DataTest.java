/*
 * Exercises the data layer against the local bench server and a fresh database. DAT records are
 * parsed into TestReportDTOs, stored, queried and exported. The HTTP calls are checked both off
 * and on the bench's Wi-Fi, which TestBench sets through the reported SSID.
 */
package in.talnera.crditester;

import android.app.Application;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import in.talnera.crditester.constant.Constants;
import in.talnera.crditester.dto.InjectorsDTO;
import in.talnera.crditester.dto.TestDTO;
import in.talnera.crditester.dto.TestReportDTO;
import in.talnera.crditester.entities.Injectors;
import in.talnera.crditester.entities.TestReport;
import in.talnera.crditester.util.BussinessLogic;
import in.talnera.crditester.util.GenerateCSVFile;
import in.talnera.crditester.util.TCPClient;
import in.talnera.crditester.util.UnitrakWifiManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** CSV export, TCPClient, the HTTP calls and the stored data, with their rules. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Clears the database singleton and restarts the bench server, so ids begin at 1 and bench
        // state is reset for each test.
        TestBench.restart();
    }

    /**
     * A 25-field record with known scaled results: 167 gives frequency 16.7, 1234 and 567 give
     * flows 12.34 and 5.67, 253 and 301 give temperatures 25.3 and 30.1, and 125 and 33 give
     * analog signals 12.5 and 3.3.
     */
    private static String record(int pressure, String testType) {
        // The relay field "x" and the digital field " 1" (with a leading space) both come back as
        // false or 0, as the CSV row and the parse test check.
        return "DAT{CRDI_TESTER," + pressure + ",1300,2,500,167,run,3," + testType + ",5,40,1234,567,1500,253,301,1,0,1,x,125,33,1, 1,END}";
    }

    private void store(int pressure, String testType) {
        BussinessLogic.addTestReport(BussinessLogic.parseParameterData(record(pressure, testType)), app);
    }

    @Test
    public void csvIsNamedAfterTheFirstReportAndDeletesTheReports() throws Exception {
        // The first stored report has type "e", which gives the file its LowIdle prefix; the two
        // digit groups after it are eight and six digits long.
        store(1200, "e");
        store(1250, "a");
        GenerateCSVFile.testingReport(BussinessLogic.getAllTestReport(app), app);

        // The export writes into a CRDI Reports folder on external storage, and this call creates
        // exactly one file there.
        File[] csv = new File(Environment.getExternalStorageDirectory(), "CRDI Reports").listFiles();
        assertEquals(1, csv.length);
        assertTrue(csv[0].getName().matches("LowIdle_\\d{8}_\\d{6}\\.csv"));
        List<String> lines = Files.readAllLines(csv[0].toPath());
        // The header joins the names with a comma and a space, but data rows use a bare comma.
        assertEquals(String.join(", ", Constants.tblTestReport_Column), lines.get(0));
        assertEquals("1,1200,1300,2,500,16.7,run,3,e,5,40,12.34,5.67,1500,25.3,30.1,1,0,1,0,12.5,3.3,1,0", lines.get(1));
        assertTrue(lines.get(2).startsWith("2,1250,"));
        assertEquals(3, lines.size());
        // Exporting also empties the report table.
        assertTrue(BussinessLogic.getAllTestReport(app).isEmpty());
    }

    @Test
    public void tcpClientStoresWhatTheBenchSendsOnItsConnection() throws Exception {
        TCPClient client = new TCPClient(message -> { }, app);
        // run is started on its own thread, which leaves the test thread free to send commands and
        // poll.
        new Thread(client::run).start();
        TestBench.waitFor(() -> client.socket != null && client.socket.isConnected());
        // The command is sent again each round until a reply has been stored, so the test does not
        // depend on when the client starts reading.
        TestBench.waitFor(() -> {
            client.sendMessage("liveData");
            return !BussinessLogic.getAllTestReport(app).isEmpty();
        });
        client.sendMessage("DRV2{33}");
        // Nothing more is sent here, so this passes only when a report with DRV2 33 reaches the
        // client on its connection after the command.
        TestBench.waitFor(() -> BussinessLogic.getLastTestReport(app).getDrv2() == 33);
        int stored = BussinessLogic.getAllTestReport(app).size();
        TestBench.waitFor(() -> {
            client.sendMessage("liveData");
            return BussinessLogic.getAllTestReport(app).size() > stored;
        });
        client.stopClient();
        assertEquals(33, BussinessLogic.getLastTestReport(app).getDrv2());
        assertEquals("idle", BussinessLogic.getLastTestReport(app).getTestStatus());
    }

    @Test
    public void httpCallsReachTheBenchOnlyOnItsWifi() {
        // Off the bench network, no call reaches the bench: the DTO calls return null, PumpStart
        // returns an empty string, and the latest toast says the device is disconnected.
        TestBench.onWifi("HomeNetwork");
        assertNull(BussinessLogic.getLiveEPSData(app));
        assertNull(BussinessLogic.test(new TestDTO(), app, "/CR"));
        assertEquals("", BussinessLogic.PumpStart(app));
        assertEquals("Device Disconnected", ShadowToast.getTextOfLatestToast());

        TestBench.onWifi(UnitrakWifiManager.DEVICE_SSID);
        TestDTO emission = new TestDTO();
        emission.setPulse(600);
        emission.setFreq(16.7);
        emission.setSet_pressure(800);
        emission.setTime(2);
        // The /EM test returns the pulse and set pressure that were sent.
        TestDTO loaded = BussinessLogic.test(emission, app, "/EM");
        assertEquals(600, loaded.getPulse());
        assertEquals(800, loaded.getSet_pressure());
        assertEquals("OK", BussinessLogic.PumpStart(app));
        TestReportDTO live = BussinessLogic.getLiveEPSData(app);
        assertEquals(UnitrakWifiManager.DEVICE_SSID, live.getSsid());
        // After the /EM test, the live reading reports test type "d", the frequency sent, and the
        // set pressure 800 as its pressure.
        assertEquals("d", live.getTestType());
        assertEquals(16.7, live.getFrequency(), 1e-9);
        assertEquals(800, live.getPressure());
        assertTrue(live.isPumpSwitch());
        assertEquals("OK", BussinessLogic.TestStop(app));
        assertEquals("OK", BussinessLogic.PumpStop(app));
        // After PumpStop, the pump switch in the next live reading is off again.
        assertFalse(BussinessLogic.getLiveEPSData(app).isPumpSwitch());
    }

    @Test
    public void parseParameterDataScalesTheFieldsAndNeedsTwentyFive() {
        TestReportDTO parsed = BussinessLogic.parseParameterData(record(1200, "c"));
        assertEquals("CRDI_TESTER", parsed.getSsid());
        assertEquals(1200, parsed.getPressure());
        assertEquals(1300, parsed.getSetPressure());
        assertEquals(16.7, parsed.getFrequency(), 1e-9);
        assertEquals("run", parsed.getTestStatus());
        assertEquals(12.34, parsed.getFlow1(), 1e-9);
        assertEquals(25.3, parsed.getTemperature1(), 1e-9);
        assertEquals(12.5, parsed.getAnalogSignal1(), 1e-9);
        assertTrue(parsed.isPumpSwitch());
        assertFalse(parsed.isHeaterRelay());
        assertFalse(parsed.isExtraRelay());
        assertTrue(parsed.isDigitalSignal1());
        assertFalse(parsed.isDigitalSignal2());
        assertEquals("END", parsed.getEnd());

        // Dropping END leaves 24 fields and adding one field makes 26; both give null, so only
        // exactly 25 fields are accepted.
        assertNull(BussinessLogic.parseParameterData(record(1200, "c").replace(",END", "")));
        assertNull(BussinessLogic.parseParameterData(record(1200, "c").replace(",END", ",0,END")));
    }

    private static InjectorsDTO injector(long id, String manufacture) {
        InjectorsDTO injector = new InjectorsDTO();
        injector.setId(id);
        injector.setManufacture(manufacture);
        injector.setNumber("N" + id);
        injector.setFrequencyA(12.5);
        return injector;
    }

    @Test
    public void setAllInjectorsSkipsStoredServerIds() {
        BussinessLogic.setAllInjectors(Arrays.asList(injector(1, "FIRST")), app);
        // Server id 1 is already stored, so "AGAIN" is skipped and only id 7 is added, which
        // leaves 2 rows.
        BussinessLogic.setAllInjectors(Arrays.asList(injector(1, "AGAIN"), injector(7, "SEVENTH")), app);
        assertEquals(2, BussinessLogic.getAllInjectorsList(app).size());
        // Lookup is by server id: the seventh injector is stored as the second row but is found
        // with 7.
        Injectors first = BussinessLogic.getInjectorDetails(app, 1);
        assertEquals("FIRST", first.getManufacture());
        // FrequencyA comes back as text with two decimals in the default locale, so the expected
        // value is formatted the same way.
        assertEquals(String.format("%.02f", 12.5), first.getFrequencyA());
        assertEquals("SEVENTH", BussinessLogic.getInjectorDetails(app, 7).getManufacture());
    }

    @Test
    public void lastTenReportsComeOldestFirstAndDeletingRestartsIds() {
        // Storing twelve reports with pressures 1 to 12 makes the last ten those with pressures 3
        // to 12, oldest first.
        for (int pressure = 1; pressure <= 12; pressure++) {
            store(pressure, "a");
        }
        List<TestReport> lastTen = BussinessLogic.getLastTenTestReport(app);
        assertEquals(10, lastTen.size());
        assertEquals(3, lastTen.get(0).getPressure());
        assertEquals(12, lastTen.get(9).getPressure());
        assertEquals(12, BussinessLogic.getLastTestReport(app).getPressure());

        BussinessLogic.deleteAllTestReports(app);
        assertTrue(BussinessLogic.getAllTestReport(app).isEmpty());
        store(99, "a");
        // After all reports are deleted, the next stored report gets Id 1 again.
        assertEquals(1, BussinessLogic.getLastTestReport(app).getId());
    }
}
