/*
 * Holds one test report record with the same measurements as TestReportDTO but in different types.
 * Readings such as frequency, flows, temperatures and analog signals are strings, and switch,
 * relay and digital states are ints. It has no ssid or end field. Every getter returns its field
 * as stored, and every setter overwrites it without checks.
 */
package in.talnera.crditester.entities;

public class TestReport {

    /**
     * Same int type as TestReportDTO's id, so it copies directly.
     */
    private int id;
    private int pressure;
    private int setPressure;
    private int injectorMake;
    private int pulseWidth;
    /**
     * Text rather than the DTO's double; it is null until set, and any parsing error shows up only
     * where a caller converts it.
     */
    private String frequency;
    /**
     * Status and type are free strings with no allowed-value check.
     */
    private String testStatus;
    private int testingTime;
    private String testType;
    /**
     * The two driver values are ints in both this class and the DTO.
     */
    private int drv1;
    private int drv2;
    /**
     * Flows and temperatures are text here but doubles in the DTO; converting a DTO value of 3.5
     * with String.valueOf gives "3.5", while converting a null back with Double.parseDouble
     * throws.
     */
    private String flow1;
    private String flow2;
    private int rpm;
    private String temperature1;
    private String temperature2;
    /**
     * Switch and relay states are ints where the DTO uses booleans; any int is accepted, so 0, 1
     * or any other number can be stored, and the mapping to true or false is left to callers.
     */
    private int pumpSwitch;
    private int heaterRelay;
    private int freezerRelay;
    private int extraRelay;
    /**
     * Analog signals are strings, the same as flows and temperatures.
     */
    private String analogSignal1;
    private String analogSignal2;
    /**
     * Digital signals are ints like the relays, where the DTO uses booleans.
     */
    private int digitalSignal1;
    private int digitalSignal2;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPressure() {
        return pressure;
    }

    public void setPressure(int pressure) {
        this.pressure = pressure;
    }

    public int getSetPressure() {
        return setPressure;
    }

    public void setSetPressure(int setPressure) {
        this.setPressure = setPressure;
    }

    public int getInjectorMake() {
        return injectorMake;
    }

    public void setInjectorMake(int injectorMake) {
        this.injectorMake = injectorMake;
    }

    public int getPulseWidth() {
        return pulseWidth;
    }

    public void setPulseWidth(int pulseWidth) {
        this.pulseWidth = pulseWidth;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getTestStatus() {
        return testStatus;
    }

    public void setTestStatus(String testStatus) {
        this.testStatus = testStatus;
    }

    public int getTestingTime() {
        return testingTime;
    }

    public void setTestingTime(int testingTime) {
        this.testingTime = testingTime;
    }

    public String getTestType() {
        return testType;
    }

    public void setTestType(String testType) {
        this.testType = testType;
    }

    public int getDrv1() {
        return drv1;
    }

    public void setDrv1(int drv1) {
        this.drv1 = drv1;
    }

    public int getDrv2() {
        return drv2;
    }

    public void setDrv2(int drv2) {
        this.drv2 = drv2;
    }

    public String getFlow1() {
        return flow1;
    }

    public void setFlow1(String flow1) {
        this.flow1 = flow1;
    }

    public String getFlow2() {
        return flow2;
    }

    public void setFlow2(String flow2) {
        this.flow2 = flow2;
    }

    public int getRpm() {
        return rpm;
    }

    public void setRpm(int rpm) {
        this.rpm = rpm;
    }

    public String getTemperature1() {
        return temperature1;
    }

    public void setTemperature1(String temperature1) {
        this.temperature1 = temperature1;
    }

    public String getTemperature2() {
        return temperature2;
    }

    public void setTemperature2(String temperature2) {
        this.temperature2 = temperature2;
    }

    public int getPumpSwitch() {
        return pumpSwitch;
    }

    public void setPumpSwitch(int pumpSwitch) {
        this.pumpSwitch = pumpSwitch;
    }

    public int getHeaterRelay() {
        return heaterRelay;
    }

    public void setHeaterRelay(int heaterRelay) {
        this.heaterRelay = heaterRelay;
    }

    public int getFreezerRelay() {
        return freezerRelay;
    }

    public void setFreezerRelay(int freezerRelay) {
        this.freezerRelay = freezerRelay;
    }

    public int getExtraRelay() {
        return extraRelay;
    }

    public void setExtraRelay(int extraRelay) {
        this.extraRelay = extraRelay;
    }

    public String getAnalogSignal1() {
        return analogSignal1;
    }

    public void setAnalogSignal1(String analogSignal1) {
        this.analogSignal1 = analogSignal1;
    }

    public String getAnalogSignal2() {
        return analogSignal2;
    }

    public void setAnalogSignal2(String analogSignal2) {
        this.analogSignal2 = analogSignal2;
    }

    public int getDigitalSignal1() {
        return digitalSignal1;
    }

    public void setDigitalSignal1(int digitalSignal1) {
        this.digitalSignal1 = digitalSignal1;
    }

    public int getDigitalSignal2() {
        return digitalSignal2;
    }

    public void setDigitalSignal2(int digitalSignal2) {
        this.digitalSignal2 = digitalSignal2;
    }
}
