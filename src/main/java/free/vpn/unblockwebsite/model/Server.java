/*
 * Describes one server entry, with its address, location, load, flags, and a key and algorithm
 * number named obs. Its public fields have accessors that read or write them unchanged, and
 * instances arrive in PaymentResponse's server list.
 */
package free.vpn.unblockwebsite.model;

public class Server {

    public boolean is_bt;
    public boolean is_vip;
    public int load;
    public String obs_key;
    public String ip;
    public boolean is_running;
    public String country;
    public String area;
    public int moreServer;
    /**
     * Both ping fields start at -1 rather than Java's default of 0, so an unset value differs from
     * a stored zero.
     */
    public int pingDelay = -1;
    public int randomPing = -1;

    /**
     * Starts at 0 until setObs_algo or direct field access changes it.
     */
    public int obs_algo = 0;


    public int obsAlgo() {
        return obs_algo;
    }

    public void setObs_algo(int obs_algo) {
        this.obs_algo = obs_algo;
    }

    public int getLoad() {
        return load;
    }

    public boolean isBt() {
        return is_bt;
    }

    public boolean isVip() {
        return is_vip;
    }

    public void setLoad(int load) {
        this.load = load;
    }

    /**
     * Setter names follow no single pattern (setIsBt, setVip, setRunning, setObs_key), so search
     * by the field name when changing one.
     */
    public void setIsBt(boolean is_bt) {
        this.is_bt = is_bt;
    }

    public void setVip(boolean is_vip) {
        this.is_vip = is_vip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setRunning(boolean running) {
        is_running = running;
    }

    public String country() {
        return country;
    }

    public String area() {
        return area;
    }

    public String obsKey() {
        return obs_key;
    }

    public String ip() {
        return ip;
    }

    public boolean isRunning() {
        return is_running;
    }

    public void setObs_key(String obs_key) {
        this.obs_key = obs_key;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public int pingDelay() {
        return pingDelay;
    }

    public int randomPing() {
        return randomPing;
    }

    public void setPingDelay(int pingDelay) {
        this.pingDelay = pingDelay;
    }

    public void setRandomPing(int randomPing) {
        this.randomPing = randomPing;
    }

    public void setCountry(String country) {
        this.country = country;
    }

}
