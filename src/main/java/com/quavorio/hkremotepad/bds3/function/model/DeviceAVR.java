/*
 * AVR device whose display name is derived from its ip and file strings.
 */
package com.quavorio.hkremotepad.bds3.function.model;

public class DeviceAVR extends Device {

    public DeviceAVR(String uuid, String ip, String file, int type) {
        super(uuid, ip, file, type);
    }

    @Override
    public String getDeviceName() {
        // An ip of "demo", in any letter case, wins; otherwise a null file gives an empty name.
        return ip.equalsIgnoreCase("demo") ? "AVR DEMO" : (file == null ? "" : processName(file));
    }

    private static String processName(String name) {
        // The first match wins, so a file containing "1700" maps to "AVR 170/1700" at the first
        // check; a name matching none of the six groups gives "".
        String modelNum = name == null ? "" : (name.contains("170") ? "AVR 170/1700" : (name.contains("270") ? "AVR 270/2700" : (name.contains
                ("370") ? "AVR 370/3700" : (name.contains("151") ? "AVR 151/1510" : (name.contains("161") ? "AVR 161/1610" : (name.contains("171") ?
                "AVR 171/1710" : ""))))));
        return modelNum;
    }
}
