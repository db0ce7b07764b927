/*
 * Keeps the best score in an RMS record store named after Localization.TXT_TITLE, with each record
 * holding the score as a UTF-encoded decimal string. checkDataBase compares a finished game's
 * score with the stored records and, when the new score is higher, deletes the whole store and has
 * addRecord write one fresh record. getHighScore reads the records back and returns the last one
 * enumerated, or "0" when there are none. Every method opens and closes the store itself.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class Scoredb
{
	/**
	 * Shared by checkDataBase and addRecord; addRecord reassigns it when it reopens the store.
	 */
	static private RecordStore recordStore = null;

	static public void checkDataBase(int score)
	{
		int num_rec = 0;

		try
		{
			recordStore = RecordStore.openRecordStore(Localization.TXT_TITLE, true);

			num_rec = recordStore.getNumRecords();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// An empty store, or a failed open that leaves the count at 0, takes the score as its
		// first record; for example, a first game scoring 12 stores "12".
		if (num_rec == 0)
		{
			addRecord(score);
		}
		else
		{
			RecordEnumeration re = null;

			try
			{
				re = recordStore.enumerateRecords(null, null, true);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			while (re != null && re.hasNextElement())
			{
				String value = null;

				try
				{
					ByteArrayInputStream bais = new ByteArrayInputStream(re.nextRecord());
					DataInputStream dis = new DataInputStream(bais);
					value = dis.readUTF();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				// A better score replaces the whole store with a single new record
				if (Integer.parseInt(value) < score)
				{
					// RMS refuses to delete a store that is still open, so it is closed first.
					try
					{
						recordStore.closeRecordStore();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					try
					{
						RecordStore.deleteRecordStore(Localization.TXT_TITLE);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					// Example: the stored value is "40" and the score is 55, so the store is
					// deleted and a new store holding only "55" is created; a score of 30 changes
					// nothing.
					addRecord(score);
					return;
				}
			}
		}

		try
		{
			// Reached when no stored value is lower than the score, and closes the store opened at
			// the top of the method.
			recordStore.closeRecordStore();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	static public void addRecord(int score)
	{
		try
		{
			recordStore = RecordStore.openRecordStore(Localization.TXT_TITLE, true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try
		{
			// Written as text so that readUTF followed by Integer.parseInt in checkDataBase reads
			// it back.
			dos.writeUTF(String.valueOf(score));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		byte[] b = baos.toByteArray();

		try
		{
			recordStore.addRecord(b, 0, b.length);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			recordStore.closeRecordStore();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	static public String getHighScore()
	{
		RecordStore rs = null;

		try
		{
			rs = RecordStore.openRecordStore(Localization.TXT_TITLE, true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		RecordEnumeration re = null;

		try
		{
			re = rs.enumerateRecords(null, null, true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		String value = null;

		while (re != null && re.hasNextElement())
		{
			String record = null;

			try
			{
				ByteArrayInputStream bais = new ByteArrayInputStream(re.nextRecord());
				DataInputStream dis = new DataInputStream(bais);
				record = dis.readUTF();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// The value is overwritten on each pass, so the last record enumerated is the one
			// returned.
			value = record;
		}

		try
		{
			rs.closeRecordStore();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// An empty store yields "0", so callers always get a displayable number.
		if (value == null)
		{
			return String.valueOf(0);
		}
		else
		{
			return value;
		}
	}
}
