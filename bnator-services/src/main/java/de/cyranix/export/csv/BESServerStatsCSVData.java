/*
 * Turns an array of server statistics beans into a string table for CSV output, with one row per
 * bean and ten columns in header order. Ids are written through toString, the insert time through
 * TimesHelper, and each counter as a decimal string.
 */
package de.cyranix.export.csv;

import de.cyranix.materials.bes.BESServerStatsDBBean;
import de.cyranix.utils.TimesHelper;

public class BESServerStatsCSVData implements CSVData {

	private Object[][] data;
	private Object[] header = { "Id", "BESUserId", "BESSqlServerId",
			"Timestamp", "MsgsForwarded", "MsgsSent", "MsgsPending",
			"MsgsExpired", "MsgsFiltered", "MsgsFailed" };

	public BESServerStatsCSVData(BESServerStatsDBBean[] stats){
		// Row width comes from the header, so the indexes 0 to 9 below must stay aligned with its
		// ten names. An empty input array gives an empty table while the header stays set.
		data = new Object[stats.length][header.length];

		for(int i = 0; i < stats.length; i++){
			BESServerStatsDBBean bean = stats[i];
			data[i][0] = bean.getId().toString();
			data[i][1] = bean.getBesServerId().toString();
			data[i][2] = bean.getBesSqlServerId().toString();
			data[i][3] = TimesHelper.getString(bean.getInsertTime());
			data[i][4] = Long.toString(bean.getMsgsForwarded());
			data[i][5] = Long.toString(bean.getMsgsSent());
			data[i][6] = Long.toString(bean.getMsgsPending());
			data[i][7] = Long.toString(bean.getMsgsExpired());
			data[i][8] = Long.toString(bean.getMsgsFiltered());
			data[i][9] = Long.toString(bean.getMsgsFailed());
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
