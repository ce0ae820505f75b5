/*
 * Turns an array of user statistics beans into a string table for CSV output, with one row per
 * bean and nineteen columns matching the header. Ids go through toString, the insert time through
 * TimesHelper, and every counter through Long.toString.
 */
package de.cyranix.export.csv;

import de.cyranix.materials.bes.BESUserStatsDBBean;
import de.cyranix.utils.TimesHelper;

public class BESUserStatsCSVData implements CSVData {

	private Object[][] data;
	private Object[] header = { "Id", "BESUserId", "BESSqlServerId",
			"Timestamp", "MsgsForwarded", "MsgsSent", "MsgsExpired",
			"MsgsFiltered", "MsgsFailed", "CICALTO", "CICALFROM", "CMIMETO",
			"CMIMEFROM", "MDSTO", "MDSFROM", "OTASYNCTO", "OTASYNCFROM",
			"MISCTO", "MISCFROM" };

	public BESUserStatsCSVData(BESUserStatsDBBean[] stats) {
		// Row width is taken from the header, so the assignments below must cover indexes 0 to 18
		// in header order. An empty input array leaves zero rows while the header remains.
		data = new Object[stats.length][header.length];

		for (int i = 0; i < stats.length; i++) {
			BESUserStatsDBBean bean = stats[i];
			data[i][0] = bean.getId().toString();
			data[i][1] = bean.getBesUserId().toString();
			data[i][2] = bean.getBesSqlServerId().toString();
			data[i][3] = TimesHelper.getString(bean.getInsertTime());
			data[i][4] = Long.toString(bean.getMsgsForwarded());
			data[i][5] = Long.toString(bean.getMsgsSent());
			data[i][6] = Long.toString(bean.getMsgsExpired());
			data[i][7] = Long.toString(bean.getMsgsFiltered());
			data[i][8] = Long.toString(bean.getMsgsFailed());
			// Columns 9 to 18 hold to/from counter pairs in header order, with each to value
			// placed before its from value.
			data[i][9] = Long.toString(bean.getCICALTO());
			data[i][10] = Long.toString(bean.getCICALFROM());
			data[i][11] = Long.toString(bean.getCMIMETO());
			data[i][12] = Long.toString(bean.getCMIMEFROM());
			data[i][13] = Long.toString(bean.getMDSTO());
			data[i][14] = Long.toString(bean.getMDSFROM());
			data[i][15] = Long.toString(bean.getOTASYNCTO());
			data[i][16] = Long.toString(bean.getOTASYNCFROM());
			data[i][17] = Long.toString(bean.getMISCTO());
			data[i][18] = Long.toString(bean.getMISCFROM());
		}
	}

	@Override
	public Object[][] getData() {
		return data;
	}

	@Override
	public Object[] getHeader() {
		return header;
	}

}
