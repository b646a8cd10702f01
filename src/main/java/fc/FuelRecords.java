/*
 * Keeps fuel-up entries from the RMS store "MyFuelings" in a Vector, newest date first. open
 * clears the list, loads every stored record and sorts; addItem stores a new entry and re-sorts.
 * Each sort renumbers entries to their list positions, which findById uses as its index.
 */
package fc;

import java.util.Vector;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class FuelRecords {

	public RecordStore rs;
	public Vector frs; // фуляки

	public FuelRecords() {

		frs = new Vector();
	}

	public void open() {

		frs.removeAllElements();
		FuelRecord fr;
		
		try {
			rs = RecordStore.openRecordStore("MyFuelings", true);

			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			while (re.hasNextElement()) {
				
				fr = new FuelRecord(this);
				frs.addElement(fr);
				fr.loadbyId(re.nextRecordId());
				
			}
			re.destroy();

		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}

		sortByDate();

	}

	public FuelRecord addItem() {

		FuelRecord fr = new FuelRecord(this);
		fr.add();
		frs.addElement(fr);
		sortByDate();
		return fr;
	}

	public void close() {

		if (rs != null) {
			try {
				rs.closeRecordStore();
				rs = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public int count() {
		return frs.size();
	}

	public void sortByDate() {

		// Bubble sort by date, newest first: scnt counts swaps in a pass and the loop ends after a
		// pass with none, e.g. dates 1,3,2 become 3,2,1 after two swaps, then one clean pass.
		int scnt = 1;
		
		while(scnt > 0)
		{
			scnt=0;
			for (int i = 0; i < frs.size() - 1; i++) {

				FuelRecord c = (FuelRecord) frs.elementAt(i);
				FuelRecord n = (FuelRecord) frs.elementAt(i + 1);

				if (c.getDate().getTime() < n.getDate().getTime()) {

					frs.setElementAt(n, i);
					frs.setElementAt(c, i + 1);
					scnt++;

				}
			}
		}
		
		//нумеруем собранное по порядку
		for (int i =0; i < frs.size(); i++) 	{
			
			FuelRecord t = (FuelRecord) frs.elementAt(i);
			// Element id equals list position, so findById(i) returns this entry until the next
			// sort.
			t.setElementId(i);
		}
		
	}

	public void fillList(List l) {
		l.deleteAll();

		for (int i = 0; i < frs.size(); i++) {

			l.append(frs.elementAt(i).toString(), null);
		}
	}

	/**
	 * id is a list position, not an RMS record id; an out-of-range value makes elementAt throw.
	 */
	public FuelRecord findById(int id) {

		return (FuelRecord) frs.elementAt(id);

	}

	public void resetAll() {
		close();

		try {
			RecordStore.deleteRecordStore("MyFuelings");
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}

		open();

	}

	public float totalOdometer() {

		float todmax = 0.0f;
		float todmin = 1000000.0f;

		for (int i = 0; i < frs.size(); i++) {
			if (findById(i).getOdometer() > todmax)
				todmax = findById(i).getOdometer();
			if (findById(i).getOdometer() < todmin)
				todmin = findById(i).getOdometer();

		}
		
		// An empty list also returns zero here; otherwise the result is the span, e.g. readings
		// 1200 and 1500 give 300.
		if(todmax == 0.0f) return 0.0f;
		else return (todmax - todmin);

	}

}
