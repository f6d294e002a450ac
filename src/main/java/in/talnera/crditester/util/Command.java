/*
 * A fixed set of named command constants, plus NoCommandSelected for when none is chosen.
 */
package in.talnera.crditester.util;

public enum Command {
    CR,
    LT,
    VL,
    EM,
    LL,
    VE,
    Start,
    Stop,
    pumpON,
    pumpOFF,
    DRV2,
    heaterON,
    heaterOFF,
    freezerON,
    freezerOFF,
    INJR,
    SSIDChange,
    SSIDDefualt,
    NoCommandSelected
}
