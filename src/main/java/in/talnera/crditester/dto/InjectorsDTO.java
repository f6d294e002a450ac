/*
 * Holds one injector's identity plus five values each of pulse width, frequency, main delivery,
 * back leakage and pressure, as a mutable bean with a no-argument constructor and a getter and
 * setter per field. Pulse width and pressure are whole numbers, while frequency, main delivery and
 * back leakage are doubles. The entity Injectors class keeps those three as strings and adds a
 * svrPkId field, so copying between the two needs number parsing and formatting. No setter
 * validates or rejects anything; each call simply overwrites its field.
 */
package in.talnera.crditester.dto;

public class InjectorsDTO {
    /**
     * Declared long, while the entity Injectors keeps its id as int, so copying this id into the
     * entity needs a narrowing cast that silently drops bits above Integer.MAX_VALUE.
     */
    private long id;
    /**
     * Both strings stay null until set; no default or trimming is applied.
     */
    private String manufacture;
    private String number;

    /**
     * The five pulse widths are ints, so a fractional value cannot be stored here; an unset slot
     * reads back as 0, which cannot be told apart from a real zero.
     */
    private int pulseWidthA;
    private int pulseWidthB;
    private int pulseWidthC;
    private int pulseWidthD;
    private int pulseWidthE;

    /**
     * Doubles default to 0.0 when never set; the entity class holds the same five values as
     * strings, so a value such as 12.5 must be formatted to "12.5" on the way across.
     */
    private double frequencyA;
    private double frequencyB;
    private double frequencyC;
    private double frequencyD;
    private double frequencyE;

    /**
     * Main delivery and back leakage follow the same A to E pattern as the other groups; the class
     * does not relate or check one slot against another.
     */
    private double mainDeliveryA;
    private double mainDeliveryB;
    private double mainDeliveryC;
    private double mainDeliveryD;
    private double mainDeliveryE;

    private double backLeakageA;
    private double backLeakageB;
    private double backLeakageC;
    private double backLeakageD;
    private double backLeakageE;

    /**
     * Pressures are ints like the pulse widths and match the entity's int type, so they copy
     * across without conversion.
     */
    private int pressureA;
    private int pressureB;
    private int pressureC;
    private int pressureD;
    private int pressureE;

    public long getId() {
        return id;
    }

    /**
     * Plain assignment with no range check, so a negative or zero id is stored as given.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getManufacture() {
        return manufacture;
    }

    public void setManufacture(String manufacture) {
        this.manufacture = manufacture;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getPulseWidthA() {
        return pulseWidthA;
    }

    public void setPulseWidthA(int pulseWidthA) {
        this.pulseWidthA = pulseWidthA;
    }

    public int getPulseWidthB() {
        return pulseWidthB;
    }

    public void setPulseWidthB(int pulseWidthB) {
        this.pulseWidthB = pulseWidthB;
    }

    public int getPulseWidthC() {
        return pulseWidthC;
    }

    public void setPulseWidthC(int pulseWidthC) {
        this.pulseWidthC = pulseWidthC;
    }

    public int getPulseWidthD() {
        return pulseWidthD;
    }

    public void setPulseWidthD(int pulseWidthD) {
        this.pulseWidthD = pulseWidthD;
    }

    public int getPulseWidthE() {
        return pulseWidthE;
    }

    public void setPulseWidthE(int pulseWidthE) {
        this.pulseWidthE = pulseWidthE;
    }

    public double getFrequencyA() {
        return frequencyA;
    }

    public void setFrequencyA(double frequencyA) {
        this.frequencyA = frequencyA;
    }

    public double getFrequencyB() {
        return frequencyB;
    }

    public void setFrequencyB(double frequencyB) {
        this.frequencyB = frequencyB;
    }

    public double getFrequencyC() {
        return frequencyC;
    }

    public void setFrequencyC(double frequencyC) {
        this.frequencyC = frequencyC;
    }

    public double getFrequencyD() {
        return frequencyD;
    }

    public void setFrequencyD(double frequencyD) {
        this.frequencyD = frequencyD;
    }

    public double getFrequencyE() {
        return frequencyE;
    }

    public void setFrequencyE(double frequencyE) {
        this.frequencyE = frequencyE;
    }

    public double getMainDeliveryA() {
        return mainDeliveryA;
    }

    public void setMainDeliveryA(double mainDeliveryA) {
        this.mainDeliveryA = mainDeliveryA;
    }

    public double getMainDeliveryB() {
        return mainDeliveryB;
    }

    public void setMainDeliveryB(double mainDeliveryB) {
        this.mainDeliveryB = mainDeliveryB;
    }

    public double getMainDeliveryC() {
        return mainDeliveryC;
    }

    public void setMainDeliveryC(double mainDeliveryC) {
        this.mainDeliveryC = mainDeliveryC;
    }

    public double getMainDeliveryD() {
        return mainDeliveryD;
    }

    public void setMainDeliveryD(double mainDeliveryD) {
        this.mainDeliveryD = mainDeliveryD;
    }

    public double getMainDeliveryE() {
        return mainDeliveryE;
    }

    public void setMainDeliveryE(double mainDeliveryE) {
        this.mainDeliveryE = mainDeliveryE;
    }

    public double getBackLeakageA() {
        return backLeakageA;
    }

    public void setBackLeakageA(double backLeakageA) {
        this.backLeakageA = backLeakageA;
    }

    public double getBackLeakageB() {
        return backLeakageB;
    }

    public void setBackLeakageB(double backLeakageB) {
        this.backLeakageB = backLeakageB;
    }

    public double getBackLeakageC() {
        return backLeakageC;
    }

    public void setBackLeakageC(double backLeakageC) {
        this.backLeakageC = backLeakageC;
    }

    public double getBackLeakageD() {
        return backLeakageD;
    }

    public void setBackLeakageD(double backLeakageD) {
        this.backLeakageD = backLeakageD;
    }

    public double getBackLeakageE() {
        return backLeakageE;
    }

    public void setBackLeakageE(double backLeakageE) {
        this.backLeakageE = backLeakageE;
    }

    public int getPressureA() {
        return pressureA;
    }

    public void setPressureA(int pressureA) {
        this.pressureA = pressureA;
    }

    public int getPressureB() {
        return pressureB;
    }

    public void setPressureB(int pressureB) {
        this.pressureB = pressureB;
    }

    public int getPressureC() {
        return pressureC;
    }

    public void setPressureC(int pressureC) {
        this.pressureC = pressureC;
    }

    public int getPressureD() {
        return pressureD;
    }

    public void setPressureD(int pressureD) {
        this.pressureD = pressureD;
    }

    public int getPressureE() {
        return pressureE;
    }

    public void setPressureE(int pressureE) {
        this.pressureE = pressureE;
    }
}
