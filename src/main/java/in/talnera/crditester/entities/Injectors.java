/*
 * Holds one injector record: its local id, a svrPkId, make and number strings, and five values
 * each of pulse width, frequency, main delivery, back leakage and pressure. Pulse widths and
 * pressures are ints, but frequency, main delivery and back leakage are kept as strings. Callers
 * must therefore parse them before doing arithmetic and format them when filling this class. It
 * lines up with InjectorsDTO field for field, apart from svrPkId and the type of id.
 */
package in.talnera.crditester.entities;

public class Injectors {
    /**
     * An int, narrower than the long id of InjectorsDTO; keeping the two in step means ids must
     * stay within int range.
     */
    private int id;
    /**
     * Separate from id and absent from InjectorsDTO, so the DTO cannot carry it; it reads 0 when
     * never set.
     */
    private int svrPkId;
    /**
     * These default to null, as do all the String fields below.
     */
    private String manufacture, number;
    /**
     * Ints, matching InjectorsDTO, so these copy across with no conversion.
     */
    private int pulseWidthA,pulseWidthB,pulseWidthC,pulseWidthD,pulseWidthE;
    /**
     * Stored as text, so a null or non-numeric value only surfaces when a caller parses it; for
     * example, Double.parseDouble on "abc" throws NumberFormatException and on null throws
     * NullPointerException.
     */
    private String frequencyA,frequencyB,frequencyC,frequencyD,frequencyE;
    /**
     * Same text storage as the frequencies; the strings are kept exactly as set, with no trimming
     * or normalisation.
     */
    private String mainDeliveryA,mainDeliveryB,mainDeliveryC,mainDeliveryD,mainDeliveryE;
    /**
     * Back leakage values are text as well; their double counterparts in InjectorsDTO default to
     * 0.0, where these default to null.
     */
    private String backLeakageA,backLeakageB,backLeakageC,backLeakageD,backLeakageE;
    /**
     * Ints like the pulse widths; an unset pressure reads back as 0.
     */
    private int pressureA,pressureB,pressureC,pressureD,pressureE;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSvrPkId() {
        return svrPkId;
    }

    public void setSvrPkId(int svrPkId) {
        this.svrPkId = svrPkId;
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

    public String getFrequencyA() {
        return frequencyA;
    }

    /**
     * Accepts any string, including null or empty; no format check is made.
     */
    public void setFrequencyA(String frequencyA) {
        this.frequencyA = frequencyA;
    }

    public String getFrequencyB() {
        return frequencyB;
    }

    public void setFrequencyB(String frequencyB) {
        this.frequencyB = frequencyB;
    }

    public String getFrequencyC() {
        return frequencyC;
    }

    public void setFrequencyC(String frequencyC) {
        this.frequencyC = frequencyC;
    }

    public String getFrequencyD() {
        return frequencyD;
    }

    public void setFrequencyD(String frequencyD) {
        this.frequencyD = frequencyD;
    }

    public String getFrequencyE() {
        return frequencyE;
    }

    public void setFrequencyE(String frequencyE) {
        this.frequencyE = frequencyE;
    }

    public String getMainDeliveryA() {
        return mainDeliveryA;
    }

    public void setMainDeliveryA(String mainDeliveryA) {
        this.mainDeliveryA = mainDeliveryA;
    }

    public String getMainDeliveryB() {
        return mainDeliveryB;
    }

    public void setMainDeliveryB(String mainDeliveryB) {
        this.mainDeliveryB = mainDeliveryB;
    }

    public String getMainDeliveryC() {
        return mainDeliveryC;
    }

    public void setMainDeliveryC(String mainDeliveryC) {
        this.mainDeliveryC = mainDeliveryC;
    }

    public String getMainDeliveryD() {
        return mainDeliveryD;
    }

    public void setMainDeliveryD(String mainDeliveryD) {
        this.mainDeliveryD = mainDeliveryD;
    }

    public String getMainDeliveryE() {
        return mainDeliveryE;
    }

    public void setMainDeliveryE(String mainDeliveryE) {
        this.mainDeliveryE = mainDeliveryE;
    }

    public String getBackLeakageA() {
        return backLeakageA;
    }

    public void setBackLeakageA(String backLeakageA) {
        this.backLeakageA = backLeakageA;
    }

    public String getBackLeakageB() {
        return backLeakageB;
    }

    public void setBackLeakageB(String backLeakageB) {
        this.backLeakageB = backLeakageB;
    }

    public String getBackLeakageC() {
        return backLeakageC;
    }

    public void setBackLeakageC(String backLeakageC) {
        this.backLeakageC = backLeakageC;
    }

    public String getBackLeakageD() {
        return backLeakageD;
    }

    public void setBackLeakageD(String backLeakageD) {
        this.backLeakageD = backLeakageD;
    }

    public String getBackLeakageE() {
        return backLeakageE;
    }

    public void setBackLeakageE(String backLeakageE) {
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
