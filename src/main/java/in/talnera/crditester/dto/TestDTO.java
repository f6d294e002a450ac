/*
 * Carries one test step's settings and readings as a mutable bean, with toString giving a compact
 * single-line form.
 */
package in.talnera.crditester.dto;

public class TestDTO {
    private int pulse,time;
    private double freq,main,back;
    private int set_pressure;
    public int getPulse() {
        return pulse;
    }
    public void setPulse(int pulse) {
        this.pulse = pulse;
    }
    public double getFreq() {
        return freq;
    }
    public void setFreq(double freq) {
        this.freq = freq;
    }
    public int getSet_pressure() {
        return set_pressure;
    }
    public void setSet_pressure(int set_pressure) {
        this.set_pressure = set_pressure;
    }
    public int getTime() {
        return time;
    }
    public void setTime(int time) {
        this.time = time;
    }
    public double getMain() {
        return main;
    }
    public void setMain(double main) {
        this.main = main;
    }
    public double getBack() {
        return back;
    }
    public void setBack(double back) {
        this.back = back;
    }

    /**
     * Builds a brace-wrapped list in field order; for example pulse 500, freq 10, set_pressure
     * 1000, time 30, main 2 and back 0.5 give {pulse=500, freq=10.0, set_pressure=1000, time=30,
     * main=2.0, back=0.5}, with whole doubles printed with a trailing .0.
     */
    @Override
    public String toString() {
        return "{" +
                "pulse=" + pulse +
                ", freq=" + freq +
                ", set_pressure=" + set_pressure +
                ", time=" + time +
                ", main=" + main +
                ", back=" + back +
                '}';
    }
}
