package com.quadezo.profiview.server;

/**
 * Status of a server memory object as given to the clients: its formatted value
 * and whether it is running (0) or paused (1).
 */
public class ServerMemoryObjectStatus {

    int status; //0 running, 1 paused
    String value;

    public ServerMemoryObjectStatus() {
    }

    public ServerMemoryObjectStatus(int status, String value) {
        this.status = status;
        this.value = value;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String toString() {
        return "status=" + status + " value=" + value;
    }
}
