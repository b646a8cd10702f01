package fc;

import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * The main MIDlet, with summary, fuel list, info and add/edit screens. cur is the record being
 * viewed or edited, and null means the form adds a new record.
 */
public class FuelConsumption
        extends MIDlet
        implements CommandListener {

    private boolean midletPaused = false;
    private FuelRecord cur;
    public static FuelRecords records;

    private List infoList;
    private Form addFuel;
    private TextField odometerField;
    private TextField costField;
    private TextField fuelField;
    private DateField dateField;
    private Spacer spacer;
    private List fuelList;
    private Form resetForm;
    private StringItem resetQuestion;
    private List summaryList;
    private Command gotoeditFuel;
    private Command gotoList;
    private Command gotofuelListCommand;
    private Command exitCommand1;
    private Command toGraphCommand;
    private Command addFuelCommand;
    private Command okAddFuelCommand;
    private Command backCommand2;
    private Command cancelAddFuelCommand;
    private Command editFuelCommand;
    private Command exitCommand;
    private Command fuelListCommand;
    private Command backCommand;
    private Command itemCommand;
    private Command backToSummary;
    private Command cancelResetList;
    private Command okResetList;
    private Command resetList;
    private Command itemCommand1;
    private Command helpCommand;
    private Command gotoaddFuelCommand;
    private Command backCommand1;
    private Font font;

    /**
     * The FuelConsumption constructor.
     */
    public FuelConsumption() {
    }

    /**
     * Initilizes the application.
     * It is called only once when the MIDlet is started. The method is called before the startMIDlet method.
     */
    private void initialize() {
    }

    /**
     * Performs an action assigned to the Mobile Device - MIDlet Started point.
     */
    public void startMIDlet() {
        switchDisplayable(null, getSummaryList());
    }

    /**
     * Performs an action assigned to the Mobile Device - MIDlet Resumed point.
     */
    public void resumeMIDlet() {
        // startApp reopened the records, so cur is pointed at the same stored record among them.
        for (int i = 0; cur != null && i < records.count(); i++) {
            if (records.findById(i).getRecordId() == cur.getRecordId()) {
                cur = records.findById(i);
            }
        }
    }

    /**
     * Switches a current displayable in a display. The <code>display</code> instance is taken from <code>getDisplay</code> method. This method is used by all actions in the design for switching displayable.
     * @param alert the Alert which is temporarily set to the display; if <code>null</code>, then <code>nextDisplayable</code> is set immediately
     * @param nextDisplayable the Displayable to be set
     */
    public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
        Display display = getDisplay();
        if (alert == null) {
            display.setCurrent(nextDisplayable);
        } else {
            display.setCurrent(alert, nextDisplayable);
        }
        // Each screen is refreshed after setCurrent on every switch, so it shows current data
        // whichever command led there.
        if (nextDisplayable == getSummaryList()) {
            updateSummaryList();
        }
        if (nextDisplayable == getFuelList()) {
            records.fillList(fuelList);
            if (cur != null) {
                // The list is rebuilt first, so the element id of cur selects an entry of the new
                // contents.
                getFuelList().setSelectedIndex(cur.getElementId(), true);
            }
        }
        if (nextDisplayable == getInfoList()) {
            updateFuelingInfo();
        }
        // With no cur the fields keep what they last held. The date field starts at the time the
        // field was first built.
        if (nextDisplayable == getAddFuel() && cur != null) {
            getDateField().setDate(cur.getDate());
            getOdometerField().setString(String.valueOf(cur.getOdometer()));
            getFuelField().setString(String.valueOf(cur.getFuel()));
            getCostField().setString(String.valueOf(cur.getCost()));
        }
    }

    /**
     * Called by a system to indicated that a command has been invoked on a particular displayable.
     * @param command the Command that was invoked
     * @param displayable the Displayable where the command was invoked
     */
    public void commandAction(Command command, Displayable displayable) {
        if (displayable == addFuel) {
            if (command == cancelAddFuelCommand) {
                // Cancel returns to the record's info screen when editing, and to the summary when
                // adding.
                validFuel();
            } else if (command == okAddFuelCommand) {
                // Every field is parsed before a record is created or changed. An empty or
                // non-numeric one is reported, and the form stays as typed.
                try {
                    Float.parseFloat(costField.getString());
                    Float.parseFloat(fuelField.getString());
                    Float.parseFloat(odometerField.getString());
                } catch (NumberFormatException ex) {
                    getDisplay().setCurrent(new Alert("Add Fuel", "Odometer, fuel and cost must be numbers.", null, AlertType.ERROR), addFuel);
                    return;
                }
                // A null cur means the form was opened from the summary, so a new record is
                // created. Otherwise the viewed record is overwritten.
                if (cur == null) {
                    cur = records.addItem();
                }
                // The string setters use Float.parseFloat, on fields that parsed above.
                cur.setCost(costField.getString());
                // setDate also re-sorts the record collection by date.
                cur.setDate(dateField.getDate());
                cur.setFuel(fuelField.getString());
                cur.setOdometer(odometerField.getString());
                cur.save();
                switchDisplayable(null, getInfoList());
            }
        } else if (displayable == fuelList) {
            if (command == List.SELECT_COMMAND) {
                fuelListAction();
            } else if (command == backToSummary) {
                switchDisplayable(null, getSummaryList());
            } else if (command == itemCommand) {
                // The list position is passed straight to findById, so fillList must append
                // records in that same order.
                cur = records.findById(getFuelList().getSelectedIndex());
                switchDisplayable(null, getInfoList());
            } else if (command == resetList) {
                switchDisplayable(null, getResetForm());
            }
        } else if (displayable == infoList) {
            if (command == List.SELECT_COMMAND) {
                infoListAction();
            } else if (command == gotoList) {
                switchDisplayable(null, getFuelList());
            } else if (command == gotoeditFuel) {
                switchDisplayable(null, getAddFuel());
            }
        } else if (displayable == resetForm) {
            if (command == cancelResetList) {
                switchDisplayable(null, getFuelList());
            } else if (command == okResetList) {
                records.resetAll();
                cur = null;
                switchDisplayable(null, getFuelList());
            }
        } else if (displayable == summaryList) {
            if (command == List.SELECT_COMMAND) {
                summaryListAction();
            } else if (command == exitCommand1) {
                exitMIDlet();
            } else if (command == gotoaddFuelCommand) {
                switchDisplayable(null, getAddFuel());
            } else if (command == gotofuelListCommand) {
                switchDisplayable(null, getFuelList());
            }
        }
    }

    /**
     * Returns an initiliazed instance of addFuel component.
     * @return the initialized component instance
     */
    public Form getAddFuel() {
        if (addFuel == null) {
            addFuel = new Form("Add Fuel", new Item[]{getDateField(), getOdometerField(), getFuelField(), getCostField(), getSpacer()});
            addFuel.addCommand(getCancelAddFuelCommand());
            addFuel.addCommand(getOkAddFuelCommand());
            addFuel.setCommandListener(this);
        }
        return addFuel;
    }

    /**
     * Returns an initiliazed instance of odometerField component.
     * @return the initialized component instance
     */
    public TextField getOdometerField() {
        if (odometerField == null) {
            odometerField = new TextField("Odometer", null, 32, TextField.DECIMAL);
            odometerField.setPreferredSize(-1, -1);
        }
        return odometerField;
    }

    /**
     * Returns an initiliazed instance of fuelField component.
     * @return the initialized component instance
     */
    public TextField getFuelField() {
        if (fuelField == null) {
            fuelField = new TextField("Fuel (liters)", null, 32, TextField.DECIMAL);
        }
        return fuelField;
    }

    /**
     * Returns an initiliazed instance of costField component.
     * @return the initialized component instance
     */
    public TextField getCostField() {
        if (costField == null) {
            costField = new TextField("Cost(/L)", null, 32, TextField.DECIMAL);
        }
        return costField;
    }

    /**
     * Returns an initiliazed instance of addFuelCommand component.
     * @return the initialized component instance
     */
    public Command getAddFuelCommand() {
        if (addFuelCommand == null) {
            addFuelCommand = new Command("Add fuel", Command.OK, 0);
        }
        return addFuelCommand;
    }

    /**
     * Returns an initiliazed instance of okAddFuelCommand component.
     * @return the initialized component instance
     */
    public Command getOkAddFuelCommand() {
        if (okAddFuelCommand == null) {
            okAddFuelCommand = new Command("Save", Command.OK, 0);
        }
        return okAddFuelCommand;
    }

    /**
     * Returns an initiliazed instance of cancelAddFuelCommand component.
     * @return the initialized component instance
     */
    public Command getCancelAddFuelCommand() {
        if (cancelAddFuelCommand == null) {
            cancelAddFuelCommand = new Command("Cancel", Command.CANCEL, 0);
        }
        return cancelAddFuelCommand;
    }

    /**
     * Returns an initiliazed instance of exitCommand component.
     * @return the initialized component instance
     */
    public Command getExitCommand() {
        if (exitCommand == null) {
            exitCommand = new Command("Exit", Command.EXIT, 0);
        }
        return exitCommand;
    }

    /**
     * Returns an initiliazed instance of editFuelCommand component.
     * @return the initialized component instance
     */
    public Command getEditFuelCommand() {
        if (editFuelCommand == null) {
            editFuelCommand = new Command("Ok", Command.OK, 0);
        }
        return editFuelCommand;
    }

    /**
     * Returns an initiliazed instance of fuelListCommand component.
     * @return the initialized component instance
     */
    public Command getFuelListCommand() {
        if (fuelListCommand == null) {
            fuelListCommand = new Command("List", Command.OK, 0);
        }
        return fuelListCommand;
    }

    /**
     * Returns an initiliazed instance of fuelList component.
     * @return the initialized component instance
     */
    public List getFuelList() {
        if (fuelList == null) {
            fuelList = new List("Fuel list", Choice.IMPLICIT);
            fuelList.addCommand(getBackToSummary());
            fuelList.addCommand(getItemCommand());
            fuelList.addCommand(getResetList());
            fuelList.setCommandListener(this);
            fuelList.setFitPolicy(Choice.TEXT_WRAP_ON);
            // Choosing an entry delivers itemCommand instead of List.SELECT_COMMAND, so it opens
            // the info screen.
            fuelList.setSelectCommand(getItemCommand());
            fuelList.setSelectedFlags(new boolean[]{});
        }
        return fuelList;
    }

    /**
     * Performs an action assigned to the selected list element in the fuelList component.
     */
    public void fuelListAction() {
    }

    /**
     * Returns an initiliazed instance of backCommand component.
     * @return the initialized component instance
     */
    public Command getBackCommand() {
        if (backCommand == null) {
            backCommand = new Command("Back", Command.BACK, 0);
        }
        return backCommand;
    }

    /**
     * Returns an initiliazed instance of backToSummary component.
     * @return the initialized component instance
     */
    public Command getBackToSummary() {
        if (backToSummary == null) {
            backToSummary = new Command("Summary", Command.BACK, 0);
        }
        return backToSummary;
    }

    /**
     * Returns an initiliazed instance of itemCommand component.
     * @return the initialized component instance
     */
    public Command getItemCommand() {
        if (itemCommand == null) {
            itemCommand = new Command("View", Command.ITEM, 0);
        }
        return itemCommand;
    }

    /**
     * Returns an initiliazed instance of dateField component.
     * @return the initialized component instance
     */
    public DateField getDateField() {
        if (dateField == null) {
            dateField = new DateField("Date", DateField.DATE_TIME);
            dateField.setDate(new Date(System.currentTimeMillis()));
        }
        return dateField;
    }

    /**
     * Returns an initiliazed instance of resetForm component.
     * @return the initialized component instance
     */
    public Form getResetForm() {
        if (resetForm == null) {
            resetForm = new Form("Reset", new Item[]{getResetQuestion()});
            resetForm.addCommand(getCancelResetList());
            resetForm.addCommand(getOkResetList());
            resetForm.setCommandListener(this);
        }
        return resetForm;
    }

    /**
     * Returns an initiliazed instance of resetQuestion component.
     * @return the initialized component instance
     */
    public StringItem getResetQuestion() {
        if (resetQuestion == null) {
            resetQuestion = new StringItem("Are you sure you want to DELETE all data?", null);
            resetQuestion.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_VCENTER);
            resetQuestion.setFont(getFont());
        }
        return resetQuestion;
    }

    /**
     * Returns an initiliazed instance of resetList component.
     * @return the initialized component instance
     */
    public Command getResetList() {
        if (resetList == null) {
            resetList = new Command("Reset", Command.CANCEL, 0);
        }
        return resetList;
    }

    /**
     * Returns an initiliazed instance of cancelResetList component.
     * @return the initialized component instance
     */
    public Command getCancelResetList() {
        if (cancelResetList == null) {
            cancelResetList = new Command("Cancel", Command.CANCEL, 0);
        }
        return cancelResetList;
    }

    /**
     * Returns an initiliazed instance of okResetList component.
     * @return the initialized component instance
     */
    public Command getOkResetList() {
        if (okResetList == null) {
            okResetList = new Command("Sure", Command.OK, 0);
        }
        return okResetList;
    }

    /**
     * Returns an initiliazed instance of spacer component.
     * @return the initialized component instance
     */
    public Spacer getSpacer() {
        if (spacer == null) {
            spacer = new Spacer(16, 1);
        }
        return spacer;
    }

    /**
     * Returns an initiliazed instance of itemCommand1 component.
     * @return the initialized component instance
     */
    public Command getItemCommand1() {
        if (itemCommand1 == null) {
            itemCommand1 = new Command("Item", Command.ITEM, 0);
        }
        return itemCommand1;
    }

    public void validFuel() {
        if (cur != null) {
            switchDisplayable(null, getInfoList());
        } else {
            switchDisplayable(null, getSummaryList());
        }
    }

    /**
     * Returns an initiliazed instance of summaryList component.
     * @return the initialized component instance
     */
    public List getSummaryList() {
        if (summaryList == null) {
            summaryList = new List("Summary", Choice.IMPLICIT);
            summaryList.addCommand(getGotoaddFuelCommand());
            summaryList.addCommand(getGotofuelListCommand());
            summaryList.addCommand(getExitCommand1());
            summaryList.setCommandListener(this);
            // Choosing a summary row delivers gotoaddFuelCommand, which opens the Add Fuel form.
            summaryList.setSelectCommand(getGotoaddFuelCommand());
            summaryList.setSelectedFlags(new boolean[]{});
        }
        return summaryList;
    }

    /**
     * Performs an action assigned to the selected list element in the summaryList component.
     */
    public void summaryListAction() {
        getSummaryList().getString(getSummaryList().getSelectedIndex());
    }

    /**
     * Returns an initiliazed instance of helpCommand component.
     * @return the initialized component instance
     */
    public Command getHelpCommand() {
        if (helpCommand == null) {
            helpCommand = new Command("Help", Command.HELP, 0);
        }
        return helpCommand;
    }

    /**
     * Returns an initiliazed instance of backCommand1 component.
     * @return the initialized component instance
     */
    public Command getBackCommand1() {
        if (backCommand1 == null) {
            backCommand1 = new Command("Back", Command.BACK, 0);
        }
        return backCommand1;
    }

    /**
     * Returns an initiliazed instance of gotoaddFuelCommand component.
     * @return the initialized component instance
     */
    public Command getGotoaddFuelCommand() {
        if (gotoaddFuelCommand == null) {
            gotoaddFuelCommand = new Command("Add Fuel", Command.OK, 0);
        }
        return gotoaddFuelCommand;
    }

    /**
     * Returns an initiliazed instance of gotofuelListCommand component.
     * @return the initialized component instance
     */
    public Command getGotofuelListCommand() {
        if (gotofuelListCommand == null) {
            gotofuelListCommand = new Command("List", Command.OK, 0);
        }
        return gotofuelListCommand;
    }

    /**
     * Returns an initiliazed instance of exitCommand1 component.
     * @return the initialized component instance
     */
    public Command getExitCommand1() {
        if (exitCommand1 == null) {
            exitCommand1 = new Command("Exit", Command.EXIT, 0);
        }
        return exitCommand1;
    }

    /**
     * Returns an initiliazed instance of infoList component.
     * @return the initialized component instance
     */
    public List getInfoList() {
        if (infoList == null) {
            infoList = new List("Info", Choice.IMPLICIT);
            infoList.addCommand(getGotoeditFuel());
            infoList.addCommand(getGotoList());
            infoList.setCommandListener(this);
            // With no custom select command, choosing a row delivers List.SELECT_COMMAND and
            // reaches infoListAction.
            infoList.setSelectCommand(null);
        }
        return infoList;
    }

    /**
     * Performs an action assigned to the selected list element in the infoList component.
     */
    public void infoListAction() {
        getInfoList().getString(getInfoList().getSelectedIndex());
    }

    /**
     * Returns an initiliazed instance of gotoeditFuel component.
     * @return the initialized component instance
     */
    public Command getGotoeditFuel() {
        if (gotoeditFuel == null) {
            gotoeditFuel = new Command("Edit", Command.OK, 0);
        }
        return gotoeditFuel;
    }

    public Command getGotoList() {
        if (gotoList == null) {
            gotoList = new Command("List", Command.BACK, 0);
        }
        return gotoList;
    }

    /**
     * Returns an initiliazed instance of font component.
     * @return the initialized component instance
     */
    public Font getFont() {
        if (font == null) {
            font = Font.getDefaultFont();
        }
        return font;
    }


    public Command getToGraphCommand() {
        if (toGraphCommand == null) {
            toGraphCommand = new Command("Graph", Command.SCREEN, 0);
        }
        return toGraphCommand;
    }



    /**
     * Returns an initiliazed instance of backCommand2 component.
     * @return the initialized component instance
     */
    public Command getBackCommand2() {
        if (backCommand2 == null) {
            backCommand2 = new Command("Back", Command.BACK, 0);
        }
        return backCommand2;
    }

    /**
     * Returns a display instance.
     * @return the display instance.
     */
    public Display getDisplay() {
        return Display.getDisplay(this);
    }

    /**
     * Exits MIDlet.
     */
    public void exitMIDlet() {
        // A null displayable matches none of the refresh branches in switchDisplayable, since
        // every getter returns a built component.
        switchDisplayable(null, null);
        // The store is closed here because, after notifyDestroyed, the system does not call
        // destroyApp itself.
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Called when MIDlet is started.
     * Checks whether the MIDlet have been already started and initialize/starts or resumes the MIDlet.
     */
    public void startApp() {
        // pauseApp closes the store, so a fresh FuelRecords is created and opened on every start,
        // including a resume.
        records = new FuelRecords();
        records.open();

        // Only the first start shows the summary. A resume leaves the current displayable as it
        // was.
        if (midletPaused) {
            resumeMIDlet();
        } else {
            initialize();
            startMIDlet();
        }
        midletPaused = false;
    }

    /**
     * Called when MIDlet is paused.
     */
    public void pauseApp() {
        midletPaused = true;
        records.close();
    }

    /**
     * Called to signal the MIDlet to terminate.
     * @param unconditional if true, then the MIDlet has to be unconditionally terminated and all resources has to be released.
     */
    public void destroyApp(boolean unconditional) {
        records.close();
    }

    /**
     * Calculates and updates the summary list statistics
     */
    public void updateSummaryList() {
        float cTotalDistance = 0;
        float cTotalFuel = 0;
        float cTotalFuelCost = 0;
        float cavgConsumption = 0;
        float cavgKmPerLiter = 0;
        float cavgCostperKm = 0;
        float cdays = 0;

        for (int i = 0; i < records.count(); i++) {

            // The loop reuses cur as its cursor, and it is reset at the end of the method.
            cur = records.findById(i);
            // Records with zero distance add nothing to the totals. This includes the earliest
            // one, which has no predecessor.
            if (cur.getDistance() != 0) {

                cTotalDistance += cur.getDistance();
                cTotalFuel += cur.getFuel();
                cTotalFuelCost += cur.getFuelCost();
                cavgConsumption += cur.getConsumptionPer100Km();
                cavgKmPerLiter += cur.getKmPerLiter();
                cavgCostperKm += cur.getCostPerKm();
                cdays += cur.getDays();

            }
        }
        // The averages divide by count - 1 because the earliest fueling only sets the starting
        // odometer. With one record or none the sums stay at zero.
        if (records.count() > 1) {
            cavgConsumption /= (records.count() - 1);
            cavgKmPerLiter /= (records.count() - 1);
            cavgCostperKm /= (records.count() - 1);
        }

        getSummaryList().deleteAll();
        getSummaryList().append("Total Fuelings: " + String.valueOf(Math.max(records.count() - 1, 0)), null);
        getSummaryList().append("Total Km: " + formatDouble(cTotalDistance, 1), null);
        getSummaryList().append("Total Fuel(L): " + formatDouble(cTotalFuel, 1), null);
        getSummaryList().append("Total Cost: " + formatDouble(cTotalFuelCost, 2), null);
        getSummaryList().append("Avg L/100Km: " + formatDouble(cavgConsumption, 2), null);
        getSummaryList().append("Avg Km/L: " + formatDouble(cavgKmPerLiter, 2), null);
        getSummaryList().append("Avg Cost/Km: " + formatDouble(cavgCostperKm, 2), null);
        // Days are converted to 30-day months. Example: 1500 km over 60 days gives 1500 / (60 /
        // 30) = 750 km per month. A zero day total shows 0 instead of dividing by zero.
        getSummaryList().append("Avg Km/month: " + formatDouble(cdays == 0 ? 0 : cTotalDistance / (cdays / 30.0f), 1), null);
        getSummaryList().append("Avg Cost/month: " + formatDouble(cdays == 0 ? 0 : cTotalFuelCost / (cdays / 30.0f), 2), null);
        // Clearing cur means every visit to the summary leaves no record selected. The next Save
        // from the Add Fuel form then creates a new record instead of overwriting the last one
        // iterated.
        cur = null;
    }

    /**
     * Reads cur, which is set before every switch to the info list.
     */
    private void updateFuelingInfo() {
        getInfoList().deleteAll();
        getInfoList().append("Date: " + cur.getDateFormatted(), null);
        getInfoList().append("Odometer: " + formatDouble(cur.getOdometer(), 1), null);
        getInfoList().append("Fuel: " + formatDouble(cur.getFuel(), 2), null);
        getInfoList().append("Cost /L: " + formatDouble(cur.getCost(), 2), null);
        getInfoList().append("Distance: " + formatDouble(cur.getDistance(), 1), null);
        getInfoList().append("Cost: " + formatDouble(cur.getFuelCost(), 1), null);
        getInfoList().append("L/100Km: " + formatDouble(cur.getConsumptionPer100Km(), 2), null);
        getInfoList().append("Km/L: " + formatDouble(cur.getKmPerLiter(), 1), null);
        getInfoList().append("Cost /Km: " + formatDouble(cur.getCostPerKm(), 2), null);
        getInfoList().append("Days: " + formatDouble(cur.getDays(), 0), null);
        getInfoList().append("Km/Day: " + formatDouble(cur.getKmPerDay(), 1), null);
        getInfoList().append("Cost /Day: " + formatDouble(cur.getCostPerDay(), 2), null);

    }

    /**
     * Truncates rather than rounds, then parses the text back, so trailing zeros drop. Example:
     * 12.3456 with 2 gives "12.34", and 12.5 with 2 gives "12.5". With 0 decimals it cuts at the
     * separator, giving "12".
     */
    public static String formatDouble(double value, int decimals) {
        String doubleStr = String.valueOf(value);
        // A comma is accepted as the separator too.
        int index = (doubleStr.indexOf(".") != -1 ? doubleStr.indexOf(".") : doubleStr.indexOf(","));
        if (index == -1) {
            return doubleStr;
        }
        if (decimals == 0) {
            return doubleStr.substring(0, index);
        }
        int len = index + decimals + 1;
        // When fewer digits exist than requested, all of them are kept.
        if (len >= doubleStr.length()) {
            len = doubleStr.length();
        }
        double d = Double.parseDouble(doubleStr.substring(0, len));
        return String.valueOf(d);
    }
}
