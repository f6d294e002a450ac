/*
 * Carries one test report row as a mutable bean: pressures, injector make, pulse width, frequency,
 * status, timing, two driver values, two flows, rpm, two temperatures, four switch or relay flags,
 * and two analog and two digital signals. It mirrors the entity TestReport, but its numeric
 * readings are doubles and its on/off states are booleans, where the entity uses strings and ints.
 * It also adds ssid and end fields that the entity does not have. Nothing is validated; each
 * setter overwrites its field.
 */
package in.talnera.crditester.dto;

public class TestReportDTO {

    /**
     * An int id, the same type as the entity's, so it copies across directly.
     */
    private int id;
    /**
     * Exists only in this DTO; the entity TestReport has no matching field, so an entity cannot
     * hold it, and a DTO filled only from an entity leaves it null.
     */
    private String ssid;
    private int pressure;
    private int setPressure;
    private int injectorMake;
    private int pulseWidth;
    /**
     * A double here but a String in the entity, so any copy between them needs parsing or
     * formatting.
     */
    private double frequency;
    /**
     * Free-form strings; no set of allowed values is enforced here.
     */
    private String testStatus;
    private int testingTime;
    private String testType;
    private int drv1;
    private int drv2;
    private double flow1;
    private double flow2;
    private int rpm;
    private double temperature1;
    private double temperature2;
    /**
     * The four switch and relay states are booleans with is-prefixed getters, which
     * JavaBeans-style mappers read as properties named pumpSwitch and so on. The entity stores the
     * same states as ints, so a mapping must decide how a number becomes true or false.
     */
    private boolean pumpSwitch;
    private boolean heaterRelay;
    private boolean freezerRelay;
    private boolean extraRelay;
    /**
     * Analog signals are doubles and digital signals are booleans, unlike the entity's String and
     * int fields.
     */
    private double analogSignal1;
    private double analogSignal2;
    private boolean digitalSignal1;
    private boolean digitalSignal2;
    /**
     * Like ssid, this has no counterpart in the entity and stays null unless set.
     */
    private String end;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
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

    public double getFrequency() {
        return frequency;
    }

    public void setFrequency(double frequency) {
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

    public double getFlow1() {
        return flow1;
    }

    public void setFlow1(double flow1) {
        this.flow1 = flow1;
    }

    public double getFlow2() {
        return flow2;
    }

    public void setFlow2(double flow2) {
        this.flow2 = flow2;
    }

    public int getRpm() {
        return rpm;
    }

    public void setRpm(int rpm) {
        this.rpm = rpm;
    }

    public double getTemperature1() {
        return temperature1;
    }

    public void setTemperature1(double temperature1) {
        this.temperature1 = temperature1;
    }

    public double getTemperature2() {
        return temperature2;
    }

    public void setTemperature2(double temperature2) {
        this.temperature2 = temperature2;
    }

    public boolean isPumpSwitch() {
        return pumpSwitch;
    }

    public void setPumpSwitch(boolean pumpSwitch) {
        this.pumpSwitch = pumpSwitch;
    }

    public boolean isHeaterRelay() {
        return heaterRelay;
    }

    public void setHeaterRelay(boolean heaterRelay) {
        this.heaterRelay = heaterRelay;
    }

    public boolean isFreezerRelay() {
        return freezerRelay;
    }

    public void setFreezerRelay(boolean freezerRelay) {
        this.freezerRelay = freezerRelay;
    }

    public boolean isExtraRelay() {
        return extraRelay;
    }

    public void setExtraRelay(boolean extraRelay) {
        this.extraRelay = extraRelay;
    }

    public double getAnalogSignal1() {
        return analogSignal1;
    }

    public void setAnalogSignal1(double analogSignal1) {
        this.analogSignal1 = analogSignal1;
    }

    public double getAnalogSignal2() {
        return analogSignal2;
    }

    public void setAnalogSignal2(double analogSignal2) {
        this.analogSignal2 = analogSignal2;
    }

    public boolean isDigitalSignal1() {
        return digitalSignal1;
    }

    public void setDigitalSignal1(boolean digitalSignal1) {
        this.digitalSignal1 = digitalSignal1;
    }

    public boolean isDigitalSignal2() {
        return digitalSignal2;
    }

    public void setDigitalSignal2(boolean digitalSignal2) {
        this.digitalSignal2 = digitalSignal2;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }
}
