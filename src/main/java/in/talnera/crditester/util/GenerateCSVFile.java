/*
 * Exports test reports to a CSV file in a "CRDI Reports" folder at the root of external storage,
 * then clears the test-report table. The file name joins a label taken from the first report's
 * test type and the current time. The file holds a header line from Constants.tblTestReport_Column
 * and then one numbered line per report. Deletion runs only after both streams close without an
 * exception, so a failed write leaves the stored reports in place.
 */
package in.talnera.crditester.util;

import android.content.Context;
import android.os.Environment;

import in.talnera.crditester.constant.Constants;
import in.talnera.crditester.entities.TestReport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class GenerateCSVFile {

    public static void testingReport(List<TestReport> testReports, Context context) {

        Calendar calendar = Calendar.getInstance();
        String pattern = "ddMMyyyy_HHmmss";
        // Gives day, month and four-digit year, an underscore, then hours, minutes and seconds, so
        // exports made in different seconds get distinct names.
        String dateInString = new SimpleDateFormat(pattern).format(calendar.getTime());

        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard.getAbsolutePath() + File.separator + "CRDI Reports");
        if (!dir.exists())
            dir.mkdirs();
        try {

            // Only the first report decides the label, so a mixed list is named after its first
            // entry's type.
            File file = new File(dir, getTestName(testReports.get(0).getTestType()) + "_" + dateInString + ".csv");
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            // Arrays.toString wraps the column names in square brackets and joins them with ", ",
            // so after trimming, the header items are separated by a comma and a space.
            String headerRow = Arrays.toString(Constants.tblTestReport_Column);

            // used to strip leading and trailing braces.
            osw.append(headerRow.substring(1, headerRow.length()-1));
            osw.append("\n");
            // Rows are numbered from 1 in list order; this counter is written in the first column
            // instead of the report's database id.
            int i = 1;
            for(TestReport testReport: testReports) {
                osw.append(i +","+testReport.getPressure()+","+testReport.getSetPressure()+",");
                osw.append(testReport.getInjectorMake()+","+testReport.getPulseWidth()+","+testReport.getFrequency()+",");
                osw.append(testReport.getTestStatus()+","+testReport.getTestingTime()+","+testReport.getTestType()+",");
                osw.append(testReport.getDrv1()+","+testReport.getDrv2()+","+testReport.getFlow1()+",");
                osw.append(testReport.getFlow2()+","+testReport.getRpm()+","+testReport.getTemperature1()+",");
                osw.append(testReport.getTemperature2()+","+testReport.getPumpSwitch()+","+testReport.getHeaterRelay()+",");
                osw.append(testReport.getFreezerRelay()+","+testReport.getExtraRelay()+","+testReport.getAnalogSignal1()+",");
                osw.append(testReport.getAnalogSignal2()+","+testReport.getDigitalSignal1()+","+testReport.getDigitalSignal2());
                i++;
                osw.append("\n");
            }
            osw.close();
            fos.close();
            // Removes every stored test report, not only those in the list passed in.
            BussinessLogic.deleteAllTestReports(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the codes "b" through "f" to labels; every other code, such as "a", gives "CleanRun".
     */
    private static String getTestName(String testType) {
        String testName = "";
        switch (testType) {
            case "b":
                testName = "LeakTest";
                break;
            case "c":
                testName = "FullLoad";
                break;
            case "d":
                testName = "Emission";
                break;
            case "e":
                testName = "LowIdle";
                break;
            case "f":
                testName = "PilotInj";
                break;
            default:
                testName = "CleanRun";
        }
        return testName;
    }

}
