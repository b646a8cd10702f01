/*
 * Tests the fuel-log MIDlet by starting it headless for each test, driving its screens through
 * commandAction calls and checking the record store and the lines that the Summary, Info and fuel
 * List screens show. start launches a fresh MIDlet before each test, and deleteStore removes the
 * "MyFuelings" store after it, so tests share only the user.home set once. The helpers chain
 * commands in the order the screens allow: Summary, Add form, Info, List, then Summary again.
 * Dates are built from DAY and FIRST, so day counts between fuelings come out whole.
 */
package fc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator with no display, with its record store in target/test-home, and
 * delivers commands as the phone does.
 */
public class FuelConsumptionTest {

    /**
     * Milliseconds in one day, 24 * 60 * 60 * 1000; it is a long, so products such as 20000 * DAY
     * are computed in long and don't overflow int.
     */
    private static final long DAY = 86400000L;
    /**
     * Day 20000 after the epoch plus half a day, which puts every test date at midday UTC.
     */
    private static final long FIRST = 20000 * DAY + DAY / 2;
    /**
     * The running MIDlet, fetched again by every call to start, including the relaunches inside
     * tests.
     */
    private FuelConsumption app;

    @BeforeClass
    public static void home() {
        // Set before any MIDlet starts, so the file-backed record store is created under
        // target/test-home.
        System.setProperty("user.home", "target/test-home");
    }

    @Before
    public void start() {
        // Starts the named MIDlet with the system class loader and file-based RMS; the next line
        // reads the running instance back through MIDletBridge.
        Headless.main(new String[]{"--appclassloader", "system", "--rms", "file", "fc.FuelConsumption"});
        app = (FuelConsumption) MIDletBridge.getCurrentMIDlet();
    }

    @After
    public void deleteStore() throws Exception {
        // records is static and outlives each MIDlet, so it is closed here first, because RMS
        // refuses to delete a record store that is still open.
        FuelConsumption.records.close();
        RecordStore.deleteRecordStore("MyFuelings");
    }

