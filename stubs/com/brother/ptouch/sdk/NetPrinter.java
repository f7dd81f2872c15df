// Stand-in for the Brother print SDK, which no registry serves: one printer found on the network.
package com.brother.ptouch.sdk;

public class NetPrinter {
    public String modelName;
    public String ipAddress;
    public String macAddress;
    public String serNo;
    public String nodeName;
}
