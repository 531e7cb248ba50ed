/*
 * Plain mutable holder for one server from the server list: its numeric id, address, country, city
 * and flag icon code. It also carries a ping time, which dealServerString leaves at 0, and a flag
 * marking the first entry of a country.
 */
package de.lantario.greenvpn.shuhang;

public class DPServerEntity {
    private int id;
    private String ip;
    private String country;
    private String city;
    private String icon;
    private int pingTime;
    /**
     * Set by DPTool.dealServerString: true for the first entry of each country and for the leading
     * random-region copy.
     */
    private boolean first;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getPingTime() {
        return pingTime;
    }

    public void setPingTime(int pingTime) {
        this.pingTime = pingTime;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }
}