    /**
     * Copies the entries in index order, so the assertions can compare whole screens through
     * java.util.List's "[a, b]" toString.
     */
    private static java.util.List<String> lines(List list) {
        java.util.List<String> l = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            l.add(list.getString(i));
        }
        return l;
    }

    /**
     * The display may switch after commandAction returns, so this polls up to 200 times at 10 ms
     * (about 2 s) before asserting.
     */
    private void assertShown(Displayable d) throws InterruptedException {
        for (int i = 0; i < 200 && app.getDisplay().getCurrent() != d; i++) {
            Thread.sleep(10);
        }
        assertSame(d, app.getDisplay().getCurrent());
    }

    /** Summary, Add Fuel, fill the form, Save: the record's Info shows. */
    private void add(long date, String odometer, String fuel, String cost) {
        // Save moves to Info only when the form is valid; an invalid field leaves an Alert showing
        // instead, as the second test checks.
        app.commandAction(app.getGotoaddFuelCommand(), app.getSummaryList());
        app.getDateField().setDate(new Date(date));
        app.getOdometerField().setString(odometer);
        app.getFuelField().setString(fuel);
        app.getCostField().setString(cost);
        app.commandAction(app.getOkAddFuelCommand(), app.getAddFuel());
    }

    /** Info, List, Summary. */
    private void backToSummary() {
        // Works only while Info is showing, which is where add leaves the app.
        app.commandAction(app.getGotoList(), app.getInfoList());
        app.commandAction(app.getBackToSummary(), app.getFuelList());
    }

    /** Two fuelings 30 days apart: 500 km on 50 L at 2 per litre. */
    private void addTwo() {
        // The first fueling's 40 L only sets the starting odometer; the second fueling is measured
        // against it.
        add(FIRST, "10000", "40", "1.5");
        backToSummary();
        add(FIRST + 30 * DAY, "10500", "50", "2");
    }

    /** After addTwo, Info, List, and the entry at index chosen. */
    private void addTwoAndView(int index) {
        addTwo();
        // In the fuel List, index 0 is the newest record and index 1 the older one.
        app.commandAction(app.getGotoList(), app.getInfoList());
        view(index);
    }

    private void view(int index) {
        // The item command acts on the current selection, so the index must be set first.
        app.getFuelList().setSelectedIndex(index, true);
        app.commandAction(app.getItemCommand(), app.getFuelList());
    }

    @Test
    public void startOpensStoreAndShowsEmptySummary() throws Exception {
        assertShown(app.getSummaryList());
        assertTrue(FuelConsumption.records.rs != null);
        assertEquals("Total Fuelings: 0", lines(app.getSummaryList()).get(0));
    }

    @Test
    public void addStoresRecordAndShowsItsInfoWithNoEarlierRecord() {
        // The empty odometer raises an Alert and stores nothing; the form keeps its other values,
        // so a second Save with only the odometer filled in succeeds.
        add(FIRST, "", "40", "1.5");
        assertTrue(app.getDisplay().getCurrent() instanceof Alert);
        assertEquals(0, FuelConsumption.records.count());
        app.getOdometerField().setString("10000");
        app.commandAction(app.getOkAddFuelCommand(), app.getAddFuel());
        assertEquals(1, FuelConsumption.records.count());
        // With no earlier record, every derived figure is 0; Cost is 40 * 1.5 = 60.
        assertEquals("[Date: " + FuelConsumption.records.findById(0).getDateFormatted() + ", Odometer: 10000.0, Fuel: 40.0,"
                + " Cost /L: 1.5, Distance: 0.0, Cost: 60.0, L/100Km: 0.0, Km/L: 0.0, Cost /Km: 0.0, Days: 0,"
                + " Km/Day: 0.0, Cost /Day: 0.0]", lines(app.getInfoList()).toString());
    }

    @Test
    public void infoAndSummaryFiguresCountFromTheEarlierRecord() {
        addTwo();
        assertEquals("[Distance: 500.0, Cost: 100.0, L/100Km: 10.0, Km/L: 10.0, Cost /Km: 0.2, Days: 30,"
                + " Km/Day: 16.6, Cost /Day: 3.33]", lines(app.getInfoList()).subList(4, 12).toString());
        backToSummary();
        // Two records give one fueling interval; the 30 days make the monthly averages equal the
        // single interval's 500 km and cost of 100.
        assertEquals("[Total Fuelings: 1, Total Km: 500.0, Total Fuel(L): 50.0, Total Cost: 100.0,"
                + " Avg L/100Km: 10.0, Avg Km/L: 10.0, Avg Cost/Km: 0.2, Avg Km/month: 500.0,"
                + " Avg Cost/month: 100.0]", lines(app.getSummaryList()).toString());
    }

    @Test
    public void cancelReturnsToSummaryWhenAddingAndToInfoWhenEditing() throws Exception {
        app.commandAction(app.getGotoaddFuelCommand(), app.getSummaryList());
        assertShown(app.getAddFuel());
        app.commandAction(app.getCancelAddFuelCommand(), app.getAddFuel());
        assertShown(app.getSummaryList());
        assertEquals(0, FuelConsumption.records.count());

        add(FIRST, "10000", "40", "1.5");
        app.commandAction(app.getGotoeditFuel(), app.getInfoList());
        assertShown(app.getAddFuel());
        app.commandAction(app.getCancelAddFuelCommand(), app.getAddFuel());
        assertShown(app.getInfoList());
    }

    @Test
    public void fuelListShowsNewestFirstAndGoesBackToSummary() throws Exception {
        addTwo();
        backToSummary();
        app.commandAction(app.getGotofuelListCommand(), app.getSummaryList());
        java.util.List<String> list = lines(app.getFuelList());
        assertEquals(2, list.size());
        // Each entry ends with its distance and L/100Km on separate CRLF-ended lines; the newer
        // record comes first.
        assertTrue(list.get(0), list.get(0).endsWith("\r\n500.0Km\r\n10.0L/100Km"));
        assertTrue(list.get(1), list.get(1).endsWith("\r\n0.0Km\r\n0.0L/100Km"));
        app.commandAction(app.getBackToSummary(), app.getFuelList());
        assertShown(app.getSummaryList());
    }

    @Test
    public void viewShowsInfoAndListSelectsTheEntry() {
        addTwoAndView(1);
        assertEquals("Odometer: 10000.0", lines(app.getInfoList()).get(1));
        app.commandAction(app.getGotoList(), app.getInfoList());
        assertEquals(1, app.getFuelList().getSelectedIndex());
    }

    @Test
    public void editFillsFormAndSaveOverwritesAndResorts() {
        addTwoAndView(1);
        app.commandAction(app.getGotoeditFuel(), app.getInfoList());
        assertEquals("10000.0", app.getOdometerField().getString());
        assertEquals("40.0", app.getFuelField().getString());
        // The date field returns FIRST exactly, with no rounding of the time of day.
        assertEquals(FIRST, app.getDateField().getDate().getTime());
        app.getDateField().setDate(new Date(FIRST + 60 * DAY));
        app.commandAction(app.getOkAddFuelCommand(), app.getAddFuel());
        app.commandAction(app.getGotoList(), app.getInfoList());
        assertEquals(2, FuelConsumption.records.count());
        // Moved to day 60, the older record becomes the newest and is measured from 10500: 10000 -
        // 10500 = -500 km, and 40 / -500 * 100 = -8 L/100Km; the selection follows it to index 0.
        assertTrue(lines(app.getFuelList()).get(0).endsWith("\r\n-500.0Km\r\n-8.0L/100Km"));
        assertEquals(0, app.getFuelList().getSelectedIndex());
    }

    @Test
    public void resetCancelKeepsRecordsAndSureDeletesThemAfterAView() {
        // A record is viewed first, so the reset runs from a List reached through Info.
        addTwoAndView(0);
        app.commandAction(app.getGotoList(), app.getInfoList());
        app.commandAction(app.getResetList(), app.getFuelList());
        app.commandAction(app.getCancelResetList(), app.getResetForm());
        assertEquals(2, app.getFuelList().size());
        app.commandAction(app.getResetList(), app.getFuelList());
        app.commandAction(app.getOkResetList(), app.getResetForm());
        assertEquals(0, app.getFuelList().size());
        assertEquals(0, FuelConsumption.records.count());
    }

    @Test
    public void exitClosesStoreAndEndsMidlet() {
        app.commandAction(app.getExitCommand1(), app.getSummaryList());
        // Exit closes the store, which clears rs, and ends this MIDlet.
        assertNull(FuelConsumption.records.rs);
        assertNotSame(app, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void recordsPersistAcrossExitAndStart() {
        add(FIRST, "10000", "40", "1.5");
        java.util.List<String> info = lines(app.getInfoList());
        backToSummary();
        app.commandAction(app.getExitCommand1(), app.getSummaryList());
        // Relaunches against the same store file, which deleteStore only removes at the end of the
        // test.
        start();
        app.commandAction(app.getGotofuelListCommand(), app.getSummaryList());
        view(0);
        assertEquals(info, lines(app.getInfoList()));
    }

    @Test
    public void editAndSaveWorkAfterPauseAndResume() {
        addTwoAndView(0);
        // Pausing closes the store, and startApp has to reopen it before the edit can be saved.
        app.pauseApp();
        assertNull(FuelConsumption.records.rs);
        app.startApp();
        app.commandAction(app.getGotoeditFuel(), app.getInfoList());
        app.getFuelField().setString("60");
        app.commandAction(app.getOkAddFuelCommand(), app.getAddFuel());
        app.commandAction(app.getGotoList(), app.getInfoList());
        assertEquals(2, app.getFuelList().size());
        // The newest record is edited to 60 L, giving 60 / 500 * 100 = 12 L/100Km.
        assertTrue(lines(app.getFuelList()).get(0).endsWith("\r\n500.0Km\r\n12.0L/100Km"));
    }

    @Test
    public void storeWithAnUnsavedRecordStillStarts() {
        // Creates a record without filling or saving its fields; the relaunch must still build the
        // summary, and the record is still counted.
        FuelConsumption.records.addItem();
        app.commandAction(app.getExitCommand1(), app.getSummaryList());
        start();
        assertEquals("Total Fuelings: 0", lines(app.getSummaryList()).get(0));
        assertEquals(1, FuelConsumption.records.count());
    }

    @Test
    public void formatDoubleTruncates() {
        // Digits are cut, not rounded (12.3456 gives 12.34), trailing zeros are not padded, and 0
        // places leaves no decimal point.
        assertEquals("12.34", FuelConsumption.formatDouble(12.3456, 2));
        assertEquals("12.5", FuelConsumption.formatDouble(12.5, 2));
        assertEquals("12", FuelConsumption.formatDouble(12.99, 0));
    }
}
