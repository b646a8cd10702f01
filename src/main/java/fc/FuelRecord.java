/*
 * Holds one fueling entry (odometer, fuel, unit cost, date), stores it in the owning collection's
 * record store as the text "odometer;fuel;cost;millis;", and reads it back. Call order is add (or
 * loadbyId), then the setters, then save. The per-trip figures are not stored: each getter finds
 * the record just before this one by date among the collection's records and works from the
 * difference.
 */
package fc;

import java.util.Date;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class FuelRecord {

    /**
     * Owning collection; setDate and every derived getter use it, so the constructor must set it.
     */
    private FuelRecords fr;
    /**
     * Stays -1 until add or loadbyId assigns a store id.
     */
    private int recordId = -1;
    private int elementId = -1;
    private float odometer;
    private float fuel;
    private float cost;
    private Date date = new Date();

    public float getCost() {
        return cost;
    }

    public void setCost(float cost) {
        this.cost = cost;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
        // Calls sortByDate on the owning collection after each date change.
        fr.sortByDate();
    }

    public float getFuel() {
        return fuel;
    }

    public void setFuel(float fuel) {
        this.fuel = fuel;
    }

    public float getOdometer() {
        return odometer;
    }

    public void setOdometer(float odometer) {
        this.odometer = odometer;
    }

    public int getRecordId() {
        return recordId;
    }

    public int getElementId() {
        return elementId;
    }

    public void setElementId(int elementId) {
        this.elementId = elementId;
    }

    FuelRecord(FuelRecords records) {
        fr = records;
    }

    public void loadbyId(int recordid) {
        recordId = recordid;
        try {
            // A record reserved by add and never saved has no data, and loads as text that does not
            // parse.
            byte[] bytes = fr.rs.getRecord(recordId);
            // A null record becomes "", which parse cannot read.
            String data = bytes == null ? "" : new String(bytes);
            parse(recordId, data);
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        } catch (InvalidRecordIDException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }

    public void parse(int Id, String data) {
        recordId = Id;
        try {
            // The date is reset first, so a failed parse leaves the current time. Example:
            // "12000.0;40.5;1.6;" sets odometer 12000, fuel 40.5 and cost 1.6, then has no fourth
            // ";" and throws, keeping that fresh date.
            date = new Date();
            odometer = Float.parseFloat(data.substring(0, data.indexOf(";")));
            data = data.substring(data.indexOf(";") + 1, data.length());
            fuel = Float.parseFloat(data.substring(0, data.indexOf(";")));
            data = data.substring(data.indexOf(";") + 1, data.length());
            cost = Float.parseFloat(data.substring(0, data.indexOf(";")));
            data = data.substring(data.indexOf(";") + 1, data.length());
            date.setTime(Long.parseLong(data.substring(0, data.indexOf(";"))));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int add() {
        try {
            // Reserves an empty record for a later save; on failure the previous recordId (-1 if
            // new) is returned.
            recordId = fr.rs.addRecord(null, 0, 0);
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        return recordId;
    }

    public void save() {
        // Same layout parse reads, each value ended by ";".
        String data = Float.toString(odometer) + ";" + Float.toString(fuel) + ";" + Float.toString(cost) + ";" + Long.toString(date.getTime()) + ";";
        byte b[] = data.getBytes();
        try {
            fr.rs.setRecord(recordId, b, 0, b.length);
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        } catch (InvalidRecordIDException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }

    void setCost(String string) {
        // Throws NumberFormatException on empty or non-numeric text.
        cost = Float.parseFloat(string);
    }

    void setFuel(String string) {
        fuel = Float.parseFloat(string);
    }

    void setOdometer(String string) {
        odometer = Float.parseFloat(string);
    }

    public String dateToString(Date d) {
        String s = d.toString();
        String ret = "";
        // Relies on the "DAY MON DD HH:MM:SS ZONE YYYY" form of Date.toString: it drops the
        // weekday, keeps month and day, drops time and zone, and builds "YYYY-MON-DD".
        s = s.substring(s.indexOf(" ") + 1, s.length());
        ret = s.substring(0, s.indexOf(" "));
        s = s.substring(s.indexOf(" ") + 1, s.length());
        ret += "-" + s.substring(0, s.indexOf(" "));
        s = s.substring(s.indexOf(" ") + 1, s.length());
        s = s.substring(s.indexOf(" ") + 1, s.length());
        s = s.substring(s.indexOf(" ") + 1, s.length());
        ret = s + "-" + ret;
        return ret;
    }

    public String getDateFormatted() {
        return dateToString(date);
    }

    public String toString() {
        return dateToString(date) + "\r\n" + formatDouble(getDistance(), 1)
                + "Km\r\n" + formatDouble(getConsumptionPer100Km(), 2) + "L/100Km";
    }

    public static String formatDouble(double value, int decimals) {
        String doubleStr = String.valueOf(value);
        int index = (doubleStr.indexOf(".") != -1 ? doubleStr.indexOf(".") : doubleStr.indexOf(","));
        if (index == -1) {
            return doubleStr;
        }
        if (decimals == 0) {
            return doubleStr.substring(0, index);
        }
        // Truncates rather than rounds: 3.14159 with 2 decimals gives index 1, len 4, "3.14".
        // Trailing zeros go, so 3.10 prints as "3.1".
        int len = index + decimals + 1;
        if (len >= doubleStr.length()) {
            len = doubleStr.length();
        }
        double d = Double.parseDouble(doubleStr.substring(0, len));
        return String.valueOf(d);
    }

    public float getFuelCost() {
        return getFuel() * getCost();
    }

    /**
     * Picks the latest record strictly earlier than this one. Equal times are skipped, and so are
     * times at or before zero, since maxprev starts there. Returns null for the earliest record.
     */
    public FuelRecord preByDate() {
        FuelRecord pr = null;
        long maxprev = 0;
        for (int i = 0; i < fr.frs.size(); i++) {
            if (fr.findById(i).getDate().getTime() > maxprev && fr.findById(i).getDate().getTime() < getDate().getTime()) {
                pr = fr.findById(i);
                maxprev = pr.getDate().getTime();
            }
        }
        return pr;
    }

    public float getDistance() {
        // Zero for the earliest record, which makes the per-km and per-100km figures zero too.
        FuelRecord prev = preByDate();
        return prev == null ? 0 : getOdometer() - prev.getOdometer();
    }

    public float getDays() {
        FuelRecord prev = preByDate();
        // Integer division by the milliseconds in a day, so 36 hours counts as 1 day.
        return prev == null ? 0 : ((getDate().getTime() - prev.getDate().getTime()) / 86400000);
    }

    public float getKmPerDay() {
        return getDays() == 0 ? 0 : getDistance() / getDays();
    }

    public float getCostPerDay() {
        return getDays() == 0 ? 0 : getFuelCost() / getDays();
    }

    public float getConsumptionPer100Km() {
        // Example: 40 L over 500 km gives 8.0.
        return getDistance() == 0 ? 0 : ((100 * getFuel()) / getDistance());
    }

    public float getKmPerLiter() {
        return getFuel() == 0 ? 0 : (getDistance() / getFuel());
    }

    public float getCostPerKm() {
        // Example: 40 L over 500 km at 1.5 per litre gives 0.12 per km.
        return getDistance() == 0 ? 0 : ((getFuel() / getDistance()) * getCost());
    }

}
