/*
 * Holds the fixed column-name arrays for the injector and test report tables, so adding or moving
 * a name here shifts every read that goes by column index.
 */
package in.talnera.crditester.constant;

/**
 * Column projections of the two tables, in the order TalneRaDatabase creates them and the data
 * source's cursor readers index them.
 */
public class Constants {

    /**
     * 29 columns: two keys, maker and number, then five groups (pulse width, frequency, main
     * delivery, back leakage, pressure), each with suffixes A to E.
     */
    public static final String[] tblInjector_Column = {"Id", "SvrPkId", "Manufacture", "Number",
            "Pulse_Width_A", "Pulse_Width_B", "Pulse_Width_C", "Pulse_Width_D", "Pulse_Width_E",
            "Frequency_A", "Frequency_B", "Frequency_C", "Frequency_D", "Frequency_E",
            "MainDelivery_A", "MainDelivery_B", "MainDelivery_C", "MainDelivery_D", "MainDelivery_E",
            "BackLeakage_A", "BackLeakage_B", "BackLeakage_C", "BackLeakage_D", "BackLeakage_E",
            "Pressure_A", "Pressure_B", "Pressure_C", "Pressure_D", "Pressure_E"};

    /**
     * 24 columns; GenerateCSVFile also joins them with a comma and space to form the CSV header
     * line, as DataTest checks.
     */
    public static final String[] tblTestReport_Column = {"Id", "Pressure", "SetPressure",
            "InjectorMake", "PulseWith", "Frequency", "TestStatus", "TestingTime", "TestType",
            "DRV1", "DRV2", "Flow1", "Flow2", "RPM", "Temperature1", "Temperature2", "PumpSwitch",
            "HeaterRelay", "FreezerRelay", "ExtraRelay", "AnalogSignal1", "AnalogSignal2",
            "DigitalSignal1", "DigitalSignal2"};
}
